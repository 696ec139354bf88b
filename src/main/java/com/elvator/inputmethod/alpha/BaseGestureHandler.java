/*
 * Base class for the gesture-driven input modes of an on-screen keyboard. It turns touches into
 * editor actions through several paths. Touch points go into static lists that every mode shares:
 * recordTouchDown starts a touch, and recordTouch and handlePointerEvent add to it.
 * onDrawTouchDown and onSwipeMove then decide whether the touch is a gesture or a horizontal
 * cursor drag. dispatchGestureCode and handleLongPress classify the collected points into codes
 * and run editor actions. The directional methods map a swipe's angle and length onto keypad
 * characters using radii that computeKeySizes must set first. buildKeyboardLayout builds the
 * TouchAreaMap of keys. A MessageHandler runs the long-press panel and key-repeat timers, and
 * static fields hold the text selection and voice-input state across all modes.
 */
package com.elvator.inputmethod.alpha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.TouchPoint;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.EmotionView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.InputServiceForApp;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.PhoneKeyController;
import com.elvator.inputmethod.ShortcutMenuController;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.UndoHistory;
import com.elvator.inputmethod.activities.ClipboardPopup;
import com.elvator.inputmethod.ScrollableListPanel.ItemListener;
import com.elvator.inputmethod.session.CandidateCodec;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.stats.StatsTracker;
import com.elvator.inputmethod.tv.R;
import com.elvator.phoneapp.PhoneService;
import com.sohu.inputmethod.shotdict.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the title, layout type and touch listener. They inherit the touch recording,
 * gesture dispatch, layout building and the shared editing actions that speak their result through
 * Speaker.
 */
@SuppressLint("NewApi")
public abstract class BaseGestureHandler {
    /** Collected touch points for the current gesture (first pointer). */
    protected static List<TouchPoint> downPoints = new ArrayList<TouchPoint>();
    /** Collected touch points for the second pointer (if any). */
    protected static List<TouchPoint> extraPoints = new ArrayList<TouchPoint>();

    /**
     * Timestamps from System.currentTimeMillis(), set by recordTouchDown and recordTouch.
     * onSwipeMove compares them to require 300 ms of touch before a drag counts.
     */
    protected static long lastTime, downTime;
    /**
     * Position of the first pointer, at the last recorded event and at touch down.
     */
    protected static float lastX, lastY, downX, downY;
    protected static boolean swipeEnabled;

    protected SoftKeyboard keyboard = null;
    protected InputController controller = null;
    protected Context context;

    protected boolean gestureActive = false;

    /**
     * Radii derived from the screen in computeKeySizes. They stay zero until it runs, so every
     * touch would map to the outer cases of the directional methods.
     */
    private static int unitSize;
    private static int smallRadius, mediumRadius, largeRadius;
    /**
     * Squares of the three radii, so the direction methods compare squared distances without
     * taking a root.
     */
    private static int innerRadiusSq, midRadiusSq, outerRadiusSq;
    /**
     * 256 means no drag step has been recorded yet. onSwipeMove takes the first bucket as a
     * baseline while it is 256, and dispatchGestureCode refuses to classify the touch once it is
     * anything else.
     */
    protected int lastDirection = 256;
    /**
     * Radius halfway between the small and medium radii. strictDirectionKey uses it to keep short
     * horizontal swipes on '5'.
     */
    private static int centerRadius, centerRadiusSq;

    /** Touch areas of the current key layout. */
    public TouchAreaMap keyAreas = null;
    /** True when candidate selection mode is active. */
    protected boolean candidateSelectMode = false;

    /**
     * Sine thresholds that split each quadrant into sectors. Below about 0.383 a swipe counts as
     * horizontal, above about 0.924 as vertical, and in between as diagonal.
     */
    private final double sinSmallAngle = Math.sin(0.39269908169872414);   // PI/8 (22.5 deg)
    private final double sinLargeAngle = Math.sin(1.1780972450961724);    // 3*PI/8 (67.5 deg)

    /** Set when the panel or a long-press action has taken this touch; its moves and lift are then ignored. */
    protected boolean touchConsumed = false;

    /**
     * Maps a raw resource id to the id that SoundPool.load returned. playPrompt and
     * playInputEffect look up their sounds here, so initSound must run before either of them.
     */
    private static Map<Integer, Integer> soundIds;
    public static SoundPool soundPool;

    /**
     * Panel items report their id here with the handler as obj, and obj is cast back to
     * BaseGestureHandler before handleAction runs.
     */
    public ItemListener gestureListener = new ItemListener() {
        @Override
        public void onItemSelected(Object obj, int id) {
            handleAction((BaseGestureHandler) obj, id);
        }
    };

    protected BaseGestureHandler(Context context, SoftKeyboard keyboard, InputController controller) {
        this.context = context;
        this.keyboard = keyboard;
        this.controller = controller;
        // Each instance owns its MessageHandler, and the handler keeps a back reference to reach
        // the keyboard, the context and touchConsumed.
        this.messageHandler = new MessageHandler(this);
    }

    /**
     * Matches the row array by reference against the two punctuation and two symbol tables. It
     * returns a key that carries the paired table's character at the same index together with the
     * row's own character, or null for any other row. SYMBOLS_CJK_2 is paired with SYMBOLS_MISC
     * rather than an ASCII table.
     */
    private AlphaKey keyOf(char[] keyChars, int index, RectF rect) {
        AlphaKey alphaKey = null;

        if (SpecialKeyboardMode.PUNCT_CJK_1 == keyChars) {
            alphaKey = new AlphaKey(rect, SpecialKeyboardMode.PUNCT_ASCII_1[index], SpecialKeyboardMode.PUNCT_CJK_1[index]);
        } else if (SpecialKeyboardMode.PUNCT_CJK_2 == keyChars) {
            alphaKey = new AlphaKey(rect, SpecialKeyboardMode.PUNCT_ASCII_2[index], SpecialKeyboardMode.PUNCT_CJK_2[index]);
        } else if (SpecialKeyboardMode.SYMBOLS_CJK == keyChars) {
            alphaKey = new AlphaKey(rect, SpecialKeyboardMode.SYMBOLS_ASCII[index], SpecialKeyboardMode.SYMBOLS_CJK[index]);
        } else if (SpecialKeyboardMode.SYMBOLS_CJK_2 == keyChars) {
            alphaKey = new AlphaKey(rect, SpecialKeyboardMode.SYMBOLS_MISC[index], SpecialKeyboardMode.SYMBOLS_CJK_2[index]);
        }

        return alphaKey;
    }

    @SuppressLint("UseSparseArrays")
    public static void initSound(Context context) {
        // Runs once per process. Later calls keep the existing pool, so the two sounds are loaded
        // only once.
        if (soundPool == null) {
            // Max number of sound streams
            int nStreams = 4;
            // Up to four sounds can play at the same time on the music stream.
            soundPool = new SoundPool(nStreams, AudioManager.STREAM_MUSIC, 100);
            soundIds = new HashMap<Integer, Integer>();
            soundIds.put(R.raw.speak_prompt, soundPool.load(context, R.raw.speak_prompt, 1));
            soundIds.put(R.raw.input_effect, soundPool.load(context, R.raw.input_effect, 1));
        }
    }

    /** Start voice (speech) input mode. */
    private void showVoiceInput(final BaseGestureHandler gesture) {
        // voiceInputIdle blocks a second start until resetVoiceInputFlag sets it back after 60
        // seconds, or until other code resets it.
        if (voiceInputIdle) {
            InputServiceForApp.setForegroundMode(context, true);
            voiceInputIdle = false;
            voiceInputStartTime = System.currentTimeMillis();
            Speaker.getInstance().stop();
            final InputController controller = InputController.getInstance();
            if (null != controller) {
                controller.clearSpeechBuffer();
                // The controller calls back into this handler with the recognized text.
                controller.setInputCallback(gesture);
                controller.showMscView();
                controller.startRecognizer();
                // On the first use, a spoken hint plays first. The prompt sound and the
                // speech-handler message are then sent from the speech completion callback, so
                // recognition starts only after the hint ends.
                if (SettingManager.getInstance(context).isFirstTimeToUseVoiceInput()) {
                    SettingManager.getInstance(context).setIsFirstTimeToUseVoiceInput(false);
                    String hintText = CommonUtils.isKeyMode()
                            ? "语音输入界面，按确定键结束说话，按井号键重新开始说话。请听到提示音后开始讲话[p1000]"
                            : "语音输入界面，点击上半屏结束说话，点击下半屏重新开始说话。请听到提示音后开始讲话[p1000]";
                    Speaker.getInstance().speak(hintText, new Runnable() {
                        @Override
                        public void run() {
                            BaseGestureHandler.playPrompt();
                            controller.speechHandler.obtainMessage().sendToTarget();
                        }
                    });
                } else {
                    BaseGestureHandler.playPrompt();
                    controller.speechHandler.obtainMessage().sendToTarget();
                }
            }
            // Any selection in progress is collapsed before speech input begins.
            clearSelectionState();
        }
    }

