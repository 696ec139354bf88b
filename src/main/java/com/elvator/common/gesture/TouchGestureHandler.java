/*
 * Turns a view's touch and hover events into gesture ids and hands each to onGesture. A press
 * starts tracking and builds a path of first-finger points. Moves decide whether the finger is
 * swiping, which is judged when it lifts, or exploring, which reports TOUCH_MOVE at once. The lift
 * classifies the touch as a two-finger swipe, a one-finger swipe or corner, or, for a still
 * finger, a tap, double tap or long press. The per-touch fields are shared state that each press
 * resets and each lift reads.
 */
package com.elvator.common.gesture;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.MotionEventUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns the touch (and touch-exploration hover) events of a view into the gestures of
 * TouchGesture and hands each to the listener set for its id. A quick stroke is a swipe; a finger
 * that rests for a moment before moving explores (TOUCH_MOVE for every move); a still touch is a
 * tap, a double tap or, when held, a long press.
 */
public class TouchGestureHandler implements View.OnTouchListener {

    public interface TouchActionListener {
        void onTouchActionPerformed(MotionEvent event, TouchGesture.TouchInfo info);
    }

    /** A finger that moves within this time of touching down is swiping, later it is exploring. */
    private static final long EXPLORE_DELAY = 250;
    /**
     * A still touch held at least this long before lifting is a long press rather than a tap.
     */
    private static final long LONG_PRESS_TIME = 800;
    /** Longest time from the end of a tap to the start of the next for a double tap. */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    /** Weak on both sides: the view's own touch listener is what keeps its handler alive. */
    private static final Map<View, WeakReference<TouchGestureHandler>> attachedHandlers =
            new WeakHashMap<View, WeakReference<TouchGestureHandler>>();

    /**
     * Sparse map from gesture id to listener; an id with no entry is ignored by the default
     * onGesture.
     */
    private final SparseArray<TouchActionListener> listeners = new SparseArray<TouchActionListener>();
    /**
     * Both distances are given in dp and scaled to pixels by the display density in the
     * constructor, so at density 2 the slop is 16 px and a swipe needs 80 px.
     */
    private final float touchSlop;
    private final float swipeMinDistance;
    private boolean enabled = true;

    /**
     * State for the current touch, reset by start and read by move and finish.
     */
    private boolean tracking = false;
    private boolean moved = false;
    private boolean swiping = false;
    private boolean explored = false;
    private int maxPointers = 0;
    private int firstPointerId = 0;
    private float downX;
    private float downY;
    private long downTime;
    private float lastX;
    private float lastY;
    private final List<float[]> path = new ArrayList<float[]>();

    /**
     * Up time of the last single tap, or -1 when no tap is waiting to be paired into a double tap.
     */
    private long lastTapUpTime = -1;
    private float lastTapX;
    private float lastTapY;

    /**
     * Built by dispatch just before onGesture, so listeners reading it see the gesture now being
     * reported.
     */
    private TouchGesture.TouchInfo currentInfo;

    public TouchGestureHandler(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 8 * density;
        swipeMinDistance = 40 * density;
    }

