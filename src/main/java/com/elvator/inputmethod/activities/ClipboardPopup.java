/*
 * Shows a full-screen overlay listing saved clips, plus a final "edit clipboard" row, and drives
 * it from key events passed in by the keyboard and from touch on the list. show() drains any
 * earlier overlay, adds a new window, themes the list from a system setting and refills the shared
 * item list from the clip query. onKeyEvent sends navigation, digit and enter keys to the list
 * view, repeats a held up/down key by posting itself, and closes the overlay on most other keys.
 * onItemClick either opens clip settings or commits the clip text, then closes. The single
 * instance keeps the context, window list and list view between calls, so show must run before the
 * key and click paths use the context.
 */
package com.elvator.inputmethod.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;
import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.ListThemeHelper;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.support.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClipboardPopup implements AdapterView.OnItemClickListener{
	/**
	 * Handler() binds to the looper of the thread that builds the instance, so the key-repeat
	 * runnable runs on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Root layouts currently added to the WindowManager. show drains it before adding, so it
	 * normally holds at most one. Non-empty together with a non-null listView means the overlay is
	 * showing.
	 */
	private final LinkedList<LinearLayout> windowViews = new LinkedList<>();
    /**
     * Created on the first getInstance call; its state carries over from one show to the next.
     */
    private static ClipboardPopup instance;
    private CommonGestureListView listView;
    /**
     * Rows shown by the list. onItemClick indexes it by the clicked position, and show puts an id
     * -1 edit entry last.
     */
    private final List<ListItem> items = new ArrayList<>();
    /**
     * Set by show and used later by back, the repeat runnable and onItemClick; it is null before
     * the first show.
     */
    private Context context;

    // 打开后首个按键的抬起事件不处理
    private boolean firstKeyPending = true;

    private ClipboardPopup(){}

    public static ClipboardPopup getInstance() {
        if (instance == null) {
            instance = new ClipboardPopup();
        }

        return instance;
    }


    /**
     * Closes the overlay with the context saved by show and announces "返回", even when nothing was
     * open.
     */
    public void back() {
        removeWindows(context);
        Speaker.getInstance().speak("返回");
    }

    public void removeWindows(Context context) {
        // Only acts when a window exists. Clearing listView makes isShowing false; if no
        // WindowManager is returned, the views stay listed but listView is still cleared.
        if (windowViews.size() > 0) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                while (true) {
                    LinearLayout layout = windowViews.poll();
                    if (layout != null) {
                        windowManager.removeView(layout);
                    } else {
                        break;
                    }
                }
            }
            listView = null;
        }
    }

    /**
     * Synthetic down event for the held up/down key; null when no key is held. Its null state also
     * picks the first repeat delay over the follow-up one.
     */
    private KeyEvent lastKeyEvent;
    // 按住上下方向键时重复发送按键事件
    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops quietly once a key up has cleared the event or the overlay has closed.
            if (lastKeyEvent != null && isShowing()) {
                onKeyEvent(context, lastKeyEvent);
            }
        }
    };

    /**
     * Returns whether the event was consumed. Only the first key up after show returns false;
     * every other path returns true.
     */
    public boolean onKeyEvent(final Context context, final KeyEvent event) {

        // Any key up cancels a pending repeat before the other checks, so releasing a key always
        // stops scrolling, even an up that is ignored below.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            lastKeyEvent = null;
            handler.removeCallbacks(repeatRunnable);
        }

        // The first key up after show belongs to the key that opened the popup, so it is left
        // unhandled. Any other event clears the flag.
        if (firstKeyPending && event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        firstKeyPending = false;

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DEL:
                // DEL and STAR are listed above but excluded here. Like any key while listView is
                // null, they drop to the second switch and close the popup.
                if (listView != null && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_STAR) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        listView.onKeyDown(keyCode, event);

                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // Example: pressing down moves once and schedules a repeat 500 ms
                            // later. Each repeat re-enters here with the stored event (repeat
                            // count + 1) and schedules the next one 50 ms later, until key up.
                            int delay = (lastKeyEvent == null ? 500 : 50);
                            lastKeyEvent = KeyEvent.changeTimeRepeat(event, event.getEventTime() + delay, event.getRepeatCount() + 1);
                            handler.postDelayed(repeatRunnable, delay);
                        }

                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        listView.onKeyUp(keyCode, event);
                        return true;
                    }
                }
        }
        // Reached for unlisted keys, DEL, STAR, and actions other than down or up. Volume down is
        // consumed without closing; every other key closes the overlay.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            default:
                back();
        }
        
        return true;
    }

    public void show(final Context context) {
        this.firstKeyPending = true;
        this.context = context;
        final WindowManager windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        // Same drain as removeWindows, but without the null check on the WindowManager.
        while (true) {
            LinearLayout layout = windowViews.poll();
            if (layout != null) {
                windowManager.removeView(layout);
            } else {
                break;
            }
        }
        final LinearLayout layout = (LinearLayout) View.inflate(this.context, R.layout.list,
                null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Uses TYPE_TOAST on API 19 to 22 and TYPE_SYSTEM_ALERT otherwise.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? WindowManager.LayoutParams.TYPE_TOAST
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE keeps key focus away from the overlay, so keys reach it only through
        // onKeyEvent.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.token = null;
        params.gravity = Gravity.START | Gravity.TOP;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The window covers the display's full pixel size, anchored at the top left.
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;

        windowManager.addView(layout, params);
        synchronized (windowViews) {
            windowViews.add(layout);
        }

        listView = layout.findViewById(R.id.list);
        // Reads the theme from the "ListTouchFormSet" system setting (default theme 1) and stores
        // it in the shared static field before the list refreshes its theme.
        int theme = Settings.System.getInt(this.context.getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
        ListTouchFormActivity.LISTTOUCHFORMTHEME = theme;

        ListThemeHelper.resetDefBackground();
        listView.refreshTheme();

        // Themes 1 and 2 set their own background and a 1 px divider; any other value keeps the
        // look from refreshTheme.
        if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
            listView.setBackgroundResource(R.color.common_list_bg);
            listView.setDivider(this.context.getResources().getDrawable(R.color.common_list_divider));
            listView.setDividerHeight(1);
        } else if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
            listView.setBackgroundResource(com.elvator.inputmethod.tv.R.color.opaque_black);
            listView.setDivider(this.context.getResources().getDrawable(R.color.common_list_divider_2));
            listView.setDividerHeight(1);
        }
        listView.setExtendsTouchFormActivity(false);

        listView.setItemsData(items);
        listView.setOnItemClickListener(this);
        // A left swipe closes the overlay.
        listView.setTouchActionListener(TouchGesture.SWIPE_LEFT, new TouchGestureHandler.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchGesture.TouchInfo info) {
                back();
            }
        });
        
        // Refilled after the list is handed to setItemsData: one row per clip in cursor order
        // (column 0 id, column 1 text), then the edit entry with id -1.
        items.clear();

        Cursor cursor = CommonphrasesProvider.queryClips();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String phrase = cursor.getString(1);
            items.add(new CommandItem(id, phrase));
        }
        cursor.close();
        items.add(new CommandItem(-1, "编辑剪切板"));

        Speaker.getInstance().speak("剪切板列表界面");
    }

    /**
     * Needs both an added window and a live list view; removeWindows clears the list view.
     */
    public boolean isShowing() {
        return windowViews.size() > 0 && listView != null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because show adds only CommandItem rows to items.
        CommandItem item = (CommandItem)items.get(position);
        // The id -1 entry opens clip settings instead of pasting.
        if (item.cmdStrId == -1) {
            ClipsSettings.start(context);
        } else {
            Speaker.getInstance().speak("已粘贴");
            CharSequence text = item.cmdStr;
            // Commits the clip text to the keyboard's current input connection, passing the text's
            // length as the last argument.
            SoftKeyboard.commitWithAssociate(InputSettings.getInstance().getKeyboard().getCurrentInputConnection(), null, text, text.length());
        }

        // Both branches close the overlay afterwards.
        removeWindows(context);
    }

}
