package com.elvator.common;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.elvator.common.gesture.TouchGestureHandler;

/**
 * A form around one text field. Its subclass attaches its own gesture handler to its layout; the
 * field's touches are passed to that handler, and the soft-right key saves and returns.
 */
public class InputTouchFormActivity extends TouchFormActivity {

    @Override
    protected boolean usesFormGestures() {
        return false;
    }

    /**
     * Passes the field's touches to the gesture handler attached to the nearest view around it,
     * so gestures made on the field act like gestures on the rest of the screen.
     */
    protected void setupEditText(EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return forwardToEnclosingHandler(v, event);
            }
        });
        editText.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                return forwardToEnclosingHandler(v, event);
            }
        });
    }

    private static boolean forwardToEnclosingHandler(View view, MotionEvent event) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            TouchGestureHandler handler = TouchGestureHandler.getAttachedHandler((View) parent);
            if (handler != null) {
                return handler.onTouch((View) parent, event);
            }
        }
        return false;
    }

    /** Leaves the form; subclasses save first. */
    protected void saveAndReturn() {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
            saveAndReturn();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
