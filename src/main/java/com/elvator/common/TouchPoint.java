package com.elvator.common;

/**
 * One sample of a touch: screen coordinates and the time it was taken.
 */
public class TouchPoint {
    private int x;
    private int y;
    private final long time;

    public TouchPoint(int x, int y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    public TouchPoint(TouchPoint other) {
        this(other.x, other.y, other.time);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public long getTime() {
        return time;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
