/*
 * Turns key down/up pairs into tap or long-press callbacks, using a Handler bound to the thread
 * that constructs the helper. onKeyDown marks the key as pending and schedules two things: a
 * long-press runnable after longPressTimeoutMs, and an empty message whose what is the key code
 * after tapTimeoutMs. onKeyUp cancels the long press and, if that message is still queued, removes
 * it and reports a tap. A release before tapTimeoutMs is therefore a tap, a hold past
 * longPressTimeoutMs is a long press, and a release between the two reports neither. The lock
 * guards longPressRunnable between the handler thread and callers.
 */
package app.device;

import android.os.Handler;
import android.view.KeyEvent;

public class KeyLongPressHelper {
    // 按下后在此时间内抬起视为单击，默认是这个数值
    public static int tapTimeoutMs = 230;
    /**
     * Both timeouts are static, so changing one affects every instance created before or after.
     */
    public static int longPressTimeoutMs = 1000;

    public interface KeyCallback {
        /**
         * @param keyCode
         * @return True if the callback consumed the event, false if it needs
         * further processing.
         */
        boolean onKeyTap(int keyCode);

        boolean onKeyLongPress(int keyCode, KeyEvent keyEvent);
    }

    /**
     * An empty array used only as a monitor; longPressRunnable is read and replaced only while
     * holding it.
     */
    protected Object lock = new byte[0];
    protected Handler handler;
    protected Runnable longPressRunnable;
    protected KeyCallback callback;

    protected long downTime;
    protected int pendingKeyCode = -1;

    public KeyLongPressHelper() {
        handler = new Handler();
    }

    public void setCallback(KeyCallback callback) {
        this.callback = callback;
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean handled = false;

        // 同一个事件
        if (pendingKeyCode == keyCode || downTime == keyEvent.getDownTime()) {
            return handled;
        }

        downTime = keyEvent.getDownTime();
        cancelLongPress();
        pendingKeyCode = keyCode;
        if (callback != null) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // A runnable that was cancelled or replaced by a newer press no longer
                        // matches the field and does nothing.
                        if (longPressRunnable == this) {
                            if (callback != null) {
                                callback.onKeyLongPress(keyCode, keyEvent);
                            }
                            longPressRunnable = null;
                        }
                    }
                }
            };
            handler.postDelayed(longPressRunnable, longPressTimeoutMs);
            // The message's what is the key code, and onKeyUp tests hasMessages(keyCode) to tell
            // whether the release came within tapTimeoutMs.
            handler.sendEmptyMessageDelayed(keyCode, tapTimeoutMs);
        }
        return handled;
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;

        cancelLongPress();
        // The pending key is cleared on every release, so the next down of the same key is
        // accepted again.
        pendingKeyCode = -1;
        if (handler.hasMessages(keyCode)) {
            handler.removeMessages(keyCode);
            handled = callback.onKeyTap(keyCode);
        }
        return handled;
    }

    private void cancelLongPress() {
        synchronized (lock) {
            if (longPressRunnable != null) {
                handler.removeCallbacks(longPressRunnable);
                longPressRunnable = null;
            }
        }
    }
}
