/*
 * Runs a gesture input overlay for a soft keyboard. onStartInput picks an ordered list of integer
 * mode codes from the editor's input type, resolveModeWithFlags turns each code into one of the
 * gesture handlers that initModes builds once, and showMaskWindow wires the chosen handler into a
 * full-screen DrawView added through WindowManager. switchMode and switchToModeType change the
 * active handler in place. hideInput saves modeIndex, modeType and currentModes before removing
 * the overlay, so restoreState can bring them back. For voice input, the listeners append
 * recognized text to speechBuffer and commit it through inputCallback after a 300 ms delay;
 * releaseRecognizers then drops every engine. onStartInput and resolveModeWithFlags dereference
 * softKeyboard, so initModes must run before them.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.android.voice.recognization.BaiduSpeachRecognizer;
import com.baidu.android.voice.recognization.IRecogListener;
import com.baidu.android.voice.recognization.RecogResult;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.activities.ClipboardPopup;
import com.elvator.inputmethod.alpha.AlphaKeyboard;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.alpha.CharacterPanel;
import com.elvator.inputmethod.alpha.ComposeBuffer;
import com.elvator.inputmethod.alpha.DigitInputMode;
import com.elvator.inputmethod.alpha.NavigationInputMode;
import com.elvator.inputmethod.alpha.NavigationMode;
import com.elvator.inputmethod.alpha.PunctuationPanel;
import com.elvator.inputmethod.alpha.SpecialKeyboardMode;
import com.elvator.inputmethod.alpha.StrokeInputMode;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.session.ResultParser;
import com.elvator.inputmethod.tv.R;
import com.huawei.rasr.bean.RasrResponse;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import app.speech.HuaweiListener;
import app.speech.SpeechRecognizer2;

import java.util.LinkedList;

/**
 * Per-editor mode state lives in instance fields. Tip timing, overlay layouts, the shared
 * recognizer and the last speech time are static, so they are shared by every instance;
 * getInstance returns the one built when the class loads.
 */
@SuppressLint("HandlerLeak")
public class InputController
{
    private static final InputController instance = new InputController();

