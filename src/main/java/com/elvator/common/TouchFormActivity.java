package com.elvator.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGestureHandler;

/**
 * A screen worked by gestures and keys. A left swipe is Back, a right swipe is the soft-right
 * (confirm) key and a long press speaks the help; subclasses act on onBackPressed and onKeyUp.
 */
public class TouchFormActivity extends Activity {
    /** Spoken when the screen is entered. */
    protected String mEnterString;
    /** Spoken as help for the screen. */
    protected String mContextHelpString;

    private TouchGestureHandler formGestureHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usesFormGestures()) {
            formGestureHandler = new TouchGestureHandler(this) {
                @Override
                protected void onGesture(int gestureId, MotionEvent event) {
                    onFormGesture(gestureId);
                }
            };
        }
    }

    /**
     * Whether the window's touches are read as form gestures; false where the list or the
     * subclass's own gesture handler reads them.
     */
    protected boolean usesFormGestures() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (formGestureHandler != null) {
            View decor = getWindow().getDecorView();
            formGestureHandler.onTouch(decor, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Acts on a form gesture; returns whether the gesture has an action here. */
    public boolean onFormGesture(int gestureId) {
        switch (gestureId) {
            case TouchGesture.SWIPE_LEFT:
                onBackPressed();
                return true;
            case TouchGesture.SWIPE_RIGHT:
                onKeyUp(KeyEvent.KEYCODE_SOFT_RIGHT,
                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_RIGHT));
                return true;
            case TouchGesture.LONG_PRESS:
                String help = mContextHelpString != null ? mContextHelpString : mEnterString;
                if (help != null) {
                    Speaker.getInstance().speak(help);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