    /**
     * Pairs each of the four ZHUYIN_ROW_n rows with the matching row of ZHUYIN_KEY_NAMES,
     * matched by reference. Returns null for any other row.
     */
    private AlphaKey keyOfZhuyin(char[] keyChars, int index, RectF rect) {
        AlphaKey alphaKey = null;
        if (keyChars == SpecialKeyboardMode.ZHUYIN_ROW_1) {
            alphaKey = new AlphaKey(rect, keyChars[index], SpecialKeyboardMode.ZHUYIN_KEY_NAMES[0][index]);
        } else if (keyChars == SpecialKeyboardMode.ZHUYIN_ROW_2) {
            alphaKey = new AlphaKey(rect, keyChars[index], SpecialKeyboardMode.ZHUYIN_KEY_NAMES[1][index]);
        } else if (keyChars == SpecialKeyboardMode.ZHUYIN_ROW_3) {
            alphaKey = new AlphaKey(rect, keyChars[index], SpecialKeyboardMode.ZHUYIN_KEY_NAMES[2][index]);
        } else if (keyChars == SpecialKeyboardMode.ZHUYIN_ROW_4) {
            alphaKey = new AlphaKey(rect, keyChars[index], SpecialKeyboardMode.ZHUYIN_KEY_NAMES[3][index]);
        }

        return alphaKey;
    }

    /** Get all text currently in the input field. */
    private static String getInputText(SoftKeyboard keyboard) {
        // ExtractedText.text is used without a null check, so only a null ExtractedText maps to
        // the empty string.
        ExtractedText et = keyboard.getCurrentInputConnection().getExtractedText(
                new ExtractedTextRequest(), 0);
        return et != null ? et.text.toString() : "";
    }

    /**
     * With a 720x1280 screen and screenDim 3, unitSize is min(480, 720)/3 = 160. The radii are
     * then 106, 266 and 426, and centerRadius is 186, all with integer division. Screens wider
     * than 480 px do not enlarge the zones.
     */
    public static void computeKeySizes(int screenDim) {
        unitSize = Math.min(480, Math.min(Speaker.getInstance().getWidth(), Speaker.getInstance().getHeight())) / screenDim;
        smallRadius = unitSize * 2 / 3;
        innerRadiusSq = smallRadius * smallRadius;
        mediumRadius = unitSize * 5 / 3;
        midRadiusSq = mediumRadius * mediumRadius;
        largeRadius = unitSize * 8 / 3;
        outerRadiusSq = largeRadius * largeRadius;
        centerRadius = (smallRadius + mediumRadius) / 2;
        centerRadiusSq = centerRadius * centerRadius;
    }

