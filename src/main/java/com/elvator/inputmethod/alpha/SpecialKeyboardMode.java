package com.elvator.inputmethod.alpha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.UndoHistory;
import com.elvator.inputmethod.activities.UniversalEditer;
import com.elvator.inputmethod.session.CandidateCodec;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.stats.StatsTracker;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Touch handler for the grid keyboards (letters, digits, punctuation,
 * navigation and the edit panel). The {@code mode} field selects the layout.
 */
public class SpecialKeyboardMode extends BaseGestureHandler {
    private int lastKeyX;
    private int lastKeyY;
    public int mode = -1;
    private boolean longPressFired = false;

    @SuppressLint("HandlerLeak")
    private Handler longPressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                int modeId = InputController.getInstance().getModeType();
                if (18 == SpecialKeyboardMode.this.mode && 0 != modeId && InputSettings.getInstance().justShow24568Key) {
                    // Key 2 or 8 held for two seconds: dispatch it right away
                    if (currentKey != null && "28".indexOf(currentKey.spaceAlpha) >= 0) {
                        longPressFired = true;  // prevent duplicate execution on ACTION_UP
                        NavigationMode.dispatchKey(currentKey.spaceAlpha, keyboard);
                    }
                }
            }
        }
    };

    private boolean needsReset = true;

    AlphaKey lastKey = null;
    AlphaKey currentKey = null;
    boolean skipNextTap = false;

    public SpecialKeyboardMode(Context context, SoftKeyboard keyboard, InputController controller, int mode) {
        super(context, keyboard, controller);
        this.mode = mode;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public String getTitle() {
        if (mode == 14) {
            return "字母输入";
        } else if (mode == 27) {
            return "中文输入";
        } else if (mode == 15) {
            return "数字输入";
        } else if (mode == 16 || mode == 29) {
            return "数字输入";
        } else if (mode == 22) {
            return "中文输入";
        } else if (mode == 25) {
            return "中文输入";
        } else if (mode == 17) {
            return PunctuationPanel.englishMode ? "英文标点输入" : "中文标点输入";
        } else if (mode == 18) {
            return "导航模式";
        } else if (mode == 31) {
            return "编辑面板";
        } else if (mode == 19) {
            return "中文输入";
        } else {
            return "字母输入";
        }
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Runs the action bound to a control or edit-panel key; returns false if the key has none.
     */
    private boolean handleControlChar(char ch) {
        switch (ch) {
            case '\b':
                KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_ENTER);
                break;
            case '\u0010':
            case '\u1b00':
                if (!messageHandler.isLongPressFired()) {
                    deleteText(keyboard, true);
                }
                break;
            case '\u0013':
            case '\u1b02':
                if (!messageHandler.isLongPressFired()) {
                    CommonUtils.playFeedback(context);
                    ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                    NavigationMode.dispatchKey('4', keyboard);
                }
                break;
            case '\u0014':
            case '\u1b03':
                if (!messageHandler.isLongPressFired()) {
                    CommonUtils.playFeedback(context);
                    ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                    NavigationMode.dispatchKey('6', keyboard);
                }
                break;
            case '\u0015':
                keyboard.checkEmotionApp();
                break;
            case '\u0016':
                hideAndSendSoftRight();
                break;
            case '\u1b01':
                NavigationMode.dispatchKey('2', keyboard);
                break;
            case '\u1b04':
                CommonUtils.playFeedback(context);
                ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                jumpToLine('2');
                break;
            case '\u1b05':
                CommonUtils.playFeedback(context);
                ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                jumpToLine('8');
                break;
            case '\u1b06':
                copySelection(false);
                break;
            case '\u1b07':
            case '\u1b16':
                pasteClipboard();
                break;
            case '\u1b08':
                NavigationMode.dispatchKey('8', keyboard);
                break;
            case '\u1b09':
                toggleSelectionMode();
                break;
            case '\u1b10': {
                String allText = getAllText();
                if (!TextUtils.isEmpty(allText)) {
                    selectionStart = 0;
                    selectionEnd = allText.length();
                    extendSelection();
                    Speaker.getInstance().speak("已全选");
                } else {
                    Speaker.getInstance().speak("编辑框为空");
                }
                break;
            }
            case '\u1b11': {
                String selText = getSelectedText();
                if (!TextUtils.isEmpty(selText)) {
                    copyText(selText, false);
                    keyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                    selectionStart = -1;
                    UndoHistory.getInstance().saveState();
                    Speaker.getInstance().speak("已剪切");
                } else {
                    Speaker.getInstance().speak("请选择要剪切的内容");
                }
                break;
            }
            case '\u1b12': {
                String text = getAllText();
                if (!TextUtils.isEmpty(text)) {
                    Matcher m = Pattern.compile("\n").matcher(text);
                    int lines = 1;
                    while (m.find())
                        ++lines;
                    Speaker.getInstance().speak("[n2]" + lines + "\u822a" + "\uFF0C" + text.length() + "\u5B57");
                } else
                    Speaker.getInstance().speak("[n2]0\u822A\uFF0C0\u5B57");
                break;
            }
            case '\u1b14':
            case '\u1b13':
                if (UniversalEditer.isActivityResumed()) {
                    Speaker.getInstance().speak("查找或替换输入不允许使用此功能！");
                } else {
                    final String text = getAllText();
                    UniversalEditer.launch(keyboard, text, ch == '\u1b14');
                }
                break;
            case '\u1b15':
                if (UniversalEditer.isActivityResumed()) {
                    Speaker.getInstance().speak("查找或替换输入不允许使用此功能！");
                } else {
                    UndoHistory.getInstance().undo();
                }
                break;
            default:
                return false;
        }
        StatsTracker.getInstance().trackActionOnKey(keyboard, ch);
        return true;
    }

    public boolean switchInputMode(char keyType, SoftKeyboard keyboard) {
        InputController controller = InputController.getInstance();
        int targetMode = 0;
        if (keyType == '\u4E2D') {
            targetMode = 3;
        } else if (keyType == '\u5bfc') {
            targetMode = 5;
        } else if (keyType == '\u6570') {
            targetMode = controller != null && controller.hasDigitMode() ? 2 : 1;
        } else if (keyType == '\u6807') {
            targetMode = 6;
        } else if (keyType == '\u7f16') {
            targetMode = 7;
        } else if (keyType == '\u82f1') {
            targetMode = 4;
        } else if (keyType == '\u8bed') {
            handleAction(this, 11);
            return true;
        }

        if (0 != targetMode) {
            if (null != controller && !controller.isModeActive(targetMode)) {
                modeSwitchedByKey = true;
                if (!controller.switchToType(targetMode)) {
                    modeSwitchedByKey = false;
                    Speaker.getInstance().speak("此模式下不允许转换");
                } else {
                    currentKey = null;
                    needsReset = true;
                }
            }
            lastKey = null;
            return true;
        }
        return false;
    }

    @Override
    protected boolean dispatchGestureCode(DrawView drawView, boolean skipTap, boolean skipModeSwitch, boolean allowDelete) {
        if (candidateSelectMode && lastDirection == 256) {
            int gestureCode = CommonUtils.recognizeGesture(downPoints, extraPoints, true);
            if (gestureCode == 258 || gestureCode == 257) {
                CommonUtils.playFeedback(context);
                ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                NavigationMode.dispatchKey(gestureCode == 258 ? '4' : '6', keyboard);
                return true;
            }
            if (gestureCode == 262) {
                hideAndSendSoftRight();
                return true;
            }
            if (gestureCode == 263) {
                deleteAndRefresh(true);
                return true;
            }
            if (gestureCode == 261) {
                if (messageHandler.hasMessages(261)) {
                    messageHandler.removeMessages(261);
                    hideAndSendSoftRight();
                } else {
                    messageHandler.sendEmptyMessageDelayed(261, 300L);
                }
                return true;
            }
        }
        return super.dispatchGestureCode(drawView, skipTap, skipModeSwitch, allowDelete);
    }

    private void jumpToLine(char direction) {
        int modeId = InputController.getInstance().getModeType();
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (null != ic && 0 != modeId) {
            ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null) {
                CharSequence fullText = extractedText.text;
                int textLength = fullText.length();
                if (textLength == 0) {
                    Speaker.getInstance().speak("没有内容！");
                    return;
                }
                int cursorPos = (-1 != BaseGestureHandler.selectionStart) ? BaseGestureHandler.selectionEnd : ic.getTextBeforeCursor(textLength, 0).length();
                boolean forward = direction == '8';
                StringBuilder lineBuffer = new StringBuilder();
                boolean atBoundary = cursorPos == textLength && forward || cursorPos == 0 && !forward;
                boolean crossedLineBreak = false;
                if (!atBoundary) {
                    if (forward) {
                        if (fullText.charAt(cursorPos) == '\n') {
                            cursorPos++;
                            crossedLineBreak = true;
                        }
                        for (; cursorPos < textLength; ++cursorPos) {
                            char ch = fullText.charAt(cursorPos);
                            if (ch == '\n') break;
                            lineBuffer.append(ch);
                        }
                    } else {
                        if (fullText.charAt(cursorPos - 1) == '\n') {
                            --cursorPos;
                            crossedLineBreak = true;
                        }
                        for (; cursorPos > 0; --cursorPos) {
                            char ch = fullText.charAt(cursorPos - 1);
                            if (ch == '\n') break;
                            lineBuffer.append(ch);
                        }
                    }
                }
                if (-1 != BaseGestureHandler.selectionStart) {
                    BaseGestureHandler.selectionEnd = cursorPos;
                    if (BaseGestureHandler.selectionEnd < BaseGestureHandler.selectionStart) {
                        ic.setSelection(BaseGestureHandler.selectionEnd, BaseGestureHandler.selectionStart);
                    } else {
                        ic.setSelection(Math.max(0, BaseGestureHandler.selectionStart - 1), BaseGestureHandler.selectionEnd);
                    }
                } else {
                    ic.setSelection(cursorPos, cursorPos);
                }
                if (!crossedLineBreak) {
                    if (0 == cursorPos) {
                        Speaker.getInstance().speak("到开头");
                    } else if (cursorPos == textLength) {
                        Speaker.getInstance().speak("到末尾");
                    } else {
                        Speaker.getInstance().speak(forward ? "到行尾" : "到行首");
                    }
                } else {
                    Speaker.getInstance().speak(lineBuffer.length() == 0 ? "空行" : (forward ? lineBuffer.toString() : lineBuffer.reverse().toString()));
                }
            }
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DrawView drawView = (DrawView) v;
            if (handlePointerEvent(event)) return true;

            int modeId = InputController.getInstance().getModeType();
            if (needsReset) {
                lastKey = null;
                keyAreas = buildKeyboardLayout(SpecialKeyboardMode.this.mode);
                needsReset = false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressFired = false;
                    recordTouchDown(event);
                    if (skipNextTap && downTime >= lastTime && downTime - lastTime < 5L) {
                        skipNextTap = false;
                        return true;
                    }
                    touchConsumed = false;
                    lastKeyX = -1;
                    lastKeyY = -1;
                    if (31 == SpecialKeyboardMode.this.mode) {
                        if (lastKey != null) {
                            switch (lastKey.alpha) {
                                case '\u1b02':
                                case '\u1b03':
                                case '\u1b05':
                                case '\u1b04':
                                    break;
                                default:
                                    SpecialKeyboardMode.this.lastKey = null;
                                    break;
                            }
                        } else {
                            SpecialKeyboardMode.this.lastKey = null;
                        }
                    } else {
                        SpecialKeyboardMode.this.lastKey = null;
                    }
                    skipNextTap = false;

                    if (18 == SpecialKeyboardMode.this.mode) {
                        if (0 != modeId) {
                            messageHandler.scheduleSpeak(drawView, keyboardRect);
                        }
                    } else {
                        messageHandler.start(drawView);
                    }

                    if (onDrawTouchDown(drawView, event)) return true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    messageHandler.cancel();
                    longPressHandler.removeMessages(1);

                    if (touchConsumed) {
                        touchConsumed = false;
                        return true;
                    }
                    recordTouch(event, true);
                    drawView.clearCenterText();
                    drawView.hideHighlight();
                    boolean skipTap = ((18 == SpecialKeyboardMode.this.mode || 31 == SpecialKeyboardMode.this.mode) && 0 == modeId);
                    if (dispatchGestureCode(drawView, skipTap, false, true)) return true;
                    if (gestureActive) {
                        gestureActive = false;
                        lastDirection = 256;
                        return true;
                    }

                    if (lastTime - downTime > 5L) {
                        if (null != currentKey) {
                            SpecialKeyboardMode.this.setPasteAreaVisible(false);
                            if (switchInputMode(currentKey.alpha, keyboard)) return true;
                            if (handleControlChar(currentKey.alpha)) return true;

                            if (13 == SpecialKeyboardMode.this.mode) {
                                if (currentKey.alpha == '\t') {
                                    AlphaKeyboard.upperCase = !AlphaKeyboard.upperCase;
                                    drawView.refresh(AlphaKeyboard.upperCase);
                                    Speaker.getInstance().speak("已切换为" + (AlphaKeyboard.upperCase ? "大写" : "小写"));
                                    return true;
                                }
                            } else if (17 == SpecialKeyboardMode.this.mode) {
                                AlphaKey key = currentKey;
                                if (key.alpha == '\t') {
                                    PunctuationPanel.englishMode = !PunctuationPanel.englishMode;
                                    drawView.invalidate();
                                    Speaker.getInstance().speak("已切换为" + (PunctuationPanel.englishMode ? "英文标点" : "中文标点"));
                                    lastKey = null;
                                    return true;
                                } else {
                                    key.alpha = PunctuationPanel.englishMode ? key.enSymbolAlpha : key.cnSymbolAlpha;
                                }
                            }

                            if (18 == SpecialKeyboardMode.this.mode) {
                                if (0 != modeId) {
                                    if (InputSettings.getInstance().justShow24568Key) {
                                        if ("2468".indexOf(currentKey.spaceAlpha) >= 0) {
                                            if ("28".indexOf(currentKey.spaceAlpha) >= 0) {
                                                if (!longPressFired) {
                                                    jumpToLine(currentKey.spaceAlpha);
                                                }
                                            } else {
                                                NavigationMode.dispatchKey(currentKey.spaceAlpha, keyboard);
                                            }
                                        } else if (currentKey.spaceAlpha == '5') {
                                            NavigationMode.announceCursorChar(keyboard);
                                        }
                                    } else {
                                        NavigationMode.dispatchKey(currentKey.spaceAlpha, keyboard);
                                    }
                                } else {
                                    NavigationMode.dispatchKey(currentKey.spaceAlpha, keyboard);
                                }
                            } else {
                                InputConnection ic = keyboard.getCurrentInputConnection();
                                if (null != ic) {
                                    char outChar = AlphaKeyboard.upperCase ? Character.toUpperCase(currentKey.alpha) : currentKey.alpha;
                                    boolean notLetter = !(outChar >= 'a' && outChar <= 'z') && !(outChar >= 'A' && outChar <= 'Z');
                                    if (!notLetter) {
                                        SoftKeyboard.commitWithAssociateFlag(ic, CommonUtils.describeChar(outChar), String.valueOf(outChar), 1, false);
                                    } else {
                                        String charDesc;
                                        String punctText;
                                        if (outChar == '\u2026' && PunctuationPanel.englishMode) {
                                            charDesc = CommonUtils.describeChar(outChar);
                                            punctText = "...";
                                        } else {
                                            charDesc = CommonUtils.describeChar(outChar);
                                            punctText = String.valueOf(outChar);
                                        }
                                        SoftKeyboard.commitWithAssociate(ic, charDesc, punctText, 1);
                                        StatsTracker.getInstance().trackPunctuation(context, outChar);
                                    }
                                    if (17 == SpecialKeyboardMode.this.mode) {
                                        InputController inputController = InputController.getInstance();
                                        if (null != inputController) {
                                            inputController.switchMode(true, 3);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        skipNextTap = true;
                    }
                    longPressFired = false;
                    return true;
                default:
                    return true;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (touchConsumed) return true;
                recordTouch(event, false);
                if (handleLongPress(drawView)) return true;
                updateDrawState(drawView, downPoints);
                if (onSwipeMove(drawView, downPoints, event)) return true;
            } else {
                recordTouch(event, false);
            }

            AlphaKey key = keyAreas.findAreaAt((int) lastX, (int) lastY);
            if (key != null) {
                if (lastKey == key) return true;
                longPressHandler.removeMessages(1);
                longPressHandler.sendEmptyMessageDelayed(1, 2000L);

                if (lastKey != null && Math.abs(lastKeyX - (int) lastX) <= 20 && Math.abs(lastKeyY - (int) lastY) <= 20) {
                    return true;
                }

                currentKey = lastKey = key;
                lastKeyX = (int) lastX;
                lastKeyY = (int) lastY;

                String keyText = "" + currentKey.alpha;
                if (17 == SpecialKeyboardMode.this.mode) {
                    if (0 != currentKey.enSymbolAlpha && 0 != currentKey.cnSymbolAlpha) {
                        keyText = "" + (currentKey.alpha = PunctuationPanel.englishMode ? currentKey.enSymbolAlpha : currentKey.cnSymbolAlpha);
                    }
                } else if (13 == SpecialKeyboardMode.this.mode && AlphaKeyboard.upperCase) {
                    keyText = keyText.toUpperCase(Locale.ENGLISH);
                }

                char keyChar = keyText.charAt(0);
                if (keyChar == '\u0010' || keyChar == '\u0013' || keyChar == '\u0014' || keyChar == '\u1b00' || keyChar == '\u1b02' || keyChar == '\u1b03') {
                    if (!(messageHandler.isActive())) {
                        messageHandler.scheduleKey(drawView, keyChar);
                    }
                } else {
                    messageHandler.cancel();
                }

                boolean shouldSpeak = true;
                drawView.setSubDrawMode(21);

                if (null != lastKey.getDisplayLabel()) {
                    if (InputSettings.getInstance().justShow24568Key && "返回删除桌面帮助".indexOf(lastKey.getDisplayLabel()) >= 0) {
                        drawView.showCenterText(null);
                    } else {
                        keyText = lastKey.getDisplayLabel();
                        drawView.showCenterText(keyText);
                    }
                } else {
                    drawView.showCenterText(keyText);
                }

                char digit;
                if (currentKey.alpha == '\u1b16') {
                    Speaker.getInstance().speak(currentKey.hint);
                } else if (31 == SpecialKeyboardMode.this.mode && "数中英标编语".indexOf(lastKey.alpha) == -1) {
                    Speaker.getInstance().speak(currentKey.getDisplayLabel());
                } else if (13 == SpecialKeyboardMode.this.mode && currentKey.alpha == '\t') {
                    Speaker.getInstance().speak(!AlphaKeyboard.upperCase ? "大写" : "小写");
                } else if (17 == SpecialKeyboardMode.this.mode && currentKey.alpha == '\t') {
                    Speaker.getInstance().speak(!PunctuationPanel.englishMode ? "英文标点" : "中文标点");
                } else if (18 == SpecialKeyboardMode.this.mode && (digit = currentKey.spaceAlpha) <= '9' && digit >= '1') {
                    boolean minimalMode = Speaker.getInstance().getBoolean("JustShow24568Key", true);
                    if (0 != modeId && minimalMode && "24685".indexOf(currentKey.spaceAlpha) < 0) {
                        shouldSpeak = false;
                    } else {
                        NavigationMode.announceArea(currentKey.spaceAlpha, keyboard, true);
                    }
                } else {
                    shouldSpeak = voiceInputIdle;
                    if (!shouldSpeak) {
                        resetVoiceInputFlag();
                    } else {
                        Speaker.getInstance().speak(CandidateCodec.touchedKeyName(SpecialKeyboardMode.this.context, keyChar));
                    }
                }

                if (shouldSpeak) {
                    CommonUtils.playFeedback(SpecialKeyboardMode.this.context);
                    ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                }
                return true;
            }

            SpecialKeyboardMode.this.currentKey = null;
            SpecialKeyboardMode.this.lastKey = null;
            return true;
        }
    };

    @Override
    public void onReset() {
        lastKey = null;
        keyAreas = buildKeyboardLayout(SpecialKeyboardMode.this.mode);
        needsReset = false;
    }

    @Override
    public void onCreate() {
        needsReset = true;
    }

    public void refreshView() {
        View view = keyboard.getDrawView();
        if (view != null) {
            view.invalidate();
            lastKey = null;
        }
    }

    // Key layout constants
    public static final char[] LETTER_ROW_TOP = {'q','w','e','r','t','y','u','i','o','p'};
    public static final char[] LETTER_ROW_MIDDLE = {'a','s','d','f','g','h','j','k','l'};
    public static final char[] LETTER_ROW_BOTTOM = {'.','\t','z','x','c','v','b','n','m',','};
    public static final char[] LETTER_ROW_BOTTOM_CJK = {'。','z','x','c','v','b','n','m','，'};
    public static final char[] LETTER_ROW_BOTTOM_ALT = {'。','\u0007','z','x','c','v','b','n','m','，'};
    public static final char[] HOME_ROW_KEYS = {'a','s','d','f','g','h','j','k','l'};
    public static final char[] CJK_MODE_CHARS = {'\u6570', '\u4e2d', '\u82f1', '\u6807', '\u7f16', '\u8bed'};
    public static final int CJK_MODE_COUNT = CJK_MODE_CHARS.length;
    public static final char[][] ROW_SETS = new char[][]{
        LETTER_ROW_TOP, LETTER_ROW_MIDDLE, LETTER_ROW_BOTTOM, CJK_MODE_CHARS
    };
    public static final char[][] ROW_SETS_ENGLISH = new char[][]{LETTER_ROW_TOP, LETTER_ROW_MIDDLE, LETTER_ROW_BOTTOM_CJK, CJK_MODE_CHARS};
    public static final char[][] ROW_SETS_ALT = new char[][]{LETTER_ROW_TOP, HOME_ROW_KEYS, LETTER_ROW_BOTTOM_ALT, CJK_MODE_CHARS};

    public static final char[] ZHUYIN_ROW_1 = {'\u3105', '\u3109', '\u02c7', '\u02cb', '\u3113', '\u02ca', '\u02d9', '\u311a', '\u311e',
        '\u3122', '\u3126'};
    public static final char[] ZHUYIN_ROW_2 = {'\u3106', '\u310a', '\u310d', '\u3110', '\u3114', '\u3117', '\u3127', '\u311b', '\u311f',
        '\u3123'};
    public static final char[] ZHUYIN_ROW_3 = {'\u3107', '\u310b', '\u310e', '\u3111', '\u3115', '\u3118', '\u3128', '\u311c', '\u3120',
        '\u3124'};
    public static final char[] ZHUYIN_ROW_4 = {'\u3108', '\u310c', '\u310f', '\u3112', '\u3116', '\u3119', '\u3129', '\u311d', '\u3121',
        '\u3125'};
    public static final String[][] ZHUYIN_KEY_NAMES = {
        {"\u73bb", "\u5f97[=de1]", "\u4e0a\u58f0", "\u53bb\u58f0", "\u77e5[=zhi1]", "\u9633\u5e73",
            "\u8f7b\u58f0", "\u554a[=a1]", "\u54c0[=ai1]", "\u5b89", "\u513f[=er1]"},
        {"\u5761", "\u7279[=te1]", "\u54e5", "\u57fa", "\u86a9[=chi1]", "\u8d44[=zi1]", "\u4e00", "\u5594[=o1]",
            "\u8bf6[=ei1]", "\u6069[=en1]"},
        {"\u6478", "\u8bb7[=ne1]", "\u79d1", "\u6b3a", "\u8bd7[=shi1]", "\u96cc[=ci1]", "\u4e4c", "\u9e45[=e1]",
            "\u71ac[=ao1]", "\u6602[=ang1]"},
        {"\u4f5b[=fo1]", "\u52d2[=le1]", "\u559d", "\u5e0c", "\u65e5[=ri1]", "\u601d[=si1]", "\u4e8e[=yu1]",
            "\u8036[=ye1]", "\u6b27[=ou1]", "\u4ea8[=eng1]"}};
    public static final char[][] ZHUYIN_ROWS = new char[][]{ZHUYIN_ROW_1, ZHUYIN_ROW_2, ZHUYIN_ROW_3, ZHUYIN_ROW_4, CJK_MODE_CHARS};

    public static final char[] NUMPAD_ROW1 = {'1', '2', '3'};

    public static final char[] NUMPAD_ROW2 = {'4', '5', '6'};

    public static final char[] NUMPAD_ROW3 = {'7', '8', '9'};

    public static final char[] NUMPAD_ROW4 = {'*', '0', '#'};

    public static final char[] NUMPAD_ROW4_COMMA = {'，', '0', '。'};

    public static final char[] PHONE_DTMF_KEYS = {'*', '0', '#', ';'};

    public static final char[] PHONE_PUNCT_KEYS = {'，', '。', '？'};

    public static final char[] NUMPAD_ROW4_LINK = {'-', '0', '.'};

    public static final char[] PHONE_KEYS_14 = {'1', '4'};

    public static final char[] PHONE_KEYS_25 = {'2', '5'};

    public static final char[] PHONE_KEYS_36 = {'3', '6'};

    public static final char[] PHONE_SPECIAL_KEYS = {'。', '\u0001', '，'};

    public static final char[][] PHONE_ROWS = {
        PHONE_KEYS_14, PHONE_KEYS_25, PHONE_KEYS_36, PHONE_SPECIAL_KEYS, CJK_MODE_CHARS
    };

    public static final String[] END_SEPARATOR_LABELS = {"\u7ed3\u675f\u7b26", "\u5206\u9694\u7b26"};

    public static final char[][] NUMPAD_ROWS = {
        NUMPAD_ROW1, NUMPAD_ROW2, NUMPAD_ROW3, NUMPAD_ROW4, CJK_MODE_CHARS
    };
    public static final char[][] NUMPAD_ROWS_STAR = {
        NUMPAD_ROW1, NUMPAD_ROW2, NUMPAD_ROW3, PHONE_DTMF_KEYS, CJK_MODE_CHARS
    };
    public static final char[][] NUMPAD_ROWS_DASH = {
        NUMPAD_ROW1, NUMPAD_ROW2, NUMPAD_ROW3, NUMPAD_ROW4_LINK, CJK_MODE_CHARS
    };
    public static final char[][] NUMPAD_ROWS_COMMA = {
        NUMPAD_ROW1, NUMPAD_ROW2, NUMPAD_ROW3, NUMPAD_ROW4_COMMA, CJK_MODE_CHARS
    };
    public static final char[][] NUMPAD_ROWS_QUESTION = {
        NUMPAD_ROW1, NUMPAD_ROW2, NUMPAD_ROW3, PHONE_PUNCT_KEYS, CJK_MODE_CHARS
    };

    public static final char[] PUNCT_ASCII_1 = {',', '`', '.', '?', '!', ':', ';', '_', '\u2026', '@'};
    public static final char[] PUNCT_ASCII_2 = {'"', '\'', '(', ')', '{', '}', '<', '>', '[', ']'};
    public static final char[] SYMBOLS_ASCII = {'*', '#', '%', '+', '-', '=', '/', '\\', '~', '&'};
    public static final char[] SYMBOLS_MISC = {'\t', '|', '$', '^', '\u00A9', '\u00AE', '\u20AC', '\u00A4', '\u2122', ' '};
    public static final char[] PUNCT_CJK_1 = {'，', '、', '。', '？', '！', '：', '；', '_', '\u2026', '\uFF20'};
    public static final char[] PUNCT_CJK_2 = {'\u201C', '\u201D', '\u2018', '\u2019', '（', '）', '\uFF5B', '\uFF5D', '《', '》'};
    public static final char[] SYMBOLS_CJK = {'＊', '＃', '％', '＋', '－', '×', '÷', '＝', '～', '＆'};
    public static final char[] SYMBOLS_CJK_2 = {'\t', '\u2014', '／', '￥', '\u00A9', '\u00AE', '\u20AC', '\u00A4', '\u2122', '　'};
    public static final char[][] PUNCT_ROWS_CJK = {
        PUNCT_CJK_1, PUNCT_CJK_2, SYMBOLS_CJK, SYMBOLS_CJK_2, CJK_MODE_CHARS
    };
    public static final char[][] PUNCT_ROWS_ASCII = {
        PUNCT_ASCII_1, PUNCT_ASCII_2, SYMBOLS_ASCII, SYMBOLS_MISC, CJK_MODE_CHARS
    };

    public static final char[] NAV_KEYS_UP = {'B', '\u005E', 'D'};

    public static final char[] NAV_KEYS_MID = {'\u003C', '\u002B', '\u003E'};

    public static final char[] NAV_KEYS_DOWN = {'H', 'V', 'M'};

    public static final String[] NAV_LABELS_TOP = {"\u8fd4\u56de", "\u884c\u9996", "\u5220\u9664"};

    public static final String[] NAV_LABELS_MIDDLE = {"\u524d\u79fb", "\u64ad\u62a5", "\u540e\u79fb"};

    public static final String[] NAV_LABELS_BOTTOM = {"\u684c\u9762", "\u884c\u5c3e", "\u5e2e\u52a9"};

    public static final String[] MODE_LABELS = {"\u6570", "\u4e2d", "\u82f1", "\u6807", "\u7f16", "\u8bed"};

    public static final char[][] NAV_ROWS = {NAV_KEYS_UP, NAV_KEYS_MID, NAV_KEYS_DOWN, CJK_MODE_CHARS};

    public static final String[][] NAV_LABEL_ROWS = {NAV_LABELS_TOP, NAV_LABELS_MIDDLE, NAV_LABELS_BOTTOM, MODE_LABELS};

    public static final char[] EDIT_KEYS_1 = {'\u1B01', '\u1B06', '\u1B04', '\u1B07'};

    public static final char[] EDIT_KEYS_2 = {'\u1B08', '\u1B02', '\u1B09', '\u1B03'};

    public static final char[] EDIT_KEYS_3 = {'\u1B00', '\u1B10', '\u1B05', '\u1B11'};

    public static final char[] EDIT_KEYS_4 = {'\u1B12', '\u1B13', '\u1B14', '\u1B15'};

    public static final String[] EDIT_LABELS_1 = {"\u5f00\u5934", "\u590d\u5236", "\u4e0a\u79fb", "\u7c98\u8d34"};

    public static final String[] EDIT_LABELS_2 = {"\u672b\u5c3e", "\u5de6\u79fb", "\u9009\u62e9", "\u53f3\u79fb"};

    public static final String[] EDIT_LABELS_3 = {"\u5220\u9664", "\u5168\u9009", "\u4e0b\u79fb", "\u526a\u5207"};

    public static final String[] EDIT_LABELS_4 = {"\u5b57\u6570", "\u67e5\u627e", "\u66ff\u6362", "\u64a4\u9500"};

    public static final char[][] EDIT_ROWS = {EDIT_KEYS_1, EDIT_KEYS_2, EDIT_KEYS_3, EDIT_KEYS_4, CJK_MODE_CHARS};

    public static final String[][] EDIT_LABEL_ROWS = {EDIT_LABELS_1, EDIT_LABELS_2, EDIT_LABELS_3, EDIT_LABELS_4, MODE_LABELS};

    public static Rect keyboardRect = null;

    public static AlphaKey cachedKey = null;
}
