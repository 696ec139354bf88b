/*
 * Turns swipes on a drawing view into spoken text-navigation commands for a soft keyboard. A swipe
 * from the touch-down point toward one of nine areas ('1'..'9', with '5' the center) is announced
 * while the finger moves and dispatched through handleKey on release. handleKey sends a key code
 * from keyCodes, jumps the cursor, steps over one character or emoji, deletes, speaks the text or
 * opens the home screen. While BaseGestureHandler.selectionStart is not -1, cursor steps move
 * BaseGestureHandler.selectionEnd to grow a selection instead of moving the caret. Static
 * lastAnnouncedKey and atEnd carry state between calls.
 */
package com.elvator.inputmethod.alpha;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.EmotionView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.CandidateCodec;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.stats.StatsTracker;

/**
 * 导航模式处理器
 */
public class NavigationMode extends BaseGestureHandler {
    /**
     * 各动作功能说明
     */
    public static final String[] labels = new String[] { "返回上一界面", "移动光标到行首", "删除", "光标前移", "播报已输入的内容", "光标后移",
            "返回青禾桌面", "移动光标到行尾", "帮助" };
    /**
     * 各动作功能简短说明
     */
    public static final String[] shortLabels = new String[] { "", "移动光标到行首", "", "光标前移", "播报内容", "光标后移", "",
            "移动光标到行尾", "" };
    /**
     * 功能键对应的原始按键码
     */
    public static int[] keyCodes = new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DEL,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_HOME,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU };

    /**
     * 最近一次播报的功能区域
     */
    private static char lastAnnouncedKey;
    /**
     * Set true by moveForward when nothing follows the cursor and false when it steps; a later
     * forward step with confirm while this is true is what can hide the keyboard.
     */
    public static boolean atEnd = false;

    /**
     * 播报指定区域的功能名称
     *
     * @param id 区域编号1-9
     * @param shortLabel 是否使用短标签
     */
    public static void announceArea(char id, SoftKeyboard keyboard, boolean shortLabel) {
        // Ids are characters '1'..'9', so id - '1' maps '1' to index 0 and '5' to index 4.
        if (id > '9' || id < '1') {
            // Ids outside '1'..'9', including the '\b' the touch listener uses for invalid
            // directions, return before any feedback plays.
            return;
        }
        // Feedback plays even when speech is then skipped for mode 0 or a repeated id.
        CommonUtils.playFeedback(keyboard);
        if (InputController.getInstance() == null) {
            return;
        }
        if (InputController.getInstance().getModeType() == 0) {
            return;
        }
        // The same area is spoken only once in a row; resetAnnouncement stores 0, which is outside
        // '1'..'9', so the next area is spoken again.
        if (lastAnnouncedKey == id) {
            return;
        }
        lastAnnouncedKey = id;
        Speaker speaker = Speaker.getInstance();
        String text;
        if (shortLabel) {
            // The setting defaults to true when unset; only areas 2, 4, 5, 6 and 8 have non-empty
            // short labels.
            if (Speaker.getInstance().getBoolean("JustShow24568Key", true)) {
                speaker = Speaker.getInstance();
                text = shortLabels[id - '1'];
            } else {
                speaker = Speaker.getInstance();
                text = labels[id - '1'];
            }
        } else {
            speaker = Speaker.getInstance();
            text = labels[id - '1'];
        }
        speaker.speak(text);
    }

    /**
     * 按功能编号执行功能键（不确认）
     *
     * @param area 功能编号（如'4'）
     */
    public static void dispatchKey(int area, SoftKeyboard keyboard) {
        handleKey(area, keyboard, false);
    }

    /**
     * 按功能编号执行功能键
     *
     * @param area 功能编号（如'4'）
     * @param confirm 是否允许在末尾再次后移时收起键盘
     * @return 若隐藏键盘成功，则返回<b><i>true</i></b>，否则返回<b><i>false</i></b>
     */
    public static boolean handleKey(int area, SoftKeyboard keyboard, boolean confirm) {
        Intent i;
        // area is a character '1'..'9', not a KeyEvent code; keyCodes is indexed with
        // area - '1'.
        if (area < '1' || area > '9') {
            return false;
        }
        if (InputController.getInstance() == null) {
            return false;
        }
        // In mode 0 the cursor, speak and delete branches do nothing, while areas '1', '7' and '9'
        // still act.
        int mode = InputController.getInstance().getModeType();

        // Area '7' only starts the home activity and never touches the input connection.
        if (area == '7') {
            i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            keyboard.startActivity(i);
            return false;
        }
        InputConnection ic;
        if ((area == '2') || (area == '8')) {
            ic = keyboard.getCurrentInputConnection();
            if ((ic != null) && (mode != 0)) {
                // With a selection anchor, moving to the start selects from 0 to the anchor and
                // puts the moving end at 0, so later steps continue from there.
                if (area == '2') {
                    if (BaseGestureHandler.selectionStart != -1) {
                        ic.setSelection(0, BaseGestureHandler.selectionStart);
                        BaseGestureHandler.selectionEnd = 0;
                    } else {
                        ic.setSelection(0, 0);
                    }
                    Speaker.getInstance().speak("到开头");
                } else {
                    // The whole field is extracted only to learn its length; a null result skips
                    // speech entirely.
                    ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                    if (et != null) {
                        int len = et.text.length();
                        if (len > 0) {
                            if (BaseGestureHandler.selectionStart != -1) {
                                BaseGestureHandler.selectionEnd = len;
                                if (BaseGestureHandler.selectionEnd < BaseGestureHandler.selectionStart) {
                                    ic.setSelection(BaseGestureHandler.selectionEnd, BaseGestureHandler.selectionStart);
                                } else {
                                    ic.setSelection(Math.max(0, BaseGestureHandler.selectionStart - 1), BaseGestureHandler.selectionEnd);
                                }
                            } else {
                                ic.setSelection(len, len);
                            }
                            Speaker.getInstance().speak("到末尾");
                        } else {
                            Speaker.getInstance().speak("没有内容");
                        }
                    }
                }
            }
            // Stats are recorded for areas 2 and 8 even when there is no connection or the mode is
            // 0.
            StatsTracker.getInstance().record(keyboard, area);
        } else if ((area == '4') || (area == '6')) {
            ic = keyboard.getCurrentInputConnection();
            if ((ic == null) || (mode == 0)) {
                return false;
            }
            // Selection mode moves selectionEnd one character per step and never leaves it on the
            // anchor; fullText is empty when extraction returns null.
            if (BaseGestureHandler.selectionStart != -1) {
                ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                CharSequence fullText = (et != null) ? et.text.toString() : "";
                if (area == '4') {
                    if (BaseGestureHandler.selectionEnd <= 0) {
                        Speaker.getInstance().speak("到开头");
                    } else {
                        BaseGestureHandler.selectionEnd -= 1;
                        // The spoken character is at selectionEnd when it lies below the anchor,
                        // otherwise at selectionEnd - 1. E.g. anchor 3, end 5 becomes 4 and speaks
                        // index 3.
                        Speaker.getInstance().speak(CandidateCodec.getCharSpeech(fullText.charAt(Math.max(0, (BaseGestureHandler.selectionEnd < BaseGestureHandler.selectionStart) && (BaseGestureHandler.selectionEnd != BaseGestureHandler.selectionStart) ? BaseGestureHandler.selectionEnd : BaseGestureHandler.selectionEnd - 1))));
                        if (BaseGestureHandler.selectionEnd == BaseGestureHandler.selectionStart) {
                            // Landing on the anchor would give an empty selection, so the end
                            // skips past it; e.g. anchor 3 and end 3 gives end 2, later applied as
                            // setSelection(2, 3).
                            BaseGestureHandler.selectionEnd = Math.max(0, BaseGestureHandler.selectionStart - 1);
                        }
                    }
                } else if (BaseGestureHandler.selectionEnd >= fullText.length()) {
                    Speaker.getInstance().speak("到末尾");
                } else {
                    BaseGestureHandler.selectionEnd += 1;
                    // The spoken index is selectionEnd when it is at or below the anchor, else
                    // selectionEnd - 1, capped at the last index. E.g. anchor 3, end 2 becomes 3
                    // and speaks index 3; the check below then moves end to 4.
                    Speaker.getInstance().speak(CandidateCodec.getCharSpeech(fullText.charAt(Math.min(fullText.length() - 1, BaseGestureHandler.selectionEnd <= BaseGestureHandler.selectionStart ? BaseGestureHandler.selectionEnd : BaseGestureHandler.selectionEnd - 1))));
                    if (BaseGestureHandler.selectionEnd == BaseGestureHandler.selectionStart) {
                        BaseGestureHandler.selectionEnd = Math.min(fullText.length(), BaseGestureHandler.selectionStart + 1);
                    }
                }
                // Below the anchor the selection runs from the end to the anchor; otherwise it
                // runs from anchor - 1 to the end.
                if (BaseGestureHandler.selectionEnd < BaseGestureHandler.selectionStart) {
                    ic.setSelection(BaseGestureHandler.selectionEnd, BaseGestureHandler.selectionStart);
                } else {
                    ic.setSelection(Math.max(0, BaseGestureHandler.selectionStart - 1), BaseGestureHandler.selectionEnd);
                }
            } else if (area == '4') {
                // Without an anchor, steps go through moveBackward and moveForward, which treat a
                // matched emoji as one unit.
                moveBackward(keyboard, ic);
            } else {
                // This is the only path on which handleKey can return true.
                return moveForward(keyboard, ic, confirm);
            }
        } else if (area == '5') {
            ic = keyboard.getCurrentInputConnection();
            if ((ic != null) && (mode != 0)) {
                // speakTextOrSelection runs only with a live connection and a non-zero mode.
                speakTextOrSelection(keyboard);
            }
        } else if (area == '3') {
            if(mode==0){
                return false;
            }

            EditorInfo ei = keyboard.getCurrentInputEditorInfo();
            // A missing EditorInfo or an input type of TYPE_NULL blocks deletion.
            if ((ei == null) || (ei.inputType == EditorInfo.TYPE_NULL)) {
                return false;
            }

            InputConnection inputConnection = keyboard.getCurrentInputConnection();
            if (inputConnection == null) {
                return false;
            }

            // 读出即将删除的内容
            CharSequence textBefore = inputConnection.getTextBeforeCursor(1, 0);
            // The character about to be removed is spoken first; with nothing before the cursor,
            // "到开头" is spoken and no DEL is sent.
            if ((textBefore != null) && (textBefore.length() > 0)) {
                Speaker.getInstance().speak("删除" + CandidateCodec.getCharSpeech(textBefore.charAt(0)));
            } else {
                Speaker.getInstance().speak("到开头");
                return false;
            }

            // Area '3' gives index 2, which holds KEYCODE_DEL.
            KeyHandler.sendKeyToEditor(keyboard, keyCodes[area - '1']);
        } else {
            // Only areas '1' and '9' reach here, giving index 0 (BACK) and index 8 (MENU).
            int code = keyCodes[area - '1'];
            KeyHandler.sendKeyToEditor(keyboard, code);
            // After MENU the keyboard is hidden unless the label starts with "com.elvator."; a
            // null label also hides it here.
            if (code == KeyEvent.KEYCODE_MENU) {
                String pkgName = InputSettings.getInstance().getLabel();
                if ((pkgName == null) || (!pkgName.startsWith("com.elvator."))) {
                    InputController controller = InputController.getInstance();
                    if (controller != null) {
                        Speaker.getInstance().speak("收起键盘");
                        controller.hideInput();
                    }
                }
            }
        }
        // handleKey returns true only through moveForward.
        return false;
    }

    /**
     * 光标后移一个字符或表情
     *
     * @param keyboard 键盘服务对象
     * @param inputConnection 键盘输入连接对象
     * @param confirm 在末尾再次后移时是否收起键盘
     * @return 若收起了键盘，则返回<b><i>true</i></b>，否则返回<b><i>false</i></b>
     */
    private static boolean moveForward(SoftKeyboard keyboard, InputConnection inputConnection, boolean confirm) {
        // 读出光标之后的内容
        CharSequence textAfter = inputConnection.getTextAfterCursor(20, 0);
        // Null or empty text after the cursor means the end. The first call announces it and sets
        // atEnd. A later call with confirm hides the keyboard and returns true, but only if the
        // package name is non-null and lacks the checked prefix.
        if ((textAfter == null) || (textAfter.length() == 0)) {
            // 光标之后没有内容，可能有两种情况，一种是在行尾（但还没有到输入框尾部），另一种是已经在框尾了
            if (atEnd && confirm) {
                String packageName = InputSettings.getInstance().getPackageName();
                if ((packageName != null) && (!packageName.startsWith("com.elvator."))) {
                    InputController.getInstance().hideInput();
                    return true;
                }
            }
            atEnd = true;
            String text = "已到末尾";
            ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null) {
                String s = extractedText.text.toString();
                if (s.length() > 0) {
                    // A 12-character field gives "已到末尾，共12个字符".
                    text = "已到末尾，共" + s.length() + "个字符";
                }
            }
            Speaker.getInstance().speak(text);
        } else {
            // This local shadows the static field. It holds an absolute caret position only for
            // the one package compared by name, where the caret moves through setSelection instead
            // of key events; -1 means key events are used.
            int selectionStart = -1;
            // QQ中直接按光标位置设置选区来移动光标
            if (TextUtils.equals("com.tencent.mobileqq", InputSettings.getInstance().getPackageName())) {
                ExtractedText text = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                // 当selectionStart==selectionEnd时说明没有选中内容
                if (text.selectionStart == text.selectionEnd) {
                    selectionStart = text.selectionEnd;
                }
            }
            atEnd = false;
            // At most 20 characters after the cursor are read, and matchAt at offset 0 checks
            // whether an emoji starts at the cursor.
            EmotionView.MatchResult matchResult = EmotionView.matchAt(textAfter, 0);
            boolean send = false;
            if (matchResult == null) {
                if (selectionStart != -1) {
                    selectionStart++;
                }
                char c = textAfter.charAt(0);
                Speaker.getInstance().speak(CandidateCodec.getCursorCharSpeech(c));
            } else {
                Speaker.getInstance().speak(matchResult.getSpeech());
                // For the match type checked here, a single DPAD_RIGHT passes the whole match, or
                // the position jumps by its full length. Other types take one key event or one
                // position step per character.
                if (matchResult.getType() == EmotionView.MatchType.QQEmotion) {
                    if (selectionStart != -1) {
                        selectionStart += matchResult.getLength();
                    } else {
                        KeyHandler.sendKeyToEditor(keyboard, keyCodes[5]);
                    }
                } else {
                    for (int i = matchResult.getLength(); i > 0; i--) {
                        if (selectionStart != -1) {
                            selectionStart++;
                        } else {
                            KeyHandler.sendKeyToEditor(keyboard, keyCodes[5]);
                        }
                    }
                }
                // send becomes true when key events already moved the caret, so the final step
                // below is skipped. With a position, setSelection applies the summed offset
                // instead.
                send = selectionStart == -1;
            }
            // A plain character advances the position by one or sends one DPAD_RIGHT.
            if (!send) {
                if (selectionStart >= 0) {
                    inputConnection.setSelection(selectionStart, selectionStart);
                } else {
                    KeyHandler.sendKeyToEditor(keyboard, keyCodes[5]);
                }
            }
        }
        return false;
    }

    /**
     * 光标前移一个字符或表情
     *
     * @param keyboard 键盘服务对象
     * @param inputConnection 键盘输入连接对象
     */
    private static void moveBackward(SoftKeyboard keyboard, InputConnection inputConnection) {
        // 读出光标前的内容
        CharSequence textBefore = inputConnection.getTextBeforeCursor(20, 0);
        // At the start nothing is sent, and atEnd is left unchanged.
        if ((textBefore == null) || (textBefore.length() == 0)) {
            // 光标前没有内容，说明已到行首
            Speaker.getInstance().speak("已到开头");
        } else {
            int selectionStart = -1;
            // QQ中直接按光标位置设置选区来移动光标
            if (TextUtils.equals("com.tencent.mobileqq", InputSettings.getInstance().getPackageName())) {
                ExtractedText text = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                // 当selectionStart==selectionEnd时说明没有选中内容
                if (text.selectionStart == text.selectionEnd) {
                    selectionStart = text.selectionEnd;
                }
            }
            boolean send = false;
            // matchEnd checks whether an emoji ends right at the cursor, so it can be passed as a
            // whole.
            EmotionView.MatchResult matchResult = EmotionView.matchEnd(textBefore);
            if (matchResult != null) {
                // 表情无需播报
                if (matchResult.getType() == EmotionView.MatchType.QQEmotion) {
                    if (selectionStart != -1) {
                        selectionStart -= matchResult.getLength();
                    } else {
                        KeyHandler.sendKeyToEditor(keyboard, keyCodes[3]);
                    }
                } else {
                    for (int i = matchResult.getLength(); i > 0; i--) {
                        if (selectionStart != -1) {
                            selectionStart--;
                        } else {
                            KeyHandler.sendKeyToEditor(keyboard, keyCodes[3]);
                        }
                    }
                }
                send = selectionStart == -1;
            } else {
                if (selectionStart != -1) {
                    selectionStart -= 1;
                }
            }
            // The passed unit is cut off so the speech names what now precedes the new cursor, not
            // what was passed. E.g. "abc" with no emoji becomes "ab" and 'b' is spoken; if nothing
            // remains, "到开头" is spoken.
            textBefore = textBefore.subSequence(0, textBefore.length() - (matchResult != null ? matchResult.getLength() : 1));
            if ((textBefore == null) || (textBefore.length() <= 0)) {
                Speaker.getInstance().speak("到开头");
            } else {
                EmotionView.MatchResult result = EmotionView.matchEnd(textBefore);
                if (result == null) {
                    char c = textBefore.charAt(textBefore.length() - 1);
                    Speaker.getInstance().speak(CandidateCodec.getCursorCharSpeech(c));
                } else {
                    Speaker.getInstance().speak(result.getSpeech());
                }
            }
            // As in moveForward, the caret moves here unless key events already moved it.
            if (!send) {
                if (selectionStart >= 0) {
                    inputConnection.setSelection(selectionStart, selectionStart);
                } else {
                    KeyHandler.sendKeyToEditor(keyboard, keyCodes[3]);
                }
            }
        }
    }

    /**
     * 按字符移动光标
     *
     * @param keyboard 键盘服务对象
     * @param inputConnection 键盘输入连接对象
     * @param toStart 是否向前移动光标
     * @return 若光标移动成功，则返回<b><i>true</i></b>，否则返回<b><i>false</i></b>
     */
    public static boolean moveByCharacter(SoftKeyboard keyboard, InputConnection inputConnection, boolean toStart) {
        // Steps exactly as moveBackward and moveForward do, but always with key events and without
        // touching atEnd; it returns false only when there is nothing to pass.
        if (toStart) {
            // 读出光标前的内容
            CharSequence textBefore = inputConnection.getTextBeforeCursor(20, 0);
            if ((textBefore == null) || (textBefore.length() == 0)) {
                // 光标前没有内容，说明已到行首
                Speaker.getInstance().speak("已到开头");
                return false;
            }
            boolean send = false;
            EmotionView.MatchResult matchResult = EmotionView.matchEnd(textBefore);
            if (matchResult != null) {
                // 表情无需播报
                if (matchResult.getType() == EmotionView.MatchType.QQEmotion) {
                    KeyHandler.sendKeyToEditor(keyboard, keyCodes[3]);
                } else {
                    for (int i = matchResult.getLength(); i > 0; i--) {
                        KeyHandler.sendKeyToEditor(keyboard, keyCodes[3]);
                    }
                }
                send = true;
            }
            // Unlike moveBackward, nothing is spoken when no text remains before the new cursor.
            textBefore = textBefore.subSequence(0, textBefore.length() - (matchResult != null ? matchResult.getLength() : 1));
            if ((textBefore != null) && (textBefore.length() > 0)) {
                EmotionView.MatchResult result = EmotionView.matchEnd(textBefore);
                if (result == null) {
                    char c = textBefore.charAt(textBefore.length() - 1);
                    Speaker.getInstance().speak(CandidateCodec.getCursorCharSpeech(c));
                } else {
                    Speaker.getInstance().speak(result.getSpeech());
                }
            }
            if (!send) {
                KeyHandler.sendKeyToEditor(keyboard, keyCodes[3]);
            }
            return true;
        }
        // 读出光标之后的内容
        CharSequence textAfter = inputConnection.getTextAfterCursor(20, 0);
        // The forward branch speaks the unit being passed, while the backward branch speaks what
        // precedes the new position.
        if ((textAfter == null) || (textAfter.length() == 0)) {
            Speaker.getInstance().speak("已到末尾");
            return false;
        }
        boolean send = false;
        EmotionView.MatchResult matchResult = EmotionView.matchAt(textAfter, 0);
        if (matchResult == null) {
            char c = textAfter.charAt(0);
            Speaker.getInstance().speak(CandidateCodec.getCursorCharSpeech(c));
        } else {
            Speaker.getInstance().speak(matchResult.getSpeech());
            if (matchResult.getType() == EmotionView.MatchType.QQEmotion) {
                KeyHandler.sendKeyToEditor(keyboard, keyCodes[5]);
            } else {
                for (int i = matchResult.getLength(); i > 0; i--) {
                    KeyHandler.sendKeyToEditor(keyboard, keyCodes[5]);
                }
            }
            send = true;
        }
        if (!send) {
            KeyHandler.sendKeyToEditor(keyboard, keyCodes[5]);
        }
        return true;
    }

    /**
     * 播报光标处（或选区端点处）的字符
     *
     * @param keyboard 键盘服务
     */
    public static void announceCursorChar(SoftKeyboard keyboard) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        char c;
        // Without an anchor, the single character before the cursor is spoken. A null read speaks
        // "内容为空" and an empty read speaks "在行首".
        if (BaseGestureHandler.selectionStart == -1) {
            CharSequence textBefore = ic.getTextBeforeCursor(1, 0);
            if (textBefore == null) {
                Speaker.getInstance().speak("内容为空");
                return;
            }
            if (textBefore.length() != 1) {
                Speaker.getInstance().speak("在行首");
                return;
            }
            c = textBefore.charAt(0);
        } else {
            ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
            String s = (et != null) ? et.text.toString() : "";
            // Uses the same index rule as the backward selection step; e.g. anchor 3, end 5 speaks
            // index 4.
            c = s.charAt(Math.max(0, (BaseGestureHandler.selectionEnd < BaseGestureHandler.selectionStart) && (BaseGestureHandler.selectionEnd != BaseGestureHandler.selectionStart) ? BaseGestureHandler.selectionEnd : BaseGestureHandler.selectionEnd - 1));
        }
        Speaker.getInstance().speak(CandidateCodec.getCharSpeech(c));
    }

    /**
     * 重置最近播报的区域
     */
    public static void resetAnnouncement() {
        lastAnnouncedKey = 0;
    }

    /**
     * 构造函数
     */
    public NavigationMode(Context context, SoftKeyboard keyboard, InputController controller) {
        super(context, keyboard, controller);
    }

    @Override
    public int getLayoutType() {
        return 5;
    }

    @Override
    public String getTitle() {
        return "导航模式";
    }

    // 上次切换区域时的触摸位置
    float startX, startY;
    /**
     * The area last announced during this touch: '5' at touch-down and '\b' after an invalid
     * direction. On release it is dispatched instead of the release direction.
     */
    char currentArea;
    // 是否为快速轻点
    boolean quickTap;
    /**
     * tapCount and lastTapTime track taps across separate touch sequences so two taps can form a
     * double tap.
     */
    int tapCount = 0;
    long lastTapTime = 0;

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent me) {
            int mode = InputController.getInstance().getModeType();
            DrawView dv = (DrawView) v;

            // Events consumed by handlePointerEvent never reach the swipe state machine below.
            if (handlePointerEvent(me)) {
                return true;
            }

            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordTouchDown(me);
                    currentArea = '5';
                    startX = startY = 0;
                    // Swiping is enabled only when the touch-down y exceeds
                    // CommonUtils.gestureAreaBottom; otherwise moves are ignored and release
                    // returns early.
                    swipeEnabled = downY > CommonUtils.gestureAreaBottom;
                    if (swipeEnabled) {
                        dv.setDrawMode(5);
                        dv.setSelectionAreaId(DrawView.charToIndex('5'));
                        dv.setPosition(downX, downY);
                    }
                    quickTap = false;
                    if (mode != 0) {
                        // The message handler starts only in a non-zero mode and is cancelled on
                        // every release.
                        messageHandler.start(dv);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    recordTouch(me, false);

                    if (swipeEnabled) {
                        char area = directionKey(downX, downY, lastX, lastY);

                        dv.setSelectionAreaId(DrawView.charToIndex(area));
                        if (area < '1' || area > '9') {
                            // Invalid directions become '\b', the no-key value: announceArea and
                            // handleKey both ignore it.
                            area = '\b';
                        }

                        // Coming back to '5' from '\b' is ignored, so the last valid area is kept.
                        // A switch also needs more than 20 px of travel on either axis since the
                        // last switch. startX and startY are 0 at touch-down, so the first switch
                        // measures from the origin.
                        if (currentArea != area && !((currentArea == '\b') && (area == '5'))) {
                            if (Math.abs(lastX - startX) > 20 || Math.abs(lastY - startY) > 20) {
                                currentArea = area;
                                startX = lastX;
                                startY = lastY;
                                announceArea(currentArea, keyboard, false);
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    messageHandler.cancel();

                    recordTouch(me, true);

                    // 隐藏滑动选区
                    dv.hideHighlight();

                    // 双击中心确认
                    if (CommonUtils.recognizeGesture(downPoints, extraPoints, false) == 261) {
                        // Two such taps within 1000 ms dispatch '5' as a confirm. E.g. taps at
                        // 5000 and 5600 ms confirm. A second tap at 6500 instead restarts the
                        // count at 1 with lastTapTime 6500.
                        tapCount++;
                        long now = lastTime;
                        if (tapCount >= 2) {
                            if ((now - lastTapTime) < 1000) {
                                tapCount = 0;
                                lastTapTime = 0;
                                Speaker.getInstance().speakNow("确定");
                                CommonUtils.playFeedback(context);
                                dispatchKey('5', keyboard);
                                return true;
                            }
                            tapCount = 1;
                        }
                        lastTapTime = now;
                        return true;
                    }
                    // Any other gesture breaks a pending double tap.
                    tapCount = 0;

                    // onDrawViewTouch gets the release before the swipe is judged.
                    if (onDrawViewTouch(dv)) {
                        return true;
                    }

                    if (!swipeEnabled) {
                        return true;
                    }

                    // 比较起始坐标与最终坐标，判定是向何方滑动
                    char area = directionKey(downX, downY, lastX, lastY);
                    // A quick tap, with fewer than 10 points and at most 50 ms, only sets quickTap
                    // and dispatches nothing.
                    if (downPoints.size() < 10 && (lastTime - downTime) <= 50) {
                        quickTap = true;
                    } else {
                        // Releasing toward the center or an invalid direction dispatches nothing,
                        // even if an area was announced during the move.
                        if (area > '9' || area < '1' || area == '5') {
                            break;
                        }

                        // The dispatched area is the one last announced; '\b' is ignored by
                        // handleKey.
                        if (currentArea != '5') {
                            dispatchKey(currentArea, keyboard);
                        }
                    }
                    break;
            }
            return true;
        }
    };
}