    /** Speak the editable text, or the selected text while a selection is active. */
    public static void speakTextOrSelection(SoftKeyboard keyboard) {
        // With no input connection nothing is spoken. A selectionStart of -1 means no selection,
        // so the whole field is read instead of the selected text.
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic == null) {
            return;
        } else if (selectionStart == -1) {
            ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (et != null) {
                speakText(et.text.toString(), false);
            }
        } else {
            CharSequence selected = ic.getSelectedText(0);
            if (selected != null) {
                speakText(selected.toString(), true);
            }
        }
    }

    /** Speak text content with character count. */
    private static void speakText(String text, boolean isSelection) {
        // The spoken string carries a markup tag, the text converted by
        // CandidateCodec.toSpeakable, and a count of characters taken from the original text's
        // length.
        if (text.length() > 0) {
            String countSuffix = "," + text.length() + "个字符";
            if (isSelection) {
                Speaker.getInstance().speak("已选中：[n1]"
                        + CandidateCodec.toSpeakable(text) + countSuffix);
            } else {
                Speaker.getInstance().speak("[n1]" + CandidateCodec.toSpeakable(text) + countSuffix);
            }
        } else {
            // An empty field falls back to the text still held in ComposeBuffer. When that is null
            // too, a fixed message is spoken.
            String lastInput = ComposeBuffer.instance.getText();
            if (lastInput != null) {
                String countSuffix = "," + lastInput.length() + "个字符";
                Speaker.getInstance().speak("[n1]" + CandidateCodec.toSpeakable(lastInput) + countSuffix);
            } else {
                Speaker.getInstance().speak("未输入内容");
            }
        }
    }

    /**
     * With resetFlag, the editor selection collapses to a cursor at selectionStart. With false,
     * only the static state is reset, and the editor keeps whatever the last action left, as after
     * deleteAll.
     */
    public static void clearSelection(boolean resetFlag) {
        if (resetFlag) {
            InputConnection ic = InputSettings.getInstance().getKeyboard().getCurrentInputConnection();
            if (selectionStart != -1 && ic != null) {
                ic.setSelection(selectionStart, selectionStart);
            }
        }
        /* Reset selection mode */
        selectionStart = -1;
    }

    public static boolean modeSwitchedByKey = false;

    public static void playPrompt() {
        Integer soundId = soundIds.get(R.raw.speak_prompt);
        if (soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * -1 in selectionStart means no selection is active. selectionEnd is only read by
     * extendSelection.
     */
    public static int selectionStart = -1;
    public static int selectionEnd = -1;
    /**
     * Wall-clock start of the last voice input; 0 means none has started, and resetVoiceInputFlag
     * then does nothing.
     */
    public static long voiceInputStartTime = 0;
    public static boolean voiceInputIdle = true;

    public static void clearSelectionState() {
        clearSelection(true);
    }

    /** Apply the selection range between selectionStart and selectionEnd. */
    public static void extendSelection() {
        // The selection always runs from the lower to the higher offset. With the cursor at 5,
        // toggleSelection sets start and end to 5, giving setSelection(4, 5). toggleSelectionMode
        // sets end to 4, which also gives (4, 5). Either way the character before the cursor is
        // selected. At offset 0 both give (0, 0).
        InputConnection ic = InputSettings.getInstance().getKeyboard().getCurrentInputConnection();
        ic.setSelection(selectionEnd < selectionStart ? selectionEnd : Math.max(0, selectionStart - 1),
                selectionEnd < selectionStart ? selectionStart : selectionEnd);
    }

    /** Play the input sound effect. */
    public static void playInputEffect() {
        // When the phone service is bound, it plays the effect and the local pool is skipped. A
        // RemoteException falls through to the local sound.
        PhoneService ps = Speaker.getInstance().getPhoneService();
        if (null != ps) {
            try {
                ps.playSoundEffect(33, 0.3F, 1.0F, false);
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The local fallback plays at 30% volume on both channels, without looping and at normal
        // rate.
        Integer soundId = soundIds.get(R.raw.input_effect);
        if (soundId != null) {
            soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1f);
        }
    }

    /** Reset speech input cooldown if enough time has passed. */
    public static void resetVoiceInputFlag() {
        if (voiceInputStartTime == 0) {
            return;
        }
        // Voice input is unlocked 60 000 ms after it started, measured on the wall clock.
        if (System.currentTimeMillis() - voiceInputStartTime > 60000) {
            BaseGestureHandler.voiceInputIdle = true;
        }
    }

    /** Map a swipe from a start point to an end point onto a keypad character. */
    public char directionKey(float startX, float startY, float endX, float endY) {
        // The nine keypad digits plus '0', '=', '#' and '*' are laid out as rings around the start
        // point. Inside the small radius the result is '5'. Up to the medium radius the eight
        // neighbours are chosen by sector. Further out, only the vertical and horizontal sectors
        // map to '0', '=', '#' and '*', and diagonals return '\b'. A zero-length swipe makes
        // sinAngle NaN, but the inner-radius test returns '5' before it is read.
        float dx = Math.abs(endX - startX), dy = Math.abs(endY - startY);
        // With unit 160, a straight 200 px drop gives distSq 40000 and sinAngle 1, so '8'. A 300
        // px drop gives 90000, past midRadiusSq 70756, so '0'. A 150/150 diagonal gives 45000 and
        // sinAngle 0.707, so '9'.
        float distSq = dx * dx + dy * dy;
        float sinAngle = dy / (float) Math.sqrt(distSq);
        if (distSq < innerRadiusSq) {
            return '5';
        } else if (endY > startY) {
            if (endX > startX) { // down-right
                if (sinAngle > sinLargeAngle) {
                    return distSq < midRadiusSq ? '8' : '0';
                } else if (sinAngle > sinSmallAngle) {
                    if (distSq < midRadiusSq) {
                        return '9';
                    }
                } else if (distSq < midRadiusSq) {
                    return '6';
                } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                    return '#';
                }
            } else { // down-left
                if (sinAngle > sinLargeAngle) {
                    return distSq < midRadiusSq ? '8' : '0';
                } else if (sinAngle > sinSmallAngle) {
                    if (distSq < midRadiusSq) {
                        return '7';
                    }
                } else {
                    if (distSq < midRadiusSq) {
                        return '4';
                    } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                        return '*';
                    }
                }
            }
        } else if (endX > startX) { // up-right
            if (sinAngle > sinLargeAngle) {
                return distSq < midRadiusSq ? '2' : '=';
            } else if (sinAngle > sinSmallAngle) {
                if (distSq < midRadiusSq) {
                    return '3';
                }
            } else if (distSq < midRadiusSq) {
                return '6';
            } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                return '#';
            }
        } else { // up-left
            if (sinAngle > sinLargeAngle) {
                return distSq < midRadiusSq ? '2' : '=';
            } else if (sinAngle > sinSmallAngle) {
                if (distSq < midRadiusSq) {
                    return '1';
                }
            } else {
                if (distSq < midRadiusSq) {
                    return '4';
                } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                    return '*';
                }
            }
        }
        // Reached by long diagonal swipes and by horizontal swipes beyond the outer radius.
        return '\b';
    }

    /** Get the character from the swipe gesture (directional swipe to select from key layers). */
    protected char keyFromSwipe(String[] layerChars, char quadrant, float startX, float startY, float endX, float endY) {
        // The swipe is measured from the centre of the key chosen by quadrant, not from the
        // touch-down point.
        float centerX = keyCenterX(startX, startY, quadrant);
        float centerY = keyCenterY(startX, startY, quadrant);
        // The pixels per step of sideways travel grow by 20 for each unit of
        // alphaSelectionDistance. Non-centre keys get 10 px more.
        int threshold = InputSettings.getInstance().alphaSelectionDistance * 20;
        if (quadrant != '5') {
            threshold += 10; // Extra margin for non-center keys
        }
        // The difference is cast to int and then divided, so the step truncates toward zero. With
        // threshold 50, a move of -60 px gives -1, and a move of +49 px still gives 0.
        int layerOffset = (int) (endX - centerX) / threshold;
        // Only '1' to '9' index layerChars, at quadrant - '1'. Any other quadrant, including '0',
        // '#' and '*', yields '\b'.
        if (quadrant < '1' || quadrant > '9') {
            return '\b';
        } else if (quadrant != '5') {
            // The end point must stay within 100 px of the key centre vertically, or within 80 px
            // for '5'. Otherwise the result is '\b'.
            if (Math.abs(centerY - endY) < 100.0F) {
                String layer = layerChars[quadrant - '1'];
                // Step 0 picks index 1, the middle character, and steps wrap around the layer. For
                // "abc", step -1 gives (30 + 0) % 3 = 0, 'a', and step 3 gives (30 + 4) % 3 = 1,
                // 'b'. Adding len*10 keeps the dividend positive for any step down to -(10*len +
                // 1).
                return layer.charAt((layer.length() * 10 + (layerOffset + 1)) % layer.length());
            }
        } else if (Math.abs(centerY - endY) < 80.0F) {
            // For the centre key the step is clamped to -1, 0 or +1, so only the first, middle and
            // last characters can be reached.
            if (layerOffset != 0) {
                layerOffset /= Math.abs(layerOffset);
            }
            String layer = layerChars[quadrant - '1'];
            return layer.charAt((layer.length() * 10 + (layerOffset + 1)) % layer.length());
        }
        return '\b';
    }

    /**
     * Returns the X of the centre of the zone that quadrant names, relative to the start point. It
     * pairs with keyCenterY and uses the same radii as the direction methods.
     */
    float keyCenterX(float startX, float startY, char quadrant) {
        if (quadrant == '#') {
            // '#' and '*' sit halfway between the medium and large radii. With unit 160 that is
            // (266 + 426)/2 = 346 px to the side.
            return startX + (mediumRadius + largeRadius) / 2;
        } else if (quadrant == '*') {
            return startX - (mediumRadius + largeRadius) / 2;
        } else if (quadrant == '9' || quadrant == '3') {
            // Diagonal keys sit at the mid-ring distance along 45 degrees. 0.3535 is half of cos
            // 45, so with unit 160 the offset is 372 * 0.3535, about 131 px on each axis, against
            // 186 px for the straight neighbours.
            return startX + (mediumRadius + smallRadius) * 0.3535F;
        } else if (quadrant == '1' || quadrant == '7') {
            return startX - (mediumRadius + smallRadius) * 0.3535F;
        } else if (quadrant == '6') {
            return startX + (mediumRadius + smallRadius) / 2;
        } else if (quadrant == '4') {
            return startX - (mediumRadius + smallRadius) / 2;
        }
        return startX;
    }

    /** Build the key layout for a given mode (returns a TouchAreaMap). */
    public TouchAreaMap buildKeyboardLayout(int mode) {
        // Resets candidateSelectMode as a side effect. It also rewrites the static
        // CommonUtils.gestureAreaBottom, SpecialKeyboardMode.cachedKey and, for the navigation
        // rows, SpecialKeyboardMode.keyboardRect, so the last layout built sets them for every
        // mode.
        TouchAreaMap area = new TouchAreaMap();
        char[][] rows = SpecialKeyboardMode.ROW_SETS;
        // Candidate selection applies only when the mode supports it and the stored
        // CandidateSelectMode setting is not 2. It swaps the arrow keys for a delete key and an
        // extra key '\026' at the front of the top row.
        candidateSelectMode = isSelectModeActive() && Speaker.getInstance().getInt("CandidateSelectMode", 2) != 2;
        boolean showDelete = candidateSelectMode || Speaker.getInstance().getBoolean("DrawDelete", false);
        boolean showArrows = candidateSelectMode ? false : Speaker.getInstance().getBoolean("DrawLeftRight", true);
        boolean showSpace = Speaker.getInstance().getBoolean("DrawSpace", true);
        boolean showEnter = Speaker.getInstance().getBoolean("DrawEnter", true);
        boolean showEmoticon = Speaker.getInstance().getBoolean("DrawEmotion", true);
        boolean showAsciiSpace;
        boolean showExtraRow = true;
        boolean showFullInfo = false;
        String[] numberedRows = null;
        if (mode == 27) {
            rows = SpecialKeyboardMode.ZHUYIN_ROWS;
            showAsciiSpace = false;
        } else if (mode == 17) {
            rows = SpecialKeyboardMode.PUNCT_ROWS_CJK;
            showSpace = false;
            showAsciiSpace = false;
        } else if (mode == 31) {
            rows = SpecialKeyboardMode.EDIT_ROWS;
            showAsciiSpace = showSpace;
            showExtraRow = false;
        } else if (mode == 18) {
            rows = SpecialKeyboardMode.NAV_ROWS;
            showAsciiSpace = showSpace;
            showExtraRow = false;
        } else if (mode == 22) {
            rows = SpecialKeyboardMode.NUMPAD_ROWS_COMMA;
            showAsciiSpace = false;
        } else if (mode == 19) {
            rows = SpecialKeyboardMode.PHONE_ROWS;
            showAsciiSpace = false;
        } else if (mode == 14) {
            rows = SpecialKeyboardMode.ROW_SETS_ENGLISH;
            if (this == controller.chineseMode) {
                showAsciiSpace = false;
            } else {
                showAsciiSpace = showSpace;
                showSpace = false;
            }
        } else if (mode == 28) {
            rows = SpecialKeyboardMode.ROW_SETS_ALT;
            showAsciiSpace = false;
        } else if (mode == 15) {
            rows = SpecialKeyboardMode.NUMPAD_ROWS_DASH;
            showAsciiSpace = showSpace;
            showSpace = false;
        } else if (mode == 16) {
            rows = SpecialKeyboardMode.NUMPAD_ROWS;
            showSpace = false;
            showAsciiSpace = false;
        } else if (mode == 29) {
            rows = SpecialKeyboardMode.NUMPAD_ROWS_STAR;
            showSpace = false;
            showAsciiSpace = false;
        } else if (mode == 25) {
            rows = SpecialKeyboardMode.NUMPAD_ROWS_QUESTION;
            numberedRows = new String[]{
                "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
            };
            showAsciiSpace = false;
        } else {
            rows = SpecialKeyboardMode.ROW_SETS;
            showAsciiSpace = showSpace;
            showSpace = false;
            showFullInfo = true;
        }

        // The emotion key is offered only when the current app's package matches one of the two
        // names checked exactly here.
        String packageName = InputSettings.getInstance().getPackageName();
        boolean isQQ = packageName != null && packageName.equals("com.tencent.mobileqq");
        boolean isWeChat = packageName != null && packageName.equals("com.tencent.mm");
        boolean hasEmoticon = isQQ | isWeChat;
        char[] extraKeyRow = null;
        ArrayList<Character> extraKeys = new ArrayList<Character>();
        // The extra row is built in a fixed left-to-right order: '\026', '\023', Enter as '\b',
        // the two space variants, then the emotion key, delete '\020', and '\024'. The emotion key
        // sits before delete in candidate mode and after it otherwise. MessageHandler repeats
        // '\020', '\023' and '\024' on long press.
        if (showExtraRow) {
            if (candidateSelectMode) {
                extraKeys.add(Character.valueOf('\026'));
            }
            if (showArrows) {
                extraKeys.add(Character.valueOf('\023'));
            }
            if (showEnter) {
                extraKeys.add(Character.valueOf('\b'));
            }
            if (showSpace) {
                extraKeys.add(Character.valueOf('\u3000'));
            }
            if (showAsciiSpace) {
                extraKeys.add(Character.valueOf(' '));
            }
            if (candidateSelectMode && hasEmoticon && showEmoticon) {
                extraKeys.add(Character.valueOf('\025'));
            }
            if (showDelete) {
                extraKeys.add(Character.valueOf('\020'));
            }
            if (!candidateSelectMode && hasEmoticon && showEmoticon) {
                extraKeys.add(Character.valueOf('\025'));
            }
            if (showArrows) {
                extraKeys.add(Character.valueOf('\024'));
            }
        }
        // The extra row is prepended as row 0, so every table row moves down one. After this, rows
        // is a new array and is no longer identical to any SpecialKeyboardMode table.
        if (extraKeys.size() > 0) {
            char[][] newRows = new char[rows.length + 1][];
            extraKeyRow = new char[extraKeys.size()];
            newRows[0] = extraKeyRow;
            for (int i = 0; i < extraKeys.size(); i++) {
                newRows[0][i] = extraKeys.get(i).charValue();
            }
            for (int j = 1; j < newRows.length; j++) {
                newRows[j] = rows[j - 1];
            }
            rows = newRows;
        }
        int screenW = Speaker.getInstance().getWidth();
        int screenH = Speaker.getInstance().getHeight();
        SpecialKeyboardMode.cachedKey = null;
        // On a 720x1280 screen, baseRowH and navRowH are both 128, and a five-row layout with
        // three columns gives colW = 716/3 = 238. Screens at most 320 px high use a fixed 60 px
        // navigation row.
        int baseRowH = screenH / 10;
        int navRowH = Math.max(baseRowH, 120);
        if (screenH <= 320) {
            navRowH = 60;
        }
        int maxRowLen = rows[0].length;
        for (int i = 1; i < rows.length; i++) {
            maxRowLen = Math.max(maxRowLen, rows[i].length);
        }
        int colW = (screenW - 4) / maxRowLen;
        // Rows shrink only when they would not fit. With twelve rows on a 1280 px screen, 12*128 +
        // 10 = 1546, so baseRowH becomes 1270/12 = 105.
        if (rows.length * baseRowH + 10 > screenH) {
            baseRowH = (screenH - 10) / rows.length;
        }
        int rowH = baseRowH * 4 > screenH / 2 ? screenH / 8 : baseRowH;
        int marginTop = screenH;
        int keyboardH;
        // The navigation layout leaves one rowH at the bottom. Its upper rows use navRowH, and its
        // last row is rowH tall. With five rows of 128 px, keyboardTop is 1152 - 512 - 5 = 635,
        // the same as the 1280 - 640 - 5 of the normal layout.
        if (mode == 18) {
            marginTop = screenH - rowH;
            keyboardH = (rows.length - 1) * navRowH;
        } else {
            keyboardH = rows.length * rowH;
        }
        int keyboardTop = marginTop - keyboardH - 5;
        Paint kbPaint = new Paint();
        kbPaint.setAntiAlias(true);
        kbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        kbPaint.setStrokeWidth(3);
        kbPaint.setTextSize(Speaker.getInstance().getHeight() == 320 ? 48 : 72);
        Paint keyPaint = new Paint();
        keyPaint.setAntiAlias(true);
        keyPaint.setTextSize(24);
        keyPaint.setStrokeWidth(1);
        // Text heights from the two paints' font metrics: annotationH for the large annotation
        // text and labelH for the small label line.
        int annotationH = (int) (kbPaint.descent() - kbPaint.ascent());
        int labelH = (int) (keyPaint.descent() - keyPaint.ascent());
        // gestureAreaBottom is the upper edge of the annotation strip just above the keyboard, and
        // touches below it are not taken as gestures. The paste area spans the full width over
        // that strip plus one label line above it.
        CommonUtils.gestureAreaBottom = keyboardTop - 5 - annotationH;
        area.setPasteArea(0, keyboardTop - 5 - annotationH - labelH,
                screenW, keyboardTop - 5, ClipboardUtil.getClipboardText(context));
        area.onModeChanged(rowH);
        area.onSelectionChanged(colW);
        area.onIndexChanged(navRowH);
        // The gesture checks read keyAreas.getKeyboardTop() back as a Y limit for touches.
        area.setKeyboardTop(keyboardTop);
        for (int row = 0; row < rows.length; row++) {
            int keyW;
            int colOffset;
            // Rows longer than CJK_MODE_COUNT, other than the extra row, share colW and are
            // centred. The two phone rows use their own slot widths, and every other row divides
            // the full width evenly.
            if (rows[row].length > SpecialKeyboardMode.CJK_MODE_COUNT && rows[row] != extraKeyRow) {
                colOffset = (screenW - rows[row].length * colW) / 2;
                keyW = colW;
            } else if (SpecialKeyboardMode.PHONE_DTMF_KEYS == rows[row]) {
                colOffset = (screenW - (rows[row].length - 1) * (screenW / (rows[row].length - 1))) / 2;
                keyW = screenW / (rows[row].length - 1);
            } else if (SpecialKeyboardMode.PHONE_SPECIAL_KEYS == rows[row]) {
                colOffset = (screenW - (screenW / 6) * 6) / 2;
                keyW = screenW / 6;
            } else {
                colOffset = (screenW - rows[row].length * (screenW / rows[row].length)) / 2;
                keyW = screenW / rows[row].length;
            }
            for (int col = 0; col < rows[row].length; col++) {
                int keyLeft;
                int keyRight;
                // With a 180 px slot, halfW is 90, so column 2 covers 360-450 and column 3 covers
                // 450-540.
                if (SpecialKeyboardMode.PHONE_DTMF_KEYS == rows[row] && (col == 2 || col == 3)) {
                    // Two half-width keys share the third slot
                    int halfW = keyW / 2;
                    keyLeft = colOffset + (keyW * 2) + halfW * (col - 2);
                    keyRight = keyLeft + halfW;
                } else if (SpecialKeyboardMode.PHONE_SPECIAL_KEYS == rows[row]) {
                    if (col == 1) {
                        keyLeft = colOffset + col * keyW;
                        keyRight = keyLeft + keyW * 4;
                    } else if (col > 1) {
                        keyLeft = colOffset + (col + 3) * keyW;
                        keyRight = keyLeft + keyW;
                    } else {
                        keyLeft = colOffset + col * keyW;
                        keyRight = keyLeft + keyW;
                    }
                } else {
                    keyLeft = colOffset + col * keyW;
                    keyRight = keyLeft + keyW;
                }
                int keyTop;
                int keyBottom;
                if (mode == 18) {
                    keyTop = keyboardTop + row * navRowH;
                    keyBottom = row < rows.length - 1 ? keyTop + navRowH : keyTop + rowH;
                } else {
                    keyTop = keyboardTop + row * rowH;
                    keyBottom = keyTop + rowH;
                }
                // Widens the rectangle from area.getBounds() until it encloses every key placed so
                // far.
                Rect sr = area.getBounds();
                if (keyLeft < sr.left) { sr.left = keyLeft; }
                if (keyRight > sr.right) { sr.right = keyRight; }
                if (keyTop < sr.top) { sr.top = keyTop; }
                if (keyBottom > sr.bottom) { sr.bottom = keyBottom; }
                // The 1 px inset on each side leaves a 2 px gap between neighbouring keys.
                RectF keyRect = new RectF(keyLeft + 1, keyTop + 1, keyRight - 1, keyBottom - 1);
                // These identity checks only match layouts without an extra row. That holds for
                // modes 18 and 31, which turn showExtraRow off.
                if (SpecialKeyboardMode.NAV_ROWS == rows) {
                    if (row == 1 && col == 1) {
                        SpecialKeyboardMode.keyboardRect = new Rect(keyLeft, keyTop, keyRight, keyBottom);
                    }
                    boolean isAccessible = true;
                    // The key ids '1' to '9' come from row*3 + col on the 3x3 grid. With
                    // justShow24568Key, the four corners, which are ids '1', '3', '7' and '9', are
                    // built as not accessible, leaving 2, 4, 5, 6 and 8.
                    if (InputSettings.getInstance().justShow24568Key
                            && ((row == 0 && (col == 0 || col == 2)
                            || (row == 2 && (col == 0 || col == 2))))) {
                        isAccessible = false;
                    }
                    AlphaKey key = new AlphaKey(keyRect, rows[row][col],
                            (char) (row * 3 + col + '1'), SpecialKeyboardMode.NAV_LABEL_ROWS[row][col],
                            isAccessible);
                    area.addArea(key);
                } else if (SpecialKeyboardMode.EDIT_ROWS == rows) {
                    area.addArea(new AlphaKey(keyRect, rows[row][col],
                            (char) (row * 3 + col + '1'), SpecialKeyboardMode.EDIT_LABEL_ROWS[row][col],
                            true));
                } else {
                    // Other rows are resolved in this order: Zhuyin rows, the wide second key of
                    // the special phone row, punctuation and symbol pairs, numbered letter groups,
                    // then a plain key.
                    AlphaKey key = keyOfZhuyin(rows[row], col, keyRect);
                    if (key != null) {
                        area.addArea(key);
                    } else if (SpecialKeyboardMode.PHONE_SPECIAL_KEYS == rows[row] && col == 1) {
                        SpecialKeyboardMode.cachedKey = new AlphaKey(keyRect, rows[row][col]);
                        area.addArea(SpecialKeyboardMode.cachedKey);
                    } else {
                        key = keyOf(rows[row], col, keyRect);
                        if (key != null) {
                            area.addArea(key);
                        } else if (numberedRows != null && rows[row][col] >= '2' && rows[row][col] <= '9') {
                            area.addArea(new AlphaKey(keyRect, rows[row][col],
                                    numberedRows[rows[row][col] - '2'], null));
                        } else {
                            area.addArea(new AlphaKey(keyRect, rows[row][col], showFullInfo));
                        }
                    }
                }
            }
        }
        return area;
    }

    public void deleteAll() {
        // Reads the field first, so an undo state is saved only when there was text to delete.
        String selected = getAllText();
        InputConnection ic = keyboard.getCurrentInputConnection();
        // Select-all followed by deleting the selection's length on both sides of the cursor
        // clears the field. The DEL key events then cover editors that ignore the direct deletion.
        ic.performContextMenuAction(android.R.id.selectAll);
        CharSequence selection = ic.getSelectedText(0);
        if (selection != null) {
            ic.deleteSurroundingText(selection.length(), selection.length());
        }
        /* Also send a DEL key event */
        long when = SystemClock.uptimeMillis();
        final int keyCode = KeyEvent.KEYCODE_DEL;
        ic.sendKeyEvent(
                new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyCode,
                             0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD));
        ic.sendKeyEvent(
                new KeyEvent(SystemClock.uptimeMillis(), when, KeyEvent.ACTION_UP, keyCode,
                             0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD));
        // The 200 ms delay gives the editor time to apply the deletion before UndoHistory records
        // the state.
        if (!TextUtils.isEmpty(selected)) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UndoHistory.getInstance().saveState();
                }
            }, 200);
        }
    }

    /** Record coordinates of the touch event (both pointers). */
    public void recordTouch(MotionEvent event, boolean isUp) {
        // Pointer 0 is recorded on every call. extraPoints receives the second pointer only while
        // two or more are down, timed by the event's own clock.
        lastX = event.getX(0);
        lastY = event.getY(0);
        lastTime = System.currentTimeMillis();
        if (event.getPointerCount() == 1) {
            // When a single pointer lifts after a two-finger touch, its final position is left out
            // of downPoints.
            if (event.getAction() != MotionEvent.ACTION_UP || extraPoints.isEmpty()) {
                downPoints.add(new TouchPoint((int) lastX, (int) lastY, lastTime));
            }
        } else {
            downPoints.add(new TouchPoint((int) lastX, (int) lastY, lastTime));
            if (event.getPointerCount() >= 2) {
                extraPoints.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), event.getEventTime()));
            }
        }
    }

    /** Mark the gesture as active when most of the first points lie above the keyboard. */
    protected void updateDrawState(DrawView view, List<TouchPoint> points) {
        // Only turns gestureActive on and never off. It looks at up to the first 15 points and
        // counts those above both the keyboard top and gestureAreaBottom. A keyboard top of 0 or
        // less disables the first test.
        if (!gestureActive) {
            int topBound = Speaker.getInstance().getHeight() / 2;
            if (keyAreas != null) {
                topBound = keyAreas.getKeyboardTop();
            }
            int inside = 0;
            for (int i = 0; i < points.size() && i < 15; i++) {
                if ((topBound <= 0 || points.get(i).getY() <= topBound)
                        && points.get(i).getY() <= CommonUtils.gestureAreaBottom) {
                    inside++;
                }
            }
            // Fewer than five points must all be inside. Otherwise more than half of the first 15
            // must be, so 8 inside out of 20 points gives 8/15 = 0.53 and activates.
            if (points.size() < 5 && inside == points.size()
                    || points.size() >= 5 && (float) inside / Math.min(points.size(), 15) > 0.5F) {
                gestureActive = true;
            }
        }
    }

    /** Perform the shortcut menu action with the given id. */
    public void handleAction(BaseGestureHandler gesture, int id) {
        // Every id is counted in StatsTracker, even those not handled below.
        StatsTracker.getInstance().trackMenuAction(keyboard, id);
        switch (id) {
            case 0:
                speakTextOrSelection(keyboard);
                break;
            case 1:
                copyText(getAllText(), false);
                clearSelectionState();
                break;
            case 2:
                copyText(getTextBeforeCursor(), false);
                clearSelectionState();
                break;
            case 3:
                copyText(getTextAfterCursor(), false);
                clearSelectionState();
                break;
            case 4:
            case 7:
                toggleSelectionMode();
                break;
            case 5:
                copyText(getSelectedText(), false);
                clearSelectionState();
                break;
            case 6:
                copyText(getSelectedText(), true);
                clearSelectionState();
                break;
            case 8:
                pasteClipboard();
                break;
            case 9:
                // Ids 9, 12 and 13 open another panel and return before hideHelper, so the helper
                // stays up.
                keyboard.showCommonPhrases();
                return;
            case 10:
                deleteAll();
                Speaker.getInstance().speak("已删除");
                // The flag is false because the editor text is already gone, so only the static
                // selection state is reset.
                clearSelection(false);
                break;
            case 11:
                showVoiceInput(gesture);
                break;
            case 12:
                keyboard.showEmotionPanel(EmotionView.MatchType.QQEmotion);
                return;
            case 13:
                keyboard.showEmotionPanel(EmotionView.MatchType.WXEmotion);
                return;
            case 14:
                NavigationMode.dispatchKey('7', keyboard);
                break;
            case 15:
                NavigationMode.dispatchKey('1', keyboard);
                break;
            case 16:
                NavigationMode.dispatchKey('9', keyboard);
                break;
            case 17:
                NavigationMode.dispatchKey('3', keyboard);
                break;
            case 18:
                KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_SOFT_LEFT);
                break;
            case 19:
                // The window is hidden first, and BACK reaches the editor 100 ms later.
                keyboard.hideWindow();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_BACK);
                    }
                }, 100);
                Speaker.getInstance().speak("返回");
                break;
            case 20: {
                String clipboardText = ClipboardUtil.getClipboardText(context);
                if (clipboardText != null && clipboardText.length() > 0) {
                    Speaker.getInstance().speak(clipboardText);
                } else {
                    Speaker.getInstance().speak("剪切板内容为空");
                }
                break;
            }
            case 21:
                // Insert the preset text one character at a time
                new Thread() {
                    @Override
                    public void run() {
                        for (int i = 0; i < ShortcutMenuController.dmVerificationCode.length(); i++) {
                            String text = ShortcutMenuController.dmVerificationCode;
                            BaseGestureHandler.this.insertText(text.substring(i, i + 1));
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Speaker.getInstance().speakQueued("已插入");
                    }
                }.start();
                break;
            case 22:
                ClipboardPopup.getInstance().show(keyboard);
                break;
            default:
                break;
        }
        // Every action that breaks out of the switch hides the helper.
        keyboard.hideHelper(false);
    }

    public void insertText(String text) {
        commitText(text, false);
    }

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler();
    protected final MessageHandler messageHandler;

    /**
     * Message 1 opens the long-press panel, message 2 drives key repeat, and message 261 speaks
     * the field. Each timer message carries the DrawView in obj.
     */
    public static class MessageHandler extends Handler {
        /**
         * Set when the long-press panel has opened for the current touch. handleLongPress reads it
         * to avoid opening the panel twice.
         */
        private boolean panelShown = false;
        private char pendingKey = 0;
        private boolean repeating = false;
        /**
         * Set on the first repeat tick, so callers can tell a repeat already ran before the finger
         * lifted.
         */
        private boolean longPressFired = false;
        private boolean active = false;
        private final BaseGestureHandler outer;

        public MessageHandler(BaseGestureHandler gesture) {
            this.outer = gesture;
        }

        /**
         * Stops both timers and refreshes the helper menu if one is active.
         */
        public void cancel() {
            panelShown = false;
            active = false;
            if (outer.keyboard.isHelperActive()) {
                outer.keyboard.refreshHelperMenu();
            }
            this.removeMessages(1);
            this.removeMessages(2);
        }

        /**
         * Arms only the panel timer, which fires after 1500 ms unless cancel or scheduleKey
         * removes message 1 first.
         */
        public void start(DrawView v) {
            panelShown = false;
            this.sendMessageDelayed(this.obtainMessage(1, v), 1500);
        }

        /**
         * Arms repeat for key in place of the pending long-press panel. It runs until an action
         * reports false or cancel removes the message.
         */
        public void scheduleKey(DrawView v, char key) {
            this.removeMessages(1);
            panelShown = false;
            pendingKey = key;
            repeating = true;
            longPressFired = false;
            active = true;
            // The first repeat comes after 1500 ms. Later ticks follow every 100 ms from
            // handleMessage.
            this.sendMessageDelayed(this.obtainMessage(2, v), 1500);
        }

        /**
         * Arms the same 1500 ms panel timer as start.
         */
        public void scheduleSpeak(DrawView v, Rect r) {
            panelShown = false;
            this.sendMessageDelayed(this.obtainMessage(1, v), 1500);
        }

        public boolean isPanelShown() {
            return panelShown;
        }

        public boolean isLongPressFired() {
            return longPressFired;
        }

        public boolean isActive() {
            return active;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Long press on panel -> show panel
                    DrawView view = (DrawView) msg.obj;
                    if (view == null) {
                        return;
                    }
                    // The panel opens only when hasMoved rejects the collected points.
                    // panelShown then stops handleLongPress from opening it again.
                    if (!CommonUtils.hasMoved(downPoints)) {
                        panelShown = true;
                        outer.keyboard.showPanel(outer, false);
                        outer.touchConsumed = true;
                        CommonUtils.vibrate(outer.context);
                        view.hideHighlight();
                    }
                    break;
                }
                case 2: {
                    // Long press on key -> repeat action
                    this.removeMessages(2);
                    if (repeating) {
                        longPressFired = true;
                        SoftKeyboard kb = outer.keyboard;
                        InputConnection ic = kb.getCurrentInputConnection();
                        // The delete and cursor actions return false at the edge of the text,
                        // which ends the repeat after one more tick that does nothing. Keys
                        // without a case keep ticking without effect until cancel.
                        switch (pendingKey) {
                            case '\u0010':
                            case '\u1b00':
                                repeating = outer.deleteBeforeCursor(kb);
                                break;
                            case '\u0013':
                            case '\u1b02':
                                repeating = NavigationMode.moveByCharacter(kb, ic, true);
                                break;
                            case '\u0014':
                            case '\u1b03':
                                repeating = NavigationMode.moveByCharacter(kb, ic, false);
                                break;
                            default:
                                break;
                        }
                        // Reposts even when the action just returned false. The next tick then
                        // sees repeating false and ends the chain without reposting.
                        this.sendMessageDelayed(this.obtainMessage(2, msg.obj), 100);
                    }
                    break;
                }
                // Not sent from within this class. When a 261 message arrives, it speaks the field
                // or the selection.
                case 261: {
                    BaseGestureHandler.speakTextOrSelection(outer.keyboard);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void toggleSelection(DrawView view) {
        // Selection needs API 9 or later. Below that, the call does nothing.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic == null) {
            return;
        } else {
            ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
            // An empty field neither starts nor ends a selection, and the touch is not consumed.
            if (et == null || et.text.toString().length() <= 0) {
                return;
            } else if (selectionStart != -1) {
                String selected = getSelectedText();
                clearSelectionState();
                ClipboardUtil.setClipboard(selected, context);
                Speaker.getInstance().speak("已复制:[n1]" + selected);
            } else {
                // Start and end both sit at the cursor offset. extendSelection then selects the
                // character before it.
                selectionStart = countTextBeforeCursor();
                selectionEnd = selectionStart;
                extendSelection();
                Speaker.getInstance().speak("开始选择");
            }
            // Marks the touch as taken, so its later moves and lift are ignored.
            touchConsumed = true;
            view.clearCenterText();
            view.hideHighlight();
        }
    }

    protected boolean onDrawViewTouch(DrawView view) {
        return dispatchGesture(view, false);
    }

    protected boolean onDrawTouchDown(DrawView view, final MotionEvent event) {
        // Resets the drag baseline for each new touch.
        gestureActive = false;
        lastDirection = 256;
        /* Special check: skip swipe if touch is on candidate/paste lines */
        int topBound = Speaker.getInstance().getHeight() / 2;
        if (keyAreas != null) {
            topBound = keyAreas.getKeyboardTop();
        }
        // Touches below the keyboard top, or below the strip above it, are left to the keys, and
        // gestureActive stays false.
        if (topBound > 0 && event.getY() > topBound) {
            return false;
        }
        if (event.getY() > CommonUtils.gestureAreaBottom) {
            return false;
        }
        gestureActive = true;
        return true;
    }

    /**
     * While ComposeBuffer is enabled, its last character is deleted instead. Otherwise skipped
     * when there is no editor info, or when the editor's inputType is TYPE_NULL.
     */
    public void deleteAndRefresh(boolean sendDelete) {
        if (!ComposeBuffer.instance.deleteLast()) {
            EditorInfo ei = keyboard.getCurrentInputEditorInfo();
            if (ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
                deleteText(keyboard, sendDelete);
            }
        }
    }

    /**
     * Deletes before the cursor and speaks what goes. A selection is always deleted; for an
     * emotion code or a single character, DEL is sent only when sendDelete is true. The
     * finally block clears the selection state on every path, including the early returns.
     */
    public void deleteText(SoftKeyboard keyboard, boolean sendDelete) {
        try {
            InputConnection ic = keyboard.getCurrentInputConnection();
            if (ic == null) {
                return;
            }
            // A non-empty selection is announced and removed with one DEL, and the character
            // checks below are skipped.
            String selected = getSelectedText();
            if (!TextUtils.isEmpty(selected)) {
                Speaker.getInstance().speak("删除" + selected);
                keyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                return;
            }
            // At most ten characters before the cursor are read, and that is all
            // EmotionView.matchEnd sees.
            CharSequence textBefore = ic.getTextBeforeCursor(10, 0);
            if (textBefore == null || textBefore.length() <= 0) {
                Speaker.getInstance().speak("已到行首");
                return;
            }
            // Check for an emotion code before the cursor
            EmotionView.MatchResult emojiMatch = EmotionView.matchEnd(textBefore);
            if (emojiMatch != null) {
                String emojiLabel = emojiMatch.getLabel();
                Speaker.getInstance().speak("删除" + emojiLabel);
                if (sendDelete) {
                    KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_DEL);
                }
                return;
            }
            // When the last character is '\025', the field is selected and a different prompt is
            // spoken. The DEL that follows, when sendDelete is true, then deletes the selection.
            char lastChar = textBefore.charAt(textBefore.length() - 1);
            if (lastChar == '\025') {
                ic.performContextMenuAction(android.R.id.selectAll);
                Speaker.getInstance().speak("密码已清除，请重新输入");
            } else {
                String charLabel = CandidateCodec.charToSpeakable(lastChar);
                Speaker.getInstance().speak("删除" + charLabel);
            }
            if (sendDelete) {
                KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_DEL);
            }
        } finally {
            clearSelectionState();
        }
    }

    /**
     * Used by the key-repeat timer. It returns false only with no connection or no text before the
     * cursor, which stops the repeat.
     */
    public boolean deleteBeforeCursor(SoftKeyboard keyboard) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            boolean deleted = true;
            CharSequence textBefore = ic.getTextBeforeCursor(10, 0);
            if (textBefore != null && textBefore.length() > 0) {
                // Check for emoji match
                EmotionView.MatchResult emojiMatch = EmotionView.matchEnd(textBefore);
                String label;
                if (emojiMatch != null) {
                    label = emojiMatch.getLabel();
                    Speaker.getInstance().speak("删除" + label);
                } else {
                    char ch = textBefore.charAt(textBefore.length() - 1);
                    label = CandidateCodec.charToSpeakable(ch);
                    Speaker.getInstance().speak("删除" + label);
                }
                // DEL is sent once, whether an emotion code or a single character was matched.
                KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_DEL);
            } else {
                deleted = false;
                Speaker.getInstance().speak("已到行首");
            }
            return deleted;
        }
        return false;
    }

    /** Dispatch the recognized gesture, ignoring the delete gesture. */
    protected boolean dispatchGestureNoMove(DrawView view) {
        // With allowDelete false, code 258 goes unhandled, while 261 is still dispatched.
        return dispatchGestureCode(view, false, false, false);
    }

    protected boolean onSwipeMove(DrawView view, List<TouchPoint> points, MotionEvent event) {
        if (!gestureActive) {
            return false;
        }
        // Two points or fewer cannot form a drag, so the gesture ends.
        if (points.size() <= 2) {
            gestureActive = false;
            return false;
        }
        final int x0 = points.get(0).getX(), y0 = points.get(0).getY();
        // The second point becomes the X reference only if it moved more than 10 px from the
        // first, which absorbs the jitter of the initial contact.
        final int refX = Math.abs(points.get(1).getX() - x0) > 10 ? points.get(1).getX() : x0,
                moveX = (int) event.getX() - refX, moveY = (int) event.getY() - y0;
        // Pixels per horizontal step: 20 per unit of characterSelectionDistance.
        int threshold = InputSettings.getInstance().characterSelectionDistance * 20;
        // A drag needs more than 10 points and more than 300 ms since touch down, and must move
        // more horizontally than vertically. Anything else ends gesture tracking for the touch.
        if (points.size() > 10 && lastTime - downTime > 300) {
            if (Math.abs(moveX) > Math.abs(moveY)) {
                // The first bucket is only a baseline. Each later change sends one step right ('6')
                // or left ('4'), however many buckets it spans. With threshold 40, moving from 90
                // to 130 px sends one right step, and moving back to 50 sends one left step.
                int direction = moveX / threshold;
                if (lastDirection == 256) {
                    lastDirection = direction;
                    return true;
                }
                if (direction > lastDirection) { // right
                    NavigationMode.dispatchKey('6', keyboard);
                    ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                    CommonUtils.vibrate(context);
                } else if (direction < lastDirection) { // left
                    NavigationMode.dispatchKey('4', keyboard);
                    ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                    CommonUtils.vibrate(context);
                }
                lastDirection = direction;
                return true;
            }
        }
        gestureActive = false;
        return false;
    }

    /**
     * Starts a new touch. Both point lists are cleared and seeded with the down position, and the
     * second pointer is added only if it is already down.
     */
    public void recordTouchDown(MotionEvent event) {
        downX = event.getX(0);
        downY = event.getY(0);
        downTime = System.currentTimeMillis();
        downPoints.clear();
        downPoints.add(new TouchPoint((int) downX, (int) downY, downTime));
        extraPoints.clear();
        if (event.getPointerCount() > 1) {
            extraPoints.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), downTime));
        }
    }

    /**
     * Both mode-switch codes and deletion are allowed here.
     */
    protected boolean dispatchGesture(DrawView view, boolean skipTap) {
        return this.dispatchGestureCode(view, skipTap, false, true);
    }

    /**
     * Returns true when code was handled. With skipModeSwitch, the mode-switch codes 259 and 260 go
     * unhandled. skipTap leaves 261 unhandled, and 258 is handled only with allowDelete. Any other
     * code returns false, and so does a touch whose drag onSwipeMove recorded: it is no swipe.
     */
    protected boolean dispatchGestureCode(DrawView view, boolean skipTap, boolean skipModeSwitch, boolean allowDelete) {
        // A touch that already stepped the cursor in onSwipeMove is not reclassified as a swipe.
        if (lastDirection != 256) {
            return false;
        }
        int code = CommonUtils.recognizeGesture(downPoints, extraPoints, true);
        // Code 266 acts only as a double: the first one arms a three-second timer, if the field
        // has text. A second 266 within those three seconds removes the timer and sends F2 to the
        // editor. Either way the code counts as handled.
        if (code == 266) {
            if (uiHandler.hasMessages(code)) {
                uiHandler.removeMessages(code);
                PhoneKeyController.sendImKeyEvent(keyboard, KeyEvent.KEYCODE_F2, 2);
            } else if (!TextUtils.isEmpty(getInputText(keyboard))) {
                uiHandler.sendEmptyMessageDelayed(code, 3000);
            }
            return true;
        }
        // Any other code cancels a pending first 266, so the two must come back to back.
        uiHandler.removeMessages(266);
        if (code == 260) {
            if (!skipModeSwitch) {
                controller.switchToNextMode(false);
            } else {
                return false;
            }
        } else if (code == 259) {
            if (!skipModeSwitch) {
                controller.switchToNextMode(true);
            } else {
                return false;
            }
        } else if (code == 258 && allowDelete) {
            this.deleteAndRefresh(true);
        } else if (code == 257) {
            hideAndSendSoftRight();
        } else if (code == 263) {
            KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (code == 262) {
            KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (code == 261) {
            if (!skipTap) {
                speakTextOrSelection(keyboard);
            } else {
                return false;
            }
        } else if (code == 265) {
            KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_DPAD_DOWN);
        } else if (code == 264) {
            KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_DPAD_UP);
        } else {
            return false;
        }
        return true;
    }

    /** Compute character at the end of a swipe where the key sector was started. */
    public char diagonalKey(float startX, float startY, float endX, float endY) {
        float dx = Math.abs(endX - startX), dy = Math.abs(endY - startY);
        float distSq = dx * dx + dy * dy;
        float sinAngle = dy / (float) Math.sqrt(distSq);
        if (distSq < innerRadiusSq) {
            return '5';
        } else if (endY > startY) {
            if (endX > startX) { // down-right
                if (sinAngle > sinLargeAngle) {
                    return distSq < midRadiusSq ? '8' : '0';
                } else if (sinAngle > sinSmallAngle) {
                    if (distSq < midRadiusSq) {
                        return '9';
                    } else {
                        return 'c';
                    }
                } else {
                    if (distSq < midRadiusSq) {
                        return '6';
                    } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                        return '#';
                    }
                }
            } else { // down-left
                if (sinAngle > sinLargeAngle) {
                    return distSq < midRadiusSq ? '8' : '0';
                } else if (sinAngle > sinSmallAngle) {
                    if (distSq < midRadiusSq) {
                        return '7';
                    } else {
                        return 'd';
                    }
                } else {
                    if (distSq < midRadiusSq) {
                        return '4';
                    } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                        return '*';
                    }
                }
            }
        } else if (endX > startX) { // up-right
            if (sinAngle > sinLargeAngle) {
                return distSq < midRadiusSq ? '2' : '=';
            } else if (sinAngle > sinSmallAngle) {
                if (distSq < midRadiusSq) {
                    return '3';
                } else {
                    return 'b';
                }
            } else {
                if (distSq < midRadiusSq) {
                    return '6';
                } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                    return '#';
                }
            }
        } else { // up-left
            if (sinAngle > sinLargeAngle) {
                return distSq < midRadiusSq ? '2' : '=';
            } else if (sinAngle > sinSmallAngle) {
                if (distSq < midRadiusSq) {
                    return '1';
                } else {
                    return 'a';
                }
            } else {
                if (distSq < midRadiusSq) {
                    return '4';
                } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                    return '*';
                }
            }
        }
        return '\b';
    }

    /**
     * Companion to keyCenterX. The diagonal keys move 0.3535*(m+s) vertically, '2' and '8' move
     * (m+s)/2, and '=' and '0' sit between the medium and large radii.
     */
    float keyCenterY(float startX, float startY, char quadrant) {
        if (quadrant == '9' || quadrant == '7') {
            return startY + (mediumRadius + smallRadius) * 0.3535F;
        } else if (quadrant == '1' || quadrant == '3') {
            return startY - (mediumRadius + smallRadius) * 0.3535F;
        } else if (quadrant == '8') {
            return startY + (mediumRadius + smallRadius) / 2;
        } else if (quadrant == '2') {
            return startY - (mediumRadius + smallRadius) / 2;
        } else if (quadrant == '=') {
            return startY - (mediumRadius + largeRadius) / 2;
        } else if (quadrant == '0') {
            return startY + (mediumRadius + largeRadius) / 2;
        }
        return startY;
    }

    /**
     * Hides the keyboard, then sends SOFT_RIGHT. Labels that start with the checked prefix skip
     * the hiding. The one label matched exactly, with specialInputType set, only hides and sends
     * nothing.
     */
    protected void hideAndSendSoftRight() {
        String packageName = InputSettings.getInstance().getLabel();
        boolean isElvator = packageName != null && packageName.startsWith("com.elvator.");
        if ("com.elvator.browser".equals(packageName) && keyboard.specialInputType) {
            keyboard.hideKeyboard();
            return;
        }
        if (!isElvator) {
            keyboard.hideKeyboard();
        }
        KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_SOFT_RIGHT);
    }

    /**
     * @param target Text to be committed; nothing happens when it is null or empty.
     */
    public void commitText(final String target, boolean rawText) {
        if (target == null || target.length() <= 0) {
            return;
        }
        InputConnection ic = keyboard.getCurrentInputConnection();
        // rawText commits the string as is, through commitPlain. Otherwise it goes through
        // commitWithAssociate with no associated data.
        if (rawText) {
            SoftKeyboard.commitPlain(ic, target, 1);
        } else {
            SoftKeyboard.commitWithAssociate(ic, null, target, 1);
        }
    }

    /** Get the character from the swipe gesture (center key + swipe direction). */
    public char strictDirectionKey(float startX, float startY, float endX, float endY) {
        float dx = Math.abs(endX - startX), dy = Math.abs(endY - startY);
        float distSq = dx * dx + dy * dy;
        float sinAngle = dy / (float) Math.sqrt(distSq);
        if (distSq < innerRadiusSq) {
            return '5';
        } else if (endY > startY) {
            if (endX > startX) { // down-right
                if (sinAngle > sinLargeAngle) {
                    return distSq < midRadiusSq ? '8' : '0';
                } else if (sinAngle > sinSmallAngle) {
                    if (distSq < midRadiusSq) {
                        return '9';
                    }
                } else {
                    if (distSq < midRadiusSq) {
                        return distSq < centerRadiusSq ? '5' : '6';
                    } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                        return '#';
                    }
                }
            } else { // down-left
                if (sinAngle > sinLargeAngle) {
                    return distSq < midRadiusSq ? '8' : '0';
                } else if (sinAngle > sinSmallAngle) {
                    if (distSq < midRadiusSq) {
                        return '7';
                    }
                } else {
                    if (distSq < midRadiusSq) {
                        return distSq < centerRadiusSq ? '5' : '4';
                    } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                        return '*';
                    }
                }
            }
        } else if (endX > startX) { // up-right
            if (sinAngle > sinLargeAngle) {
                return distSq < midRadiusSq ? '2' : '=';
            } else if (sinAngle > sinSmallAngle) {
                if (distSq < midRadiusSq) {
                    return '3';
                }
            } else {
                if (distSq < midRadiusSq) {
                    return distSq < centerRadiusSq ? '5' : '6';
                } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                    return '#';
                }
            }
        } else { // up-left
            if (sinAngle > sinLargeAngle) {
                return distSq < midRadiusSq ? '2' : '=';
            } else if (sinAngle > sinSmallAngle) {
                if (distSq < midRadiusSq) {
                    return '1';
                }
            } else {
                if (distSq < midRadiusSq) {
                    return distSq < centerRadiusSq ? '5' : '4';
                } else if (sinAngle < sinSmallAngle && distSq < outerRadiusSq) {
                    return '*';
                }
            }
        }
        return '\b';
    }

    /** Get all text of the input field, or null if it is empty. */
    String getAllText() {
        InputConnection ic = keyboard.getCurrentInputConnection();
        ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et != null) {
            String fullText = et.text.toString();
            if (fullText.length() > 0) {
                return fullText;
            }
        }
        return null;
    }

    /** Copy the selected text, optionally appending it to the clipboard. */
    protected void copySelection(boolean append) {
        String text = getSelectedText();
        copyText(text, append);
        clearSelectionState();
    }

    /** Show or hide the paste area depending on clipboard state. */
    public void setPasteAreaVisible(boolean enabled) {
        // The paste area is shown only when enabled and its hint holds text.
        if (keyAreas != null) {
            AlphaKey pasteArea = keyAreas.getPasteArea();
            if (pasteArea != null) {
                pasteArea.visible = !TextUtils.isEmpty(pasteArea.hint) && enabled;
            }
        }
    }

    /** Open the panel when a panel gesture is recognized. */
    public boolean handleLongPress(DrawView view) {
        // Does nothing once the panel timer has opened it, or once the touch has moved.
        if (messageHandler.isPanelShown() || CommonUtils.hasMoved(downPoints)) {
            return false;
        }
        int code = CommonUtils.recognizeGesture(downPoints, extraPoints);
        // Either of the two panel gestures stops both timers before the panel opens, so the
        // delayed message 1 cannot open it again.
        if (code == 267 || code == 268) {
            messageHandler.cancel();
            keyboard.showPanel(this, false);
            touchConsumed = true;
            CommonUtils.vibrate(context);
            return true;
        }
        return false;
    }

    /** Record multi-touch pointer events. */
    boolean handlePointerEvent(MotionEvent event) {
        // Only handles the second pointer going down or up and generic pointer-up events. Any
        // other action returns false for the caller to process.
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_2_DOWN: // second pointer down
            {
                recordTouch(event, false);
                return true;
            }
            case MotionEvent.ACTION_POINTER_2_UP: // second pointer up
            {
                recordTouch(event, false);
                return true;
            }
            // Drops the newest point from each list before recording the pointer-up position, so
            // the final sample replaces the previous one.
            case MotionEvent.ACTION_POINTER_UP: {
                if (downPoints.size() > 1) {
                    downPoints.remove(downPoints.size() - 1);
                }
                if (extraPoints.size() > 1) {
                    extraPoints.remove(extraPoints.size() - 1);
                }
                recordTouch(event, true);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Stops both timers before opening the panel with true, and consumes the touch.
     */
    public void redraw(DrawView view) {
        messageHandler.cancel();
        keyboard.showPanel(this, true);
        touchConsumed = true;
        CommonUtils.vibrate(context);
    }

    public void onInputFinished() {}

    /** Rebuilds mode state after a layout or settings change; InputController calls it. */
    public void onReset() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onCreate() {
    }

    /**
     * Clears the gesture flag and the drag baseline, the same two fields onDrawTouchDown resets.
     */
    protected void resetState() {
        gestureActive = false;
        lastDirection = 256;
    }

    public void onResume() {
        controller.clearCandidates();
    }

    /** Start a selection at the cursor, or cancel the current one. */
    protected void toggleSelectionMode() {
        // Starting a selection needs text in UndoHistory. End is set one before the cursor, so
        // extendSelection selects the character before it and that character is spoken.
        if (selectionStart == -1) {
            if (TextUtils.isEmpty(UndoHistory.getInstance().getText())) {
                Speaker.getInstance().speak("编辑框为空！");
                return;
            }
            selectionStart = countTextBeforeCursor();
            selectionEnd = Math.max(selectionStart - 1, 0);
            extendSelection();
            Speaker.getInstance().speak("已选择" + getSelectedText());
        } else {
            Speaker.getInstance().speak("已取消选择");
            clearSelectionState();
        }
    }

    /**
     * Reads all the text before the cursor, so the returned offset is the cursor's.
     */
    int countTextBeforeCursor() {
        CharSequence text = keyboard.getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);
        if (text != null && text.length() > 0) {
            return text.length();
        } else {
            return 0;
        }
    }

    @SuppressLint("NewApi")
    String getSelectedText() {
        CharSequence text = keyboard.getCurrentInputConnection().getSelectedText(0);
        return text != null ? text.toString() : null;
    }

    /**
     * At most 1024 characters after the cursor are read. An empty result maps to null, which
     * copyText announces as nothing to copy.
     */
    String getTextAfterCursor() {
        CharSequence text = keyboard.getCurrentInputConnection().getTextAfterCursor(1024, 0);
        if (text != null && text.length() > 0) {
            return text.toString();
        }
        return null;
    }

    String getTextBeforeCursor() {
        CharSequence text = keyboard.getCurrentInputConnection().getTextBeforeCursor(1024, 0);
        if (text != null && text.length() > 0) {
            return text.toString();
        }
        return null;
    }

    /**
     * Empty or null text copies nothing and speaks a prompt instead. append adds to the clipboard
     * rather than replacing it.
     */
    protected void copyText(String text, boolean append) {
        String textCopied;
        if (!TextUtils.isEmpty(text)) {
            if (append) {
                ClipboardUtil.appendClipboard(text, context);
                textCopied = "已追加复制:[n1]";
            } else {
                ClipboardUtil.setClipboard(text, context);
                textCopied = "已复制:[n1]";
            }
            Speaker.getInstance().speak(textCopied + text);
        } else {
            Speaker.getInstance().speak("请选择要复制的内容");
        }
    }

    public void pasteClipboard() {
        String clipboardText = ClipboardUtil.getClipboardText(context);
        if (clipboardText == null || clipboardText.length() <= 0) {
            Speaker.getInstance().speak("剪切板中没有内容");
            return;
        }
        // The whole clipboard text is committed at the cursor, and any selection state is cleared
        // afterwards.
        SoftKeyboard.commitWithAssociate(keyboard.getCurrentInputConnection(), null, clipboardText.subSequence(0, clipboardText.length()), 1);
        Speaker.getInstance().speak("已粘贴");
        clearSelectionState();
    }

    public abstract String getTitle();

    public boolean isPasteAreaVisible() {
        return keyAreas != null && keyAreas.getPasteArea() != null &&
                keyAreas.getPasteArea().visible;
    }

    public abstract int getLayoutType();

    /** Whether candidate selection applies to this input mode. */
    protected boolean isSelectModeActive() {
        // For CharacterPanel the answer depends on the input method setting and PinyinHelper's
        // layout. Any SpecialKeyboardMode always qualifies, and other modes never do.
        if (this instanceof CharacterPanel) {
            int inputMode = InputSettings.getInstance().inputMethod;
            return inputMode == 0 && PinyinHelper.isAltLayout() ||
                    (inputMode == 2 || inputMode == 1) && PinyinHelper.isPinyinMode() ||
                    inputMode == 4 || inputMode == 5;
        } else {
            return this instanceof SpecialKeyboardMode;
        }
    }

    public abstract View.OnTouchListener getTouchListener();
}
