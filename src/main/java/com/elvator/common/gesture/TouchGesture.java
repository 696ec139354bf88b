package com.elvator.common.gesture;

/**
 * The gestures TouchGestureHandler recognises, by id, and what it reports with each.
 */
public final class TouchGesture {
    /** One finger, quick straight swipes. */
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;
    /** Two fingers, straight swipes. */
    public static final int TWO_FINGER_UP = 5;
    public static final int TWO_FINGER_DOWN = 6;
    public static final int TWO_FINGER_LEFT = 7;
    public static final int TWO_FINGER_RIGHT = 8;
    /** One finger, two strokes at a right angle: the first direction, then the second. */
    public static final int UP_THEN_LEFT = 9;
    public static final int UP_THEN_RIGHT = 10;
    public static final int DOWN_THEN_LEFT = 11;
    public static final int DOWN_THEN_RIGHT = 12;
    public static final int LEFT_THEN_UP = 13;
    public static final int LEFT_THEN_DOWN = 14;
    public static final int RIGHT_THEN_UP = 15;
    public static final int RIGHT_THEN_DOWN = 16;
    public static final int TAP = 20;
    public static final int DOUBLE_TAP = 21;
    /** One finger held still. */
    public static final int LONG_PRESS = 23;
    /** One finger moving slowly over the screen, reported for every move. */
    public static final int TOUCH_MOVE = 25;

    private TouchGesture() {
    }

    /** Where a gesture started and ended, how long it took and with how many fingers. */
    public static class TouchInfo {
        public final int gestureId;
        public final float startX;
        public final float startY;
        public final float endX;
        public final float endY;
        public final long duration;
        public final int pointerCount;

        public TouchInfo(int gestureId, float startX, float startY, float endX, float endY,
                         long duration, int pointerCount) {
            this.gestureId = gestureId;
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.duration = duration;
            this.pointerCount = pointerCount;
        }
    }
}
