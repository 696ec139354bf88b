package com.elvator.common.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.ListItem;
import com.elvator.common.Speaker;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGestureHandler;

import java.util.List;

/**
 * A list driven by gestures and keys and spoken row by row: touching or exploring a row selects
 * and speaks it, swiping up or down moves to the previous or next row, a double tap (or Enter)
 * clicks the selected row as ListView.performItemClick does. Other gestures go to the listener set
 * for them, or, in a TouchFormActivity, to the activity (left swipe back, right swipe confirm).
 */
public class CommonGestureListView extends ListView {
    private TouchGestureHandler gestureHandler;
    private boolean extendsTouchFormActivity = true;
    private ListItem.ItemAdapter itemAdapter;

    public CommonGestureListView(Context context) {
        super(context);
        init(context);
    }

    public CommonGestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonGestureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureHandler = new TouchGestureHandler(context, this) {
            @Override
            protected void onGesture(int gestureId, MotionEvent event) {
                if (getListener(gestureId) != null) {
                    super.onGesture(gestureId, event);
                } else {
                    handleGesture(gestureId, event);
                }
            }
        };
    }

    /** Shows these items; the list is read again whenever the adapter is notified. */
    public void setItemsData(List<ListItem> items) {
        itemAdapter = new ListItem.ItemAdapter(items);
        itemAdapter.setColors(ListThemeHelper.getTextColor(getContext()),
                ListThemeHelper.getHighlightColor(getContext()));
        setAdapter(itemAdapter);
    }

    public void setTouchActionListener(int gestureId, TouchGestureHandler.TouchActionListener listener) {
        gestureHandler.setListener(gestureId, listener);
    }

    /** Whether gestures the list does not handle itself go to the TouchFormActivity it is in. */
    public void setExtendsTouchFormActivity(boolean extendsTouchFormActivity) {
        this.extendsTouchFormActivity = extendsTouchFormActivity;
    }

    /** Applies the background, divider and text colours of the current list theme. */
    public void applyTheme() {
        setBackgroundResource(ListThemeHelper.getBackgroundRes());
        setDivider(getContext().getResources().getDrawable(ListThemeHelper.getDividerRes(), null));
        setDividerHeight(1);
        if (itemAdapter != null) {
            itemAdapter.setColors(ListThemeHelper.getTextColor(getContext()),
                    ListThemeHelper.getHighlightColor(getContext()));
            itemAdapter.notifyDataSetChanged();
        }
    }

    public void refreshTheme() {
        applyTheme();
    }

    /** The selected row, or -1. */
    public int getCurrentPosition() {
        return itemAdapter == null ? -1 : itemAdapter.getCurrentPosition();
    }

    /** Selects a row (-1 for none) without speaking it. */
    public void setCurrentPosition(int position) {
        if (itemAdapter != null) {
            itemAdapter.setCurrentPosition(position);
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void layoutChildren() {
        // Callers fill the item list after handing it over; take up its size before laying out.
        if (itemAdapter != null && itemAdapter.getCount() != getCount()) {
            itemAdapter.notifyDataSetChanged();
        }
        super.layoutChildren();
    }

    private void handleGesture(int gestureId, MotionEvent event) {
        switch (gestureId) {
            case TouchGesture.SWIPE_UP:
                moveBy(-1);
                break;
            case TouchGesture.SWIPE_DOWN:
                moveBy(1);
                break;
            case TouchGesture.TAP:
                selectAt(event, true);
                break;
            case TouchGesture.TOUCH_MOVE:
                selectAt(event, false);
                break;
            case TouchGesture.DOUBLE_TAP:
                clickCurrent();
                break;
            default:
                TouchFormActivity activity = findTouchFormActivity();
                if (extendsTouchFormActivity && activity != null) {
                    activity.onFormGesture(gestureId);
                }
                break;
        }
    }

    private TouchFormActivity findTouchFormActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof TouchFormActivity) {
                return (TouchFormActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void selectAt(MotionEvent event, boolean speakAgain) {
        if (event == null) {
            return;
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (position == INVALID_POSITION) {
            return;
        }
        if (position != getCurrentPosition() || speakAgain) {
            select(position);
        }
    }

    /** Moves the selection by delta rows, wrapping round at either end, and speaks the row. */
    private void moveBy(int delta) {
        int count = itemAdapter == null ? 0 : itemAdapter.getCount();
        if (count == 0) {
            Speaker.getInstance().speak("列表为空");
            return;
        }
        int current = getCurrentPosition();
        int position;
        if (current < 0 || current >= count) {
            position = delta > 0 ? 0 : count - 1;
        } else {
            position = (current + delta + count) % count;
        }
        select(position);
    }

    private void select(int position) {
        setCurrentPosition(position);
        if (position < getFirstVisiblePosition() || position > getLastVisiblePosition()) {
            setSelection(position);
        }
        ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
        Speaker.getInstance().speak(itemAdapter.getSpeakText(position));
    }

    /** Clicks the selected row through the item click listener. */
    private boolean clickCurrent() {
        int position = getCurrentPosition();
        if (itemAdapter == null || position < 0 || position >= itemAdapter.getCount()) {
            Speaker.getInstance().speak("请触摸或者上下划动选择列表项");
            return false;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return performItemClick(child, position, itemAdapter.getItemId(position));
    }

    /** The row a digit key picks: 1 to 9 the first nine rows, 0 the tenth; -1 for other keys. */
    private static int digitPosition(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
            return keyCode - KeyEvent.KEYCODE_1;
        }
        return keyCode == KeyEvent.KEYCODE_0 ? 9 : -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveBy(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveBy(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                int position = digitPosition(keyCode);
                if (position >= 0) {
                    if (itemAdapter != null && position < itemAdapter.getCount()) {
                        select(position);
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                clickCurrent();
                return true;
            default:
                int position = digitPosition(keyCode);
                if (position >= 0) {
                    if (position == getCurrentPosition()) {
                        clickCurrent();
                    }
                    return true;
                }
                return super.onKeyUp(keyCode, event);
        }
    }
}
