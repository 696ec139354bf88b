package com.elvator.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elvator.common.Speaker;
import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGestureHandler;

/**
 * A full-screen dialog in the caller's window, answered by gestures or keys: a right swipe
 * (Enter, soft-right) answers yes, a left swipe (Back, soft-left) answers no; up and down swipes
 * scroll, a tap or long press repeats the prompt. The prompt and the two answers are spoken when it
 * shows, and the listener hears the answer once the dialog is gone.
 */
public class FullScreenDialog extends Dialog implements ViewSwitcher.ViewFactory {

    public interface onResultListener {
        void onResult(boolean ok);
    }

    private onResultListener resultListener;
    private boolean answered = false;

    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnResultListener(onResultListener listener) {
        this.resultListener = listener;
    }

    /** The views of a TextSwitcher showing the dialog's text. */
    @Override
    public View makeView() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Reads the gestures (touches and touch-exploration hovers) made on the given view. */
    protected void compatIceCream(int rootViewId) {
        View root = findViewById(rootViewId);
        new TouchGestureHandler(getContext(), root) {
            @Override
            protected void onGesture(int gestureId, MotionEvent event) {
                onDialogGesture(gestureId, event);
            }
        };
    }

    private void onDialogGesture(int gestureId, MotionEvent event) {
        switch (gestureId) {
            case TouchGesture.SWIPE_RIGHT:
                answer(true);
                break;
            case TouchGesture.SWIPE_LEFT:
                answer(false);
                break;
            case TouchGesture.SWIPE_UP:
                onScrollUp((int) event.getY());
                break;
            case TouchGesture.SWIPE_DOWN:
                onScrollDown((int) event.getY());
                break;
            case TouchGesture.TAP:
                onSingleTapUp(event);
                break;
            case TouchGesture.LONG_PRESS:
                speakPrompt();
                break;
            default:
                break;
        }
    }

    /** A swipe down (or the down key); y is where it ended. */
    public void onScrollDown(int y) {
        speakPrompt();
    }

    /** A swipe up (or the up key); y is where it ended. */
    public void onScrollUp(int y) {
        speakPrompt();
    }

    public boolean onSingleTapUp(MotionEvent e) {
        speakPrompt();
        return true;
    }

    public String optOkText() {
        return "右滑确认";
    }

    public String optCancelText() {
        return "左滑取消";
    }

    public String optPromptText() {
        return null;
    }

    /** Whether a yes may close the dialog; a subclass checks its input here. */
    protected boolean onConfirm() {
        return true;
    }

    /** Closes the dialog with this answer and tells the listener; later answers are ignored. */
    protected void answer(boolean ok) {
        if (answered) {
            return;
        }
        if (ok && !onConfirm()) {
            return;
        }
        answered = true;
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(ok);
        }
    }

    private void speakPrompt() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { optPromptText(), optOkText(), optCancelText() }) {
            if (part != null && part.length() > 0) {
                if (sb.length() > 0) {
                    sb.append("，");
                }
                sb.append(part);
            }
        }
        if (sb.length() > 0) {
            Speaker.getInstance().speak(sb.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        answered = false;
        speakPrompt();
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                answer(true);
                return true;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                answer(false);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                onScrollUp(0);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onScrollDown(0);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