    /**
     * Editor hint text stored by onStartInput. tipRunnable speaks it once, ahead of the tip, and
     * then clears it.
     */
    private static String pendingHint;
    /**
     * Set by showMaskWindow and cleared by hideInput. hideInput only calls hideKeyboardView while
     * this is set.
     */
    private static boolean maskShowing = false;
    /**
     * showTip uses the last tip text and the time it was taken to drop a repeat of the same tip
     * that comes within 2000 ms.
     */
    private static String lastTipText = null;
    public static long lastTipTime = 0;
    public static Handler tipHandler = new Handler();
    /**
     * Posted 500 ms after showTip accepts a tip. It speaks any pending hint first and nulls it, so
     * a hint is said only once, then passes lastTipText to speakQueued.
     */
    private static Runnable tipRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (pendingHint != null)
            {
                Speaker.getInstance().speak(pendingHint);
                pendingHint = null;
            }
            Speaker.getInstance().speakQueued(lastTipText);
        }
    };
    /**
     * The voice control overlay built by showMscView. releaseRecognizers removes mscLayout from
     * the window manager and nulls it.
     */
    private static DrawTextView mscTextView = null;
    private static LinearLayout mscLayout = null;

    /**
     * showMaskWindow adds a layout only when this list is empty and otherwise reuses the first
     * one, so the shown code keeps at most one overlay here; hideInput polls and removes them all.
     */
    private static LinkedList<FrameLayout> maskLayouts = new LinkedList<>();
    /**
     * Set to iflyRecognizer by startRecognizer and reset to null by releaseRecognizers.
     */
    private static SpeechRecognizer sharedRecognizer = null;
    /**
     * Stamped when recognized text arrives or is committed. wasRecentSpeech compares against it,
     * and its start value of 0 keeps that test false until the first stamp.
     */
    private static long lastSpeechTime = 0;
    SoftKeyboard softKeyboard = null;
    /**
     * The handler fields below stay null until initModes builds them, and are then reused for the
     * whole session. The SpecialKeyboardMode ones differ only in the layout number passed to their
     * constructor.
     */
    DigitInputMode digitInputMode = null;
    NavigationMode navigationMode = null;
    AlphaKeyboard alphaMode = null;
    public CharacterPanel chineseMode = null;
    PunctuationPanel symbolMode = null;
    StrokeInputMode strokeMode = null;
    SpecialKeyboardMode englishInput = null;
    SpecialKeyboardMode shiftInput = null;
    public SpecialKeyboardMode numberInput = null;
    SpecialKeyboardMode dialPadInput = null;
    SpecialKeyboardMode dialPadColonInput = null;
    SpecialKeyboardMode punctuationInput = null;
    SpecialKeyboardMode navigationInput = null;
    SpecialKeyboardMode editPanelInput = null;
    NavigationInputMode handwritingInput = null;
    /**
     * handleRecognitionKey tries this engine before the other two. releaseRecognizers stops it,
     * releases it and nulls it.
     */
    public BaiduSpeachRecognizer baiduRecognizer;
    /**
     * A Handler built with no Looper is bound to the looper of the thread that creates the
     * instance. It runs the 100 ms window show and the 300 ms speech commits, and hideInput
     * removes showWindowRunnable from it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Created on the first showMaskWindow; every later show only calls scheduleCheck on it.
     */
    private AutoUpdate autoUpdate;
    /**
     * Holds the overlay's DrawView once showMaskWindow has run. Until then, onStartInput,
     * switchMode and switchToModeType skip all view updates.
     */
    private DrawView drawView = null;
    /**
     * Posted 100 ms after each showMaskWindow. hideInput removes it, so a hide inside that gap
     * keeps the keyboard window from reopening.
     */
    private Runnable showWindowRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            setTouchExplorationMode(true);
            UndoHistory.getInstance().onStartInput();
            softKeyboard.showWindow(true);
        }
    };
    /**
     * startRecognizer creates it for the IFLY engine; releaseRecognizers cancels, destroys and
     * nulls it.
     */
    public SpeechRecognizer iflyRecognizer;
    // 输入模式控制
    // 主要状态标志
    int inputType;
    /**
     * The saved fields are written by hideInput, copied back by restoreState and preset by
     * presetDefault.
     */
    int[] savedModes; // 保存的module后一次的顺序，Module的类型
    int savedIndex; // 保存的module后一次的位置
    int savedModeType; // 最近保存的Mode类型
    private LatinKeyboardView keyboardView;
    /**
     * Each entry is a mode code for resolveModeWithFlags: 1 dial pad, 2 number, 3 chineseMode, 4
     * English, 5 navigation, 6 punctuation, and 7 the edit panel with forceCurrent or punctuation
     * without it. isInactive, isDefaultModes and the other list checks compare these arrays by
     * reference, so currentModes must point at one of these fields, not at an equal copy.
     */
    final int[] noModes = new int[]{0, }; // 未输入的时候
    final int[] numberModes = new int[]{2, 7, };
    final int[] phoneModes = new int[]{1, 7, }; // 电话输入法
    final int[] fullModes = new int[]{3, 6, 4, 2, 5, 7, }; // 全能输入法
    final int[] datetimeModes = new int[]{2, 7, };
    final int[] defaultModes = new int[]{4, 2, 6, 5, 7};
    final int[] symbolOnlyModes = new int[]{7, };
    /**
     * modeIndex indexes into this array. noModes, with its single code 0, marks the state where no
     * input is active.
     */
    int[] currentModes = noModes; // 当前行为对应的Modes
    /**
     * Category that onStartInput sets from the editor; 0 means no input. showMaskWindow and
     * restoreState show nothing while it is 0.
     */
    private int modeType = 0;
    private int modeIndex = 0;
    /**
     * The handler currently wired into drawView. Before it is replaced, onResume is called on it.
     */
    private BaseGestureHandler currentMode = null;
    //	用于说话回调
    private final HuaweiListener huaweiListener = new HuaweiListener()
    {
        @Override
        public void onFinish()
        {
            if (speechBuffer.length() > 0)
            {
                if (inputCallback != null)
                {
                    // The posted Runnable reads speechBuffer when it runs, not when it is posted.
                    // releaseRecognizers, called just below, does not clear the buffer, so the
                    // text still commits 300 ms later and is cleared after it is spoken.
                    mainHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            inputCallback.commitText(speechBuffer.toString(), true);
                            Speaker.getInstance().speak(speechBuffer.toString());
                            speechBuffer.setLength(0);
                        }
                    }, 300L);
                    lastSpeechTime = System.currentTimeMillis();
                }
            }
            else
            {
                Speaker.getInstance().speak("您没有说话哦");
            }
            releaseRecognizers();
        }

        @Override
        public void onResult(RasrResponse response)
        {
            // Each result carries a piece of text. Empty pieces are skipped so they do not affect
            // the length check in onFinish.
            String text = response.getContent();
            if (!TextUtils.isEmpty(text))
            {
                speechBuffer.append(text);
            }
        }

        @Override
        public void onError(RasrResponse response)
        {
            // Speaks the error code and message joined by a Chinese comma. The buffer is left as
            // it is while every engine is released.
            Speaker.getInstance().speak(response.getError_code() + "，" + response.getError_msg());
            releaseRecognizers();
        }

        @Override
        public void onAsrEnd()
        {
            // Setting voiceInputIdle makes handleRecognitionKey stop consuming touches.
            BaseGestureHandler.voiceInputIdle = true;
            if (huaweiRecognizer != null)
            {
                huaweiRecognizer.end();
            }
        }
    };
    private boolean recognizing = false;
    private RecognizerListener iflyListener = new RecognizerListener()
    {
        @Override
        public void onBeginOfSpeech()
        {
        }

        @Override
        public void onEndOfSpeech()
        {
            // Stopping at end of speech makes the engine deliver its final result, with isLast
            // set, through onResult.
            if (iflyRecognizer != null)
            {
                iflyRecognizer.stopListening();
            }
        }

        @Override
        public void onError(SpeechError error)
        {
            // Error code 10118 gets the no-speech message, 20016 and 11201 get the daily-limit
            // message, and any other code speaks the engine's plain description.
            if (error.getErrorCode() == 10118)
            {
                Speaker.getInstance().speak("您没有说话哦");
            }
            else if (error.getErrorCode() == 20016 || error.getErrorCode() == 11201)
            {
                Speaker.getInstance().speak("讯飞语音输入已达到当天限制次数，请在输入法设置中切换到百度语音输入或明天再试");
            }
            else
            {
                Speaker.getInstance().speak(error.getPlainDescription(true));
            }
            releaseRecognizers();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
        {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast)
        {
            // releaseRecognizers destroys the engine but leaves speechBuffer, so releasing before
            // the append still lets finishRecognition commit the final text.
            if (isLast)
            {
                releaseRecognizers();
            }
            // configureIflyParams asks for json results; ResultParser turns that result string
            // into the text appended here.
            String text = ResultParser.parse(results.getResultString());
            speechBuffer.append(text);
            lastSpeechTime = System.currentTimeMillis();
            if (isLast)
            {
                finishRecognition();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data)
        {
        }
    };
    /**
     * Any message restarts the current engine after stopping speech output. For IFLY it restarts
     * only when iflyRecognizer still exists and is not listening, so after releaseRecognizers
     * nothing restarts. For HUAWEI it only reattaches the listener.
     */
    public Handler speechHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Speaker.getInstance().stop();
            VoiceEngine engine = VoiceEngineRegistry.getCurrentEngine(softKeyboard);
            switch (engine)
            {
                case IFLY:
                    if (InputController.this.iflyRecognizer != null && !InputController.this.iflyRecognizer.isListening())
                    {
                        startIflyRecognition();
                    }
                    break;
                case HUAWEI:
                    startHuaweiRecognition();
                    break;
                default:
                    break;
            }
        }
    };
    private SpeechRecognizer2 huaweiRecognizer;
    /**
     * The mode and index to return to after a punctuation jump (switchMode source 2 or
     * switchToModeType(6)). null and -1 mean nothing is remembered.
     */
    private BaseGestureHandler previousMode = null;
    private int previousIndex = -1;

    public InputController()
    {
        new IRecogListener()
        {
            private long finishTime;

            @Override
            public void onAsrAudio(byte[] data, int offset, int length)
            {
                if (offset != 0 || data.length != length)
                {
                    System.arraycopy(data, 0, new byte[length], 0, length);
                }
            }

            @Override
            public void onAsrBegin()
            {
            }

            @Override
            public void onAsrEnd()
            {
                finishTime = System.currentTimeMillis();
                BaseGestureHandler.voiceInputIdle = true;
                if (baiduRecognizer != null)
                {
                    baiduRecognizer.stop();
                }
            }

            @Override
            public void onAsrExit()
            {
            }

            @Override
            public void onAsrFinalResult(String[] results, RecogResult recogResult)
            {
                finishTime = 0;
                speechBuffer.append(results[0]);
                lastSpeechTime = System.currentTimeMillis();
                if (speechBuffer.length() > 0)
                {
                    if (inputCallback != null)
                    {
                        mainHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                inputCallback.commitText(speechBuffer.toString(), true);
                                Speaker.getInstance().speak(speechBuffer.toString());
                                speechBuffer.setLength(0);
                            }
                        }, 300L);
                        lastSpeechTime = System.currentTimeMillis();
                    }
                }
                else
                {
                    Speaker.getInstance().speak("您没有说话哦");
                }
                releaseRecognizers();
            }

            @Override
            public void onAsrFinish(RecogResult recogResult)
            {
            }

            @Override
            public void onAsrFinishError(int errorDomain, int errorCode, String descMessage, String feedback, RecogResult recogResult)
            {
                String[] messages = {"网络超时", "网络连接失败",
                        "您没有说话哦", "您没有说话哦",
                        "客户端调用错误", "超时",
                        "您没有说话哦", "引擎忙", "缺少权限",
                        "其它错误"};
                String tip;
                if (errorDomain > 0 && errorDomain <= messages.length)
                {
                    tip = errorDomain != 3 && errorDomain != 4 && errorDomain != 7 ? "识别错误, " + messages[errorDomain - 1] : messages[errorDomain - 1];
                }
                else tip = "识别错误, ";
                Speaker.getInstance().speak(tip);
                releaseRecognizers();
                finishTime = 0;
            }

            @Override
            public void onAsrLongFinish()
            {
            }

            @Override
            public void onAsrOnlineNluResult(String result)
            {
                result.isEmpty();
            }

            @Override
            public void onAsrPartialResult(String[] results, RecogResult recogResult)
            {
            }

            @Override
            public void onAsrReady()
            {
            }

            @Override
            public void onAsrVolume(int volumePercent, int volume)
            {
            }

            @Override
            public void onOfflineLoaded()
            {
            }

            @Override
            public void onOfflineUnLoaded()
            {
            }
        };
    }

    public static InputController getInstance()
    {
        return instance;
    }

    public static SpeechRecognizer getSharedRecognizer()
    {
        return sharedRecognizer;
    }

    public static void setSharedRecognizer(SpeechRecognizer recognizer)
    {
        sharedRecognizer = recognizer;
    }

    public static boolean hasMaskViews()
    {
        return maskLayouts.size() > 0;
    }

    public static boolean isMaskShowing()
    {
        return maskShowing;
    }

    /**
     * For example, with the last stamp at 5000 ms, a call at 5999 ms returns true and a call at
     * 6000 ms returns false.
     */
    public static boolean wasRecentSpeech()
    {
        return System.currentTimeMillis() - lastSpeechTime < 1000;
    }

    /**
     * Returns the first index holding code 2, or -1 when there is none. fullModes gives 3,
     * numberModes gives 0 and phoneModes gives -1.
     */
    private int indexOfDigitMode(int[] modes)
    {
        for (int i = 0; i < modes.length; i++)
        {
            if (modes[i] == 2)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null tip is always scheduled. A tip equal to the last one is scheduled only once 2000 ms
     * have passed, so a title shown at 0 ms and again at 1500 ms is spoken once. It is spoken
     * again if repeated at 2000 ms.
     */
    private static void showTip(String tip)
    {
        if (tip == null || !tip.equals(lastTipText) || System.currentTimeMillis() - lastTipTime >= 2000)
        {
            lastTipText = tip;
            lastTipTime = System.currentTimeMillis();
            tipHandler.postDelayed(tipRunnable, 500);
        }
    }

    /**
     * Sends a TouchExplorationMode value to the speak service. On API 16+, focused packages
     * starting with "com.elvator." always get 144 whatever the argument. Other packages get 128
     * for on or 129 for off, plus notifyInput. Below API 16 the value is always 129.
     */
    private void setTouchExplorationMode(boolean on)
    {
        // param is only sent in the branch for packages outside com.elvator.
        int param = on ? 128 : 129;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            if (KeyHandler.getCurrentPackage() != null && KeyHandler.getCurrentPackage().startsWith("com.elvator."))
            {
                Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
                intent.setPackage("com.elvator.phoneapp.tv");
                intent.putExtra("TouchExplorationMode", 144);
                getContext().startService(intent);
            }
            else
            {
                Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
                intent.setPackage("com.elvator.phoneapp.tv");
                intent.putExtra("TouchExplorationMode", param);
                intent.putExtra("notifyInput", true);
                getContext().startService(intent);
            }
            // Cleared only on API 16 and above; the older branch leaves
            // DrawView.accessibilityEnabled as it was.
            DrawView.accessibilityEnabled = false;
        }
        else
        {
            Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
            intent.setPackage("com.elvator.phoneapp.tv");
            intent.putExtra("TouchExplorationMode", 129);
            getContext().startService(intent);
        }
    }

    /**
     * Adds a full-screen overlay whose touch release drives the recognizer through
     * handleRecognitionKey. Without a context it does nothing. Each call inflates a new layout and
     * overwrites mscLayout.
     */
    public void showMscView()
    {
        if (getContext() == null) return;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.width = Speaker.getInstance().getScreenWidth();
        params.height = Speaker.getInstance().getScreenHeight();
        // TYPE_TOAST is used from API 19 up to, but not including, API 23; every other level uses
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        else
        {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The mask's bits are cleared from the default flags before the two flags below are added.
        // FLAG_NOT_FOCUSABLE keeps key input with the editor rather than the overlay.
        params.flags &= ~0x68218;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.token = null;
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        mscLayout = (LinearLayout) View.inflate(getContext(), R.layout.msc_layout, null);
        mscTextView = mscLayout.findViewById(R.id.mscText);
        mscTextView.setTexts("结束说话", "重新开始说话");
        mscTextView.setListener(new View.OnTouchListener()
        {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event)
            {
                // y is taken within the overlay and compared with half the display height; the
                // overlay is sized to the screen above. With heightPixels 1920, a release at y
                // 1000 counts as lowerHalf and restarts, while y 900 ends listening.
                int y = (int) event.getY();
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    boolean lowerHalf = y > dm.heightPixels / 2;
                    handleRecognitionKey(lowerHalf);
                }
                // Returning true for every action, ACTION_DOWN included, is what lets the view go
                // on to receive the ACTION_UP handled above.
                return true;
            }
        });
        mscTextView.invalidate();
        wm.addView(mscLayout, params);
    }

    public synchronized void showMaskWindow()
    {
        if (getContext() == null) return;
        // The guard also keeps currentModes[modeIndex] below in range.
        if (modeType == 0 || currentModes == noModes || modeIndex >= currentModes.length)
        {
            return;
        }
        if (autoUpdate == null)
        {
            // 检查升级
            autoUpdate = new AutoUpdate("点明输入法", softKeyboard.getPackageName(), softKeyboard);
        }
        autoUpdate.scheduleCheck();
        // darkTheme is true when the stored ListTouchFormSet equals LISTTOUCHFORMTHEME_1, or when
        // no value is stored, since that constant is also the default.
        if (Settings.System.getInt(getContext().getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1)
                == ListTouchFormActivity.LISTTOUCHFORMTHEME_1)
        {
            DrawView.darkTheme = true;
        }
        else
        {
            DrawView.darkTheme = false;
        }
        NavigationMode.atEnd = false;
        maskShowing = true;
        FrameLayout layout = null;
        // An overlay already in maskLayouts is reused, so showing twice adds no second window.
        if (maskLayouts.size() == 0)
        {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            layout = (FrameLayout) View.inflate(getContext(), R.layout.mask, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.TRANSLUCENT;
            params.width = Speaker.getInstance().getScreenWidth();
            params.height = Speaker.getInstance().getScreenHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            else
            {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.flags &= ~0x68218;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.token = null;
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            wm.addView(layout, params);
            maskLayouts.add(layout);
        }
        else
        {
            layout = maskLayouts.get(0);
        }
        DrawView drawView = layout.findViewById(com.elvator.support.R.id.drawview);
        drawView.setSoftKeyboard(softKeyboard);
        softKeyboard.hideHelper(false);
        // getMode reads the stored input settings rather than forcing the SpecialKeyboardMode
        // handlers.
        BaseGestureHandler mode = getMode(currentModes[modeIndex]);
        currentMode = mode;
        if (mode != null)
        {
            mode.onResume();
            drawView.setInputMethodName(mode.getTitle());
            showTip(mode.getTitle());
            drawView.setListener(mode.getTouchListener());
            // SpecialKeyboardMode supplies its own mode field; NavigationInputMode and chineseMode
            // supply getLayoutType. Any other handler leaves drawView's previous draw mode in
            // place here.
            if (mode instanceof SpecialKeyboardMode)
            {
                drawView.setDrawMode(((SpecialKeyboardMode) mode).mode);
            }
            else if (mode instanceof NavigationInputMode)
            {
                drawView.setDrawMode(mode.getLayoutType());
            }
            else if (mode == chineseMode)
            {
                drawView.setDrawMode(chineseMode.getLayoutType());
            }
            mode.onReset();
            drawView.invalidate();
        }
        this.drawView = drawView;
        if (softKeyboard != null)
        {
            InputConnection conn = softKeyboard.getCurrentInputConnection();
            if (conn != null)
            {
                ExtractedText et = conn.getExtractedText(new ExtractedTextRequest(), 0);
                if (et != null)
                {
                    int len = et.text.length();
                    if (len > 0)
                    {
                        // A selectionStart of -1 means no anchor, and the cursor is put at the end
                        // of the text. Otherwise the selection runs from one before the anchor to
                        // the end. With len 10 and anchor 4, selectionEnd becomes 10 and
                        // setSelection(3, 10) is sent; with anchor 12, start is 10 and end is 12.
                        if (BaseGestureHandler.selectionStart != -1)
                        {
                            BaseGestureHandler.selectionEnd = len;
                            int start, end;
                            if (BaseGestureHandler.selectionEnd < BaseGestureHandler.selectionStart)
                            {
                                start = BaseGestureHandler.selectionEnd;
                                end = BaseGestureHandler.selectionStart;
                            }
                            else
                            {
                                start = Math.max(0, BaseGestureHandler.selectionStart - 1);
                                end = BaseGestureHandler.selectionEnd;
                            }
                            conn.setSelection(start, end);
                        }
                        else conn.setSelection(len, len);
                    }
                }
            }
        }
        // Touch exploration, undo history and the keyboard window are switched on 100 ms later by
        // showWindowRunnable.
        mainHandler.postDelayed(showWindowRunnable, 100);
    }

    /**
     * Before any hideInput or presetDefault, savedModeType is 0, so the guard returns before
     * currentModes is read.
     */
    public synchronized void restoreState()
    {
        modeIndex = savedIndex;
        modeType = savedModeType;
        currentModes = savedModes;
        if (modeType == 0 || currentModes == noModes || modeIndex >= currentModes.length)
        {
            return;
        }
        showMaskWindow();
    }

    /**
     * Needs huaweiRecognizer to exist; startRecognizer creates it for the HUAWEI engine. Attaching
     * the listener here is the only start step.
     */
    public void startHuaweiRecognition()
    {
        huaweiRecognizer.setListener(huaweiListener);
        recognizing = true;
    }

    /**
     * recognizing is set even when iflyRecognizer is null, which handleRecognitionKey then treats
     * as an active session.
     */
    public void startIflyRecognition()
    {
        if (iflyRecognizer != null)
        {
            iflyRecognizer.startListening(iflyListener);
        }
        recognizing = true;
    }

    /**
     * With no inputCallback it returns before stamping lastSpeechTime, and the text stays in
     * speechBuffer. An empty buffer speaks the no-speech message and still stamps the time.
     */
    public void finishRecognition()
    {
        if (speechBuffer.length() > 0)
        {
            if (inputCallback == null) return;
            mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    inputCallback.commitText(speechBuffer.toString(), true);
                    Speaker.getInstance().speak(speechBuffer.toString());
                    speechBuffer.setLength(0);
                }
            }, 300L);
        }
        else
        {
            Speaker.getInstance().speak("您没有说话哦");
        }
        lastSpeechTime = System.currentTimeMillis();
    }

    BaseGestureHandler resolveMode(int modeType, boolean forceCurrent)
    {
        return resolveModeWithFlags(modeType, forceCurrent, false);
    }

    /**
     * With forceCurrent, codes 1, 2, 4, 5, 6 and 7 return their SpecialKeyboardMode without
     * reading settings. shiftEnglish forces strokeMode sub-mode 4 for codes 1 and 2 and sub-mode 3
     * for code 4. Code 3 always gives chineseMode, and any code outside 1 to 7 gives null.
     */
    BaseGestureHandler resolveModeWithFlags(int modeType, boolean forceCurrent, boolean shiftEnglish)
    {
        // strokeMode is one shared instance, and every setMode call below changes its sub-mode,
        // even while it is the handler on screen. Resolving a code can therefore change how the
        // active mode behaves.
        switch (modeType)
        {
            case 1:
                if (forceCurrent)
                {
                    // allowColon selects the dial pad built with layout 29 over the one built with
                    // 16.
                    return softKeyboard.allowColon ? dialPadColonInput : dialPadInput;
                }
                if (!shiftEnglish)
                {
                    // "Inputmode" defaults to 2. Value 1 gives strokeMode sub-mode 0, 2 gives
                    // the special keyboard (dialPadColonInput when allowColon is set), 4 gives
                    // sub-mode 4, and any other value gives digitInputMode.
                    int digitMode = Speaker.getInstance().getInt("Inputmode", 2);
                    if (digitMode == 1)
                    {
                        strokeMode.setMode(0);
                    }
                    else if (digitMode == 2)
                    {
                        return softKeyboard.allowColon ? dialPadColonInput : dialPadInput;
                    }
                    else if (digitMode == 4)
                    {
                        strokeMode.setMode(4);
                    }
                    else
                    {
                        return digitInputMode;
                    }
                }
                else
                {
                    strokeMode.setMode(4);
                }
                return strokeMode;
            case 2:
                if (forceCurrent)
                {
                    return numberInput;
                }
                if (!shiftEnglish)
                {
                    // Same Inputmode rules as code 1, except that value 2 gives numberInput
                    // instead of a dial pad.
                    int digitMode = Speaker.getInstance().getInt("Inputmode", 2);
                    if (digitMode == 1)
                    {
                        strokeMode.setMode(0);
                    }
                    else if (digitMode == 2)
                    {
                        return numberInput;
                    }
                    else if (digitMode == 4)
                    {
                        strokeMode.setMode(4);
                    }
                    else
                    {
                        return digitInputMode;
                    }
                }
                else
                {
                    strokeMode.setMode(4);
                }
                return strokeMode;
            case 3:
                return chineseMode;
            case 4:
                if (forceCurrent)
                {
                    return englishInput;
                }
                if (!shiftEnglish)
                {
                    // "AlphaInputmode" defaults to 2. Value 2 gives englishInput, 3 gives
                    // strokeMode sub-mode 1, 4 (or shiftEnglish) gives sub-mode 3, and anything
                    // else gives alphaMode. Sub-modes 1 and 3 are the ones isEnglishCompose looks
                    // for.
                    int modeSetting = Speaker.getInstance().getInt("AlphaInputmode", 2);
                    if (modeSetting == 2)
                    {
                        return englishInput;
                    }
                    if (modeSetting != 4)
                    {
                        if (modeSetting == 3)
                        {
                            strokeMode.setMode(1);
                            return strokeMode;
                        }
                        return alphaMode;
                    }
                }
                // Reached with shiftEnglish, or with AlphaInputmode 4.
                strokeMode.setMode(3);
                return strokeMode;
            case 5:
                if (forceCurrent)
                {
                    return navigationInput;
                }
                // NavigationInputmode defaults to 2, which gives navigationInput; 6 gives
                // handwritingInput, and any other value gives navigationMode.
                int navMode = Speaker.getInstance().getInt("NavigationInputmode", 2);
                if (navMode == 2)
                {
                    return navigationInput;
                }
                if (navMode == 6)
                {
                    return handwritingInput;
                }
                return navigationMode;
            case 7:
                if (forceCurrent)
                {
                    return editPanelInput;
                }
                // fall through
            case 6:
                // Only code 6 can get here with forceCurrent true, because code 7 has already
                // returned in that case.
                if (forceCurrent)
                {
                    return punctuationInput;
                }
                // "SymbolInputmode" defaults to 2. Value 2 gives punctuationInput, 1 gives
                // strokeMode sub-mode 2, and anything else gives symbolMode.
                int punctMode = Speaker.getInstance().getInt("SymbolInputmode", 2);
                if (punctMode == 2)
                {
                    return punctuationInput;
                }
                if (punctMode == 1)
                {
                    strokeMode.setMode(2);
                }
                else
                {
                    return symbolMode;
                }
                return strokeMode;
        }
        // Reached for code 0 from noModes and for any other unlisted code. Callers check the
        // returned handler for null before using it.
        return null;
    }

    /**
     * Each step checks for null first, so calling it again after a listener has already released,
     * as hideInput does, only repeats the flag resets. speechBuffer and inputCallback are left
     * unchanged.
     */
    public void releaseRecognizers()
    {
        BaseGestureHandler.voiceInputIdle = true;
        InputServiceForApp.setForegroundMode(softKeyboard, false);
        if (getContext() != null && mscLayout != null)
        {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // The body runs at most once, because mscLayout is nulled inside it.
            while (wm != null && mscLayout != null)
            {
                wm.removeView(mscLayout);
                mscLayout = null;
            }
        }
        if (iflyRecognizer != null)
        {
            iflyRecognizer.cancel();
            iflyRecognizer.destroy();
            iflyRecognizer = null;
        }
        if (baiduRecognizer != null)
        {
            baiduRecognizer.stop();
            baiduRecognizer.release();
            baiduRecognizer = null;
        }
        if (huaweiRecognizer != null)
        {
            huaweiRecognizer.finish();
            huaweiRecognizer = null;
        }
        recognizing = false;
        setSharedRecognizer(null);
    }

    /**
     * Chooses the mode list and starting entry from the editor's input class, then shows the mask
     * or hides input. Number fields get numberModes (type 2), datetime fields get datetimeModes
     * (4), and phone fields get phoneModes (1). Text fields get defaultModes (5) for URI, email
     * and password variations, phoneModes for phonetic, and fullModes (3) otherwise.
     */
    public void onStartInput(EditorInfo attribute, boolean restarting)
    {
        InputSettings.getInstance().setPackageName(attribute.packageName);
        BaseGestureHandler.modeSwitchedByKey = false;
        // onResume is called on the handler left from the previous editor before the mode state is
        // reset below.
        if (currentMode != null)
        {
            currentMode.onResume();
        }
        // These defaults stay in place for input classes that none of the cases match, so modeType
        // 0 leads to hideInput below.
        modeType = 0;
        currentModes = noModes;
        inputType = attribute.inputType;
        modeIndex = 0;
        switch (inputType & InputType.TYPE_MASK_CLASS)
        {
            case InputType.TYPE_CLASS_NUMBER:
                modeType = 2;
                currentModes = numberModes;
                break;
            case InputType.TYPE_CLASS_DATETIME:
                modeType = 4;
                currentModes = datetimeModes;
                break;
            case InputType.TYPE_CLASS_PHONE:
                modeType = 1;
                currentModes = phoneModes;
                break;
            case InputType.TYPE_CLASS_TEXT:
                switch (inputType & InputType.TYPE_MASK_VARIATION)
                {
                    case InputType.TYPE_TEXT_VARIATION_URI:
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        modeType = 5;
                        currentModes = defaultModes;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_PHONETIC:
                        modeType = 1;
                        currentModes = phoneModes;
                        break;
                    default:
                        modeType = 3;
                        currentModes = fullModes;
                        break;
                }
                break;
            // Raw value 32 starts fullModes at index 3 (code 2), and 128 starts defaultModes at
            // index 1 (code 2). Other values get fullModes at index 0 on API 16 and above, and
            // stay with noModes on older levels.
            case InputType.TYPE_NULL:
                // no class bits: decided by the raw input type
                if (inputType == 32)
                {
                    modeType = 3;
                    currentModes = fullModes;
                    modeIndex = 3;
                }
                else if (inputType == 128)
                {
                    modeType = 5;
                    currentModes = defaultModes;
                    modeIndex = 1;
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    modeType = 3;
                    currentModes = fullModes;
                    modeIndex = 0;
                }
                break;
        }
        // numberFirst moves the start to the first code 2: fullModes gives index 3, while
        // phoneModes has none, so -1 falls back to 0.
        if (softKeyboard.numberFirst)
        {
            modeIndex = indexOfDigitMode(currentModes);
            if (modeIndex < 0) modeIndex = 0;
        }
        String label = InputSettings.getInstance().getLabel();
        // Editors whose label starts with "com.elvator." skip the hint and restart checks. They
        // show the mask at once, or hide input when no mode applies.
        if (label != null && label.startsWith("com.elvator."))
        {
            if (modeType != 0)
            {
                showMaskWindow();
                return;
            }
            hideInput();
            return;
        }
        BaseGestureHandler mode = null;
        // The draw view is rewired here even when restarting, so it matches the new editor before
        // the early return below.
        if (drawView != null && modeType != 0)
        {
            mode = getMode(currentModes[modeIndex]);
            currentMode = mode;
            if (mode != null)
            {
                mode.onResume();
                drawView.setInputMethodName(mode.getTitle());
                drawView.setListener(mode.getTouchListener());
                if (mode instanceof SpecialKeyboardMode)
                {
                    drawView.setDrawMode(((SpecialKeyboardMode) mode).mode);
                }
                else if (mode instanceof NavigationInputMode)
                {
                    drawView.setDrawMode(mode.getLayoutType());
                }
                else if (mode == chineseMode)
                {
                    drawView.setDrawMode(chineseMode.getLayoutType());
                }
                drawView.invalidate();
            }
        }
        // A restarted or mode-less editor never shows the mask here. Input is hidden when input
        // is not restarting, no EditorInfo is stored, or the stored one is a different object from
        // attribute; the comparison is by reference.
        if (restarting || modeType == 0)
        {
            if (softKeyboard != null)
            {
                if (!softKeyboard.isInputRestarting() || softKeyboard.getEditorInfo() == null || attribute != softKeyboard.getEditorInfo())
                {
                    hideInput();
                }
            }
            return;
        }
        // The hint is stored only when a handler resolved; otherwise the older pendingHint is
        // kept.
        if (mode != null)
        {
            if (!TextUtils.isEmpty(attribute.hintText))
            {
                pendingHint = attribute.hintText.toString();
            }
            else pendingHint = null;
            showTip(mode.getTitle());
        }
        showMaskWindow();
    }

    public void setKeyboardView(LatinKeyboardView keyboardView)
    {
        this.keyboardView = keyboardView;
    }

    /**
     * Must run before the other methods. It stores softKeyboard, which getContext returns, and
     * builds every handler with this controller. The numbers passed to SpecialKeyboardMode are the
     * modes that drawView.setDrawMode receives later.
     */
    public void initModes(SoftKeyboard softKeyboard)
    {
        this.softKeyboard = softKeyboard;
        digitInputMode = new DigitInputMode(getContext(), softKeyboard, this);
        navigationMode = new NavigationMode(getContext(), softKeyboard, this);
        alphaMode = new AlphaKeyboard(getContext(), softKeyboard, this);
        chineseMode = new CharacterPanel(getContext(), softKeyboard, this);
        symbolMode = new PunctuationPanel(getContext(), softKeyboard, this);
        strokeMode = new StrokeInputMode(getContext(), softKeyboard, this);
        englishInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 13);
        shiftInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 14);
        dialPadInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 16);
        dialPadColonInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 29);
        numberInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 15);
        punctuationInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 17);
        navigationInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 18);
        editPanelInput = new SpecialKeyboardMode(getContext(), softKeyboard, this, 31);
        handwritingInput = new NavigationInputMode(getContext(), softKeyboard, this);
    }

    /**
     * Target for committed speech text. While it is null, recognized text stays in speechBuffer.
     */
    public void setInputCallback(BaseGestureHandler callback)
    {
        inputCallback = callback;
    }

    /**
     * modeSource 0 steps through the list skipping code 7, 1 steps only among codes 2, 3 and 4, 2
     * jumps to code 6 and remembers the current mode, and 3 goes back to the remembered mode. Any
     * source other than 2 also goes back to the remembered mode when one is stored, and then
     * clears it.
     */
    public void switchMode(boolean forward, int modeSource)
    {
        if (modeSource == 3 && (previousMode == null || previousIndex == -1))
        {
            return;
        }
        int count = currentModes.length;
        // If the list has no code 6, the memory just saved is cleared and nothing else changes.
        if (modeSource == 2)
        {
            boolean switchToPunct = false;
            previousMode = currentMode;
            previousIndex = modeIndex;
            for (int i = 0; i < count; i++)
            {
                if (currentModes[i] == 6)
                {
                    modeIndex = i;
                    switchToPunct = true;
                    break;
                }
            }
            if (!switchToPunct)
            {
                previousMode = null;
                previousIndex = -1;
                return;
            }
        }
        BaseGestureHandler.modeSwitchedByKey = false;
        // Without a draw view, only modeIndex may move (for source 2); currentMode stays the same.
        if (drawView != null)
        {
            drawView.setInputedAlphaStr("");
            drawView.setChineseCandidateList(null);
            drawView.setSubDrawMode(-1);
            if (currentMode != null)
            {
                currentMode.onResume();
            }
            if (modeSource == 2)
            {
                PunctuationPanel.englishMode = !SoftKeyboard.chinesePunctuation;
                currentMode = getMode(currentModes[modeIndex]);
                // This tests the mode being entered, so it shows the punctuation language just set.
                if (currentMode == punctuationInput)
                {
                    punctuationInput.refreshView();
                }
            }
            else if (previousMode != null)
            {
                currentMode = previousMode;
                modeIndex = previousIndex;
            }
            else if (modeSource == 1)
            {
                int nextModeCode;
                do
                {
                    // Adding count keeps the index non-negative when stepping back. With fullModes
                    // at index 0, backward gives (0 + 6 - 1) % 6 = 5, which is code 7 and is
                    // skipped like code 5, so the loop lands on index 3 (code 2). Forward with source 1 skips
                    // index 1 (code 6) and stops at index 2 (code 4).
                    modeIndex = (modeIndex + count + (forward ? 1 : -1)) % count;
                    nextModeCode = currentModes[modeIndex];
                }
                while (nextModeCode != 2 && nextModeCode != 3 && nextModeCode != 4);
                currentMode = getMode(currentModes[modeIndex]);
            }
            else
            {
                do
                {
                    // numberModes forward from index 0 steps to 1 (code 7), skips it and wraps
                    // back to index 0, so that list keeps its current mode.
                    modeIndex = (modeIndex + count + (forward ? 1 : -1)) % count;
                }
                while (currentModes[modeIndex] == 7);
                currentMode = getMode(currentModes[modeIndex]);
            }
            if (currentMode != null)
            {
                currentMode.onResume();
                // A return through source 3 updates the view without speaking the title.
                if (modeSource != 3)
                {
                    Speaker.getInstance().speak(currentMode.getTitle());
                }
                drawView.setInputMethodName(currentMode.getTitle());
                drawView.setListener(currentMode.getTouchListener());
                currentMode.onReset();
                // SpecialKeyboardMode, NavigationInputMode and chineseMode are redrawn at once.
                // Any other handler gets its layout type and hideHighlight instead of invalidate.
                if (currentMode instanceof SpecialKeyboardMode)
                {
                    drawView.setDrawMode(((SpecialKeyboardMode) currentMode).mode);
                    drawView.invalidate();
                }
                else if (!(currentMode instanceof NavigationInputMode))
                {
                    if (currentMode == chineseMode)
                    {
                        drawView.setDrawMode(chineseMode.getLayoutType());
                        drawView.invalidate();
                    }
                    else
                    {
                        drawView.setDrawMode(currentMode.getLayoutType());
                        drawView.hideHighlight();
                    }
                }
                else
                {
                    drawView.setDrawMode(currentMode.getLayoutType());
                    drawView.invalidate();
                }
            }
        }
        // Source 2 keeps the memory for a later return; every other source clears it here.
        if (modeSource != 2)
        {
            previousMode = null;
            previousIndex = -1;
        }
    }

    /**
     * The bounds checks return false instead of throwing when modeIndex lies outside the list.
     */
    public boolean isModeActive(int modeType)
    {
        return modeIndex >= 0 && modeIndex < currentModes.length && currentModes[modeIndex] == modeType;
    }

    /**
     * Returns false, leaving the touch unconsumed, while voiceInputIdle is set; otherwise the touch
     * is always consumed. The lower half while recognizing cancels one engine (baiduRecognizer
     * first, then iflyRecognizer, then huaweiRecognizer), clears the buffer and announces the
     * restart. It then restarts through speechHandler. The upper half while recognizing ends
     * listening and keeps the buffer. If a recognizer exists while recognizing is false, only a
     * wait message is spoken.
     */
    public boolean handleRecognitionKey(boolean lowerHalf)
    {
        if (BaseGestureHandler.voiceInputIdle)
        {
            return false;
        }
        // When no engine exists and recognizing is false, neither half does anything, yet the
        // touch is still consumed.
        if (recognizing || (iflyRecognizer == null && baiduRecognizer == null && huaweiRecognizer == null))
        {
            if (lowerHalf)
            {
                if (recognizing)
                {
                    recognizing = false;
                    speechBuffer.setLength(0);
                    if (baiduRecognizer != null)
                    {
                        baiduRecognizer.cancel();
                    }
                    else if (iflyRecognizer != null)
                    {
                        iflyRecognizer.cancel();
                    }
                    else if (huaweiRecognizer != null)
                    {
                        huaweiRecognizer.cancelAndRestart();
                    }
                    // The Runnable given to speak plays the prompt and sends an empty message to
                    // speechHandler, which restarts the current engine.
                    Speaker.getInstance().speak("重新开始", new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BaseGestureHandler.playPrompt();
                            speechHandler.obtainMessage().sendToTarget();
                        }
                    });
                }
            }
            else if (recognizing)
            {
                // Only the first non-null engine, in the order baidu, ifly, huawei, is told to
                // stop.
                if (baiduRecognizer != null)
                {
                    baiduRecognizer.stop();
                }
                else if (iflyRecognizer != null)
                {
                    iflyRecognizer.stopListening();
                }
                else if (huaweiRecognizer != null)
                {
                    huaweiRecognizer.end();
                }
            }
        }
        else
        {
            Speaker.getInstance().speak("识别中，请稍后");
        }
        return true;
    }

    /**
     * Uses the stored settings; switchToModeType calls resolveMode with forceCurrent true instead.
     */
    BaseGestureHandler getMode(int modeType)
    {
        return resolveMode(modeType, false);
    }

    public synchronized void hideInput()
    {
        // Removing the pending show first keeps a showMaskWindow from just before this call from
        // reopening the keyboard window.
        mainHandler.removeCallbacks(showWindowRunnable);
        releaseRecognizers();
        if (ClipboardPopup.getInstance().isShowing())
        {
            ClipboardPopup.getInstance().removeWindows(softKeyboard);
        }
        if (maskShowing)
        {
            hideKeyboardView();
        }
        maskShowing = false;
        tipHandler.removeCallbacks(tipRunnable);
        if (getContext() != null && maskLayouts.size() > 0)
        {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            FrameLayout layout;
            while (wm != null && (layout = maskLayouts.poll()) != null)
            {
                wm.removeView(layout);
            }
        }
        // State is saved before it is cleared so that restoreState can return to it. For example,
        // fullModes at index 2 comes back showing code 4.
        savedIndex = modeIndex;
        savedModeType = modeType;
        savedModes = currentModes;
        modeIndex = 0;
        modeType = 0;
        currentModes = noModes;
        if (softKeyboard != null)
        {
            softKeyboard.hideHelper(false);
            softKeyboard.hideWindow();
        }
        setTouchExplorationMode(false);
        ComposeBuffer.instance.setEnabled(false);
    }

    /**
     * requestHideSelf(0) asks the input method service to hide its window; keyboardView is closed
     * only once setKeyboardView has supplied it.
     */
    private void hideKeyboardView()
    {
        softKeyboard.requestHideSelf(0);
        if (keyboardView != null)
        {
            keyboardView.closing();
        }
    }

    public void switchToNextMode(boolean forward)
    {
        switchMode(forward, 0);
    }

    /**
     * Jumps to the first entry equal to modeType, using forceCurrent, so stored settings are
     * ignored and code 7 gives editPanelInput. Code 6 remembers the current mode and index for
     * switchMode(…, 3); any other code clears that memory. Returns false, with the memory cleared,
     * when the code is not in the list. Without a draw view only modeIndex moves.
     */
    public boolean switchToModeType(int modeType, boolean speak)
    {
        previousIndex = -1;
        previousMode = null;
        if (modeType == 6)
        {
            previousIndex = modeIndex;
            previousMode = currentMode;
        }
        boolean found = false;
        for (int i = 0; i < currentModes.length; i++)
        {
            if (modeType == currentModes[i])
            {
                modeIndex = i;
                found = true;
                break;
            }
        }
        if (!found)
        {
            previousIndex = -1;
            previousMode = null;
            return false;
        }
        if (drawView != null)
        {
            drawView.setInputedAlphaStr("");
            drawView.setChineseCandidateList(null);
            drawView.setSubDrawMode(-1);
            if (currentMode != null)
            {
                currentMode.onResume();
            }
            // forceCurrent makes code 7 give editPanelInput and makes codes 1, 2, 4 and 5 give
            // their SpecialKeyboardMode whatever the stored settings say.
            BaseGestureHandler mode = resolveMode(modeType, true);
            currentMode = mode;
            if (mode != null)
            {
                mode.onResume();
                if (modeType == 6)
                {
                    PunctuationPanel.englishMode = !SoftKeyboard.chinesePunctuation;
                    if (mode == punctuationInput)
                    {
                        punctuationInput.refreshView();
                    }
                    // The key help is added only when speak is true; switchToType passes false.
                    String keyHelp = speak ? "，按1到9键直接输入常用标点，按0键切换标点输入模式。" : "";
                    Speaker.getInstance().speak((PunctuationPanel.englishMode ? "英文标点" : "中文标点") + keyHelp);
                }
                else
                {
                    Speaker.getInstance().speak(mode.getTitle());
                }
                drawView.setInputMethodName(mode.getTitle());
                drawView.setListener(mode.getTouchListener());
                mode.onReset();
                if (mode instanceof SpecialKeyboardMode)
                {
                    drawView.setDrawMode(((SpecialKeyboardMode) mode).mode);
                    drawView.invalidate();
                }
                else if (mode instanceof NavigationInputMode)
                {
                    drawView.setDrawMode(mode.getLayoutType());
                    drawView.invalidate();
                }
                else if (mode != chineseMode)
                {
                    drawView.setDrawMode(mode.getLayoutType());
                    drawView.hideHighlight();
                }
                else
                {
                    drawView.setDrawMode(chineseMode.getLayoutType());
                    drawView.invalidate();
                }
            }
        }
        return true;
    }

    public BaseGestureHandler getCurrentMode()
    {
        return currentMode;
    }

    public boolean switchToType(int modeType)
    {
        return switchToModeType(modeType, false);
    }

    public DrawView getDrawView()
    {
        return drawView;
    }

    public int getModeType()
    {
        return modeType;
    }

    /**
     * symbolOnlyModes counts as inactive as well; all three tests compare references.
     */
    public boolean isInactive()
    {
        return currentModes == noModes || modeType == 0 || currentModes == symbolOnlyModes;
    }

    public boolean hasDigitMode()
    {
        if (currentModes == null)
        {
            return false;
        }
        for (int modeCode : currentModes)
        {
            if (modeCode == 2)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only creates and configures the engine that VoiceEngineRegistry names; listening starts
     * later through startIflyRecognition or startHuaweiRecognition. recognizing is set even when
     * the default case creates nothing.
     */
    public void startRecognizer()
    {
        VoiceEngine engine = VoiceEngineRegistry.getCurrentEngine(softKeyboard);
        switch (engine)
        {
            case IFLY:
                iflyRecognizer = SpeechRecognizer.createRecognizer(softKeyboard, new InitListener()
                {
                    @Override
                    public void onInit(int code)
                    {
                        // A code of 0 counts as success and is not spoken. 11201 speaks the same
                        // daily-limit message as iflyListener, and any other code is spoken with a
                        // failure prefix.
                        if (code != 0)
                        {
                            if (code == 11201)
                            {
                                Speaker.getInstance().speak("讯飞语音输入已达到当天限制次数，请在输入法设置中切换到百度语音输入或明天再试");
                            }
                            else Speaker.getInstance().speak("监听失败，错误码：" + code);
                        }
                    }
                });
                setSharedRecognizer(iflyRecognizer);
                configureIflyParams();
                break;
            case HUAWEI:
                huaweiRecognizer = new SpeechRecognizer2();
                break;
            default:
                break;
        }
        recognizing = true;
    }

    /**
     * isChineseMode needs InputSettings.inputMethod 5 and isChineseInputMode needs 2, while
     * isChineseInput checks only that chineseMode is the current handler.
     */
    public boolean isChineseMode()
    {
        return currentMode == chineseMode && InputSettings.getInstance().inputMethod == 5;
    }

    public boolean isPunctuationMode()
    {
        return currentMode == punctuationInput;
    }

    public boolean isHandwritingMode()
    {
        return currentMode == handwritingInput;
    }

    public boolean isChineseInputMode()
    {
        return getCurrentMode() == chineseMode && InputSettings.getInstance().inputMethod == 2;
    }

    /**
     * Only defaultModes and fullModes can report English composing. strokeMode counts only in
     * sub-modes 1 and 3, the ones code 4 sets in resolveModeWithFlags.
     */
    public boolean isEnglishCompose()
    {
        BaseGestureHandler mode = getCurrentMode();
        if (currentModes != defaultModes && currentModes != fullModes)
        {
            return false;
        }
        if (mode == alphaMode || mode == shiftInput || mode == englishInput)
        {
            return true;
        }
        else
        {
            if (mode == strokeMode)
            {
                int subMode = strokeMode.getMode();
                if (subMode == 1 || subMode == 3)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isChineseInput()
    {
        return currentMode == chineseMode;
    }

    public boolean isDefaultModes()
    {
        return currentModes == defaultModes;
    }

    /**
     * Code 2 is the number mode and code 1 the dial pad; both checks guard the index the same way
     * isModeActive does.
     */
    public boolean isDigitMode()
    {
        return modeIndex >= 0 && modeIndex < currentModes.length && currentModes[modeIndex] == 2;
    }

    public boolean isDialDigitMode()
    {
        return modeIndex >= 0 && modeIndex < currentModes.length && currentModes[modeIndex] == 1;
    }

    public boolean isFullModes()
    {
        return currentModes == fullModes;
    }

    public boolean isDecimalMode()
    {
        return currentModes == numberModes;
    }

    public boolean isDialMode()
    {
        return currentModes == phoneModes;
    }

    /**
     * Reports whether any engine object exists, which is not the same as the recognizing flag:
     * startIflyRecognition can set that flag with no engine present.
     */
    public boolean isRecognizing()
    {
        return iflyRecognizer != null || baiduRecognizer != null || huaweiRecognizer != null;
    }

    /**
     * Calls onCreate on each handler field that initModes has built; before initModes every field
     * is null and nothing is called.
     */
    public void releaseModes()
    {
        if (digitInputMode != null) digitInputMode.onCreate();
        if (navigationMode != null) navigationMode.onCreate();
        if (navigationMode != null) navigationMode.onCreate();
        if (alphaMode != null) alphaMode.onCreate();
        if (chineseMode != null) chineseMode.onCreate();
        if (symbolMode != null) symbolMode.onCreate();
        if (strokeMode != null) strokeMode.onCreate();
        if (englishInput != null) englishInput.onCreate();
        if (shiftInput != null) shiftInput.onCreate();
        if (dialPadInput != null) dialPadInput.onCreate();
        if (dialPadColonInput != null) dialPadColonInput.onCreate();
        if (numberInput != null) numberInput.onCreate();
        if (punctuationInput != null) punctuationInput.onCreate();
        if (navigationInput != null) navigationInput.onCreate();
        if (editPanelInput != null) editPanelInput.onCreate();
        if (handwritingInput != null) handwritingInput.onCreate();
    }

    /**
     * restoreState after this shows defaultModes at index 1, which is code 2.
     */
    public void presetDefault()
    {
        savedModeType = 5;
        savedModes = defaultModes;
        savedIndex = 1;
    }

    public void clearCandidates()
    {
        if (drawView != null)
        {
            drawView.setInputedAlphaStr("");
            drawView.setChineseCandidateList(null);
        }
    }

    /**
     * Drops any text gathered so far, so a pending commit Runnable that runs afterwards commits an
     * empty string.
     */
    public void clearSpeechBuffer()
    {
        speechBuffer.setLength(0);
    }

    /**
     * Needs iflyRecognizer to be non-null; startRecognizer calls this right after creating it.
     */
    @SuppressLint("SdCardPath")
    public void configureIflyParams()
    {
        // 设置参数
        iflyRecognizer.setParameter("params", null);
        // 设置识别引擎
        iflyRecognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        iflyRecognizer.setParameter("result_type", "json");
        // 方言相关
        int[] languages = new int[]
        {R.string.msc_mandarin_en, R.string.msc_cantonese_en, R.string.msc_henan_en, R.string.msc_english_en};
        // 获取所选取的语言
        int index = Speaker.getInstance().getInt("MscLanguage", 0) % languages.length;
        // MscLanguage picks one of four language strings modulo 4, so a stored 5 selects index 1.
        // Only the string "en_us" switches the language; every other value is sent as an accent
        // under zh_cn.
        String accent = null;
        if (getContext() != null) accent = getContext().getString(languages[index]);
        if (accent.equals("en_us"))
        {
            // 设置语言
            iflyRecognizer.setParameter("language", "en_us");
        }
        else
        {
            // 设置语言
            iflyRecognizer.setParameter("language", "zh_cn");
            // 设置语言区域
            iflyRecognizer.setParameter("accent", accent);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        iflyRecognizer.setParameter("vad_bos", "5000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        iflyRecognizer.setParameter("vad_eos", "1800");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        iflyRecognizer.setParameter("asr_ptt", Speaker.getInstance().getBoolean("MscHasSymbol", true) ? "1" : "0");
        // 设置音频格式
        iflyRecognizer.setParameter("audio_format", "wav");
    }

    /**
     * Returns the SoftKeyboard stored by initModes, so it is null until then; the null checks in
     * the show and release paths rely on this.
     */
    private Context getContext()
    {
        return softKeyboard;
    }

    /**
     * Shared by all three engines' listeners. It is cleared after a commit, on a lower-half
     * restart and by clearSpeechBuffer, but never by releaseRecognizers.
     */
    private StringBuilder speechBuffer = new StringBuilder();
    /**
     * Set through setInputCallback. The commit paths check it for null before posting, so text can
     * remain buffered while no callback is set.
     */
    private BaseGestureHandler inputCallback = null;
}
