package com.elvator.common;

import android.view.MotionEvent;

/**
 * Turns the hover events that touch exploration sends into the touch events the views handle.
 */
public class MotionEventUtil {

    /**
     * Returns a new event (the caller recycles it): hover enter becomes down, hover move becomes
     * move and hover exit becomes up; any other action is kept.
     */
    public static MotionEvent convertHoverToTouch(MotionEvent event) {
        MotionEvent touch = MotionEvent.obtain(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                touch.setAction(MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                touch.setAction(MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                touch.setAction(MotionEvent.ACTION_UP);
                break;
            default:
                break;
        }
        return touch;
    }

    public static MotionEvent hoverToTouch(MotionEvent event) {
        return convertHoverToTouch(event);
    }
}