    /** Also makes this the touch and hover listener of attachTo. */
    public TouchGestureHandler(Context context, View attachTo) {
        this(context);
        attachTo.setOnTouchListener(this);
        // Touch-exploration hover events go through the same onTouch path as ordinary touches.
        attachTo.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                return onTouch(v, event);
            }
        });
        // Guarded because the static map is shared by every handler.
        synchronized (attachedHandlers) {
            attachedHandlers.put(attachTo, new WeakReference<TouchGestureHandler>(this));
        }
    }

    /** The handler made with the view constructor for this view, or null. */
    public static TouchGestureHandler getAttachedHandler(View view) {
        synchronized (attachedHandlers) {
            WeakReference<TouchGestureHandler> handler = attachedHandlers.get(view);
            // Null both when the view was never registered and when its handler has already been
            // collected.
            return handler == null ? null : handler.get();
        }
    }

    public void setListener(int gestureId, TouchActionListener listener) {
        listeners.put(gestureId, listener);
    }

    public TouchActionListener getListener(int gestureId) {
        return listeners.get(gestureId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Drops the touch in progress, so after re-enabling, the next press or move starts a
            // fresh one.
            tracking = false;
        }
    }

    /**
     * Called for every gesture recognised; hands it to the listener set for the id. Subclasses
     * override it to act on gestures themselves.
     */
    protected void onGesture(int gestureId, MotionEvent event) {
        TouchActionListener listener = listeners.get(gestureId);
        if (listener != null) {
            listener.onTouchActionPerformed(event, currentInfo);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_EXIT:
                // The converted event is a separate object, so it is recycled in the finally block
                // even when handling throws.
                MotionEvent touch = MotionEventUtil.convertHoverToTouch(event);
                try {
                    handleTouch(touch);
                } finally {
                    touch.recycle();
                }
                // Every event is consumed while enabled, so the view's own touch handling never
                // sees it.
                return true;
            default:
                handleTouch(event);
                return true;
        }
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (tracking) {
                    maxPointers = Math.max(maxPointers, event.getPointerCount());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    // A move with no press seen, for example the first hover move, begins tracking
                    // instead.
                    start(event);
                    break;
                }
                move(event);
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    // The lift point is recorded first, so finish classifies the stroke by where
                    // the finger actually ended.
                    move(event);
                    finish(event);
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }

    private void start(MotionEvent event) {
        tracking = true;
        moved = false;
        swiping = false;
        explored = false;
        maxPointers = event.getPointerCount();
        firstPointerId = event.getPointerId(0);
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        downTime = event.getEventTime();
        path.clear();
        path.add(new float[] { downX, downY });
    }

    private void move(MotionEvent event) {
        maxPointers = Math.max(maxPointers, event.getPointerCount());
        // Only the first finger's track is followed; once that finger has lifted, later moves add
        // nothing.
        int index = event.findPointerIndex(firstPointerId);
        if (index < 0) {
            return;
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        path.add(new float[] { lastX, lastY });
        // The swipe and explore rules apply only to one-finger MOVE events; the call from
        // ACTION_UP stops here.
        if (maxPointers > 1 || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return;
        }
        long elapsed = event.getEventTime() - downTime;
        // Decided only once, on first leaving the slop: leaving within 250 ms makes a swipe,
        // leaving later an exploration.
        if (!moved && distance(downX, downY, lastX, lastY) > touchSlop) {
            moved = true;
            swiping = elapsed < EXPLORE_DELAY;
        }
        // Any non-swiping move arriving 250 ms or more after the press reports TOUCH_MOVE and
        // marks the touch explored, even inside the slop.
        if (!swiping && elapsed >= EXPLORE_DELAY) {
            explored = true;
            dispatch(TouchGesture.TOUCH_MOVE, event);
        }
    }

    private void finish(MotionEvent event) {
        if (maxPointers > 1) {
            int direction = direction(lastX - downX, lastY - downY);
            if (direction != 0) {
                // Directions 1 to 4 map onto ids 5 to 8; an upward two-finger drag gives 1, so
                // TWO_FINGER_UP.
                dispatch(TouchGesture.TWO_FINGER_UP + direction - 1, event);
            }
            return;
        }
        if (swiping) {
            int gesture = classifyStroke();
            if (gesture != 0) {
                dispatch(gesture, event);
            }
            return;
        }
        // A slow drag or an exploration ends without any further gesture.
        if (moved || explored) {
            return;
        }
        if (event.getEventTime() - downTime >= LONG_PRESS_TIME) {
            // Resetting the pending tap stops a tap just after the long press from counting as a
            // double tap.
            lastTapUpTime = -1;
            dispatch(TouchGesture.LONG_PRESS, event);
        } else if (lastTapUpTime >= 0 && downTime - lastTapUpTime <= DOUBLE_TAP_TIMEOUT
                && distance(lastTapX, lastTapY, downX, downY) <= swipeMinDistance) {
            lastTapUpTime = -1;
            dispatch(TouchGesture.DOUBLE_TAP, event);
        } else {
            lastTapUpTime = event.getEventTime();
            lastTapX = downX;
            lastTapY = downY;
            dispatch(TouchGesture.TAP, event);
        }
    }

    /** A straight swipe (1-4), a two-stroke corner (9-16), or 0 when the stroke is too short. */
    private int classifyStroke() {
        float dx = lastX - downX;
        float dy = lastY - downY;
        float length = (float) Math.hypot(dx, dy);
        // The point farthest from the line between the ends is where a corner would be.
        float[] corner = null;
        float farthest = 0;
        for (float[] p : path) {
            float d = length == 0 ? distance(downX, downY, p[0], p[1])
                    : Math.abs(dx * (downY - p[1]) - dy * (downX - p[0])) / length;
            if (d > farthest) {
                farthest = d;
                corner = p;
            }
        }
        // At density 2 a corner needs a bend of more than 40 px from the chord and two legs of at
        // least 60 px each.
        if (corner != null && farthest > swipeMinDistance / 2
                && distance(downX, downY, corner[0], corner[1]) >= swipeMinDistance * 0.75f
                && distance(corner[0], corner[1], lastX, lastY) >= swipeMinDistance * 0.75f) {
            // A minimum of 0 gives a direction for any non-zero leg.
            int first = direction(corner[0] - downX, corner[1] - downY, 0);
            int second = direction(lastX - corner[0], lastY - corner[1], 0);
            int cornerGesture = cornerGesture(first, second);
            if (cornerGesture != 0) {
                return cornerGesture;
            }
        }
        // Any stroke with no qualifying corner falls back to a straight swipe by its overall
        // displacement.
        return direction(dx, dy);
    }

    private static int cornerGesture(int first, int second) {
        // Packs two directions into one number: up (1) then left (3) gives 13, so UP_THEN_LEFT;
        // same-axis pairs such as 12 give 0.
        switch (first * 10 + second) {
            case 13: return TouchGesture.UP_THEN_LEFT;
            case 14: return TouchGesture.UP_THEN_RIGHT;
            case 23: return TouchGesture.DOWN_THEN_LEFT;
            case 24: return TouchGesture.DOWN_THEN_RIGHT;
            case 31: return TouchGesture.LEFT_THEN_UP;
            case 32: return TouchGesture.LEFT_THEN_DOWN;
            case 41: return TouchGesture.RIGHT_THEN_UP;
            case 42: return TouchGesture.RIGHT_THEN_DOWN;
            default: return 0;
        }
    }

    /** 1 up, 2 down, 3 left, 4 right by the longer axis, or 0 when shorter than a swipe. */
    private int direction(float dx, float dy) {
        return direction(dx, dy, swipeMinDistance);
    }

    private static int direction(float dx, float dy, float minDistance) {
        if (Math.hypot(dx, dy) < minDistance || (dx == 0 && dy == 0)) {
            return 0;
        }
        // Ties go vertical, and a negative dy is up because screen y grows downward.
        if (Math.abs(dy) >= Math.abs(dx)) {
            return dy < 0 ? TouchGesture.SWIPE_UP : TouchGesture.SWIPE_DOWN;
        }
        return dx < 0 ? TouchGesture.SWIPE_LEFT : TouchGesture.SWIPE_RIGHT;
    }

    private void dispatch(int gestureId, MotionEvent event) {
        currentInfo = new TouchGesture.TouchInfo(gestureId, downX, downY, lastX, lastY,
                event.getEventTime() - downTime, maxPointers);
        onGesture(gestureId, event);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
