/*
 * Draws a list of menu items in a rounded box on the keyboard's draw view and lets the user move
 * through it with swipes, taps, touch moves, hover, D-pad and number keys, speaking each newly
 * selected item. A TouchGestureHandler, set as the view's touch and hover listener, routes
 * gestures to the listener fields. Those fields update selectedIndex and scrollOffset and call
 * announceItem, which speaks and invalidates the view so draw repaints the highlight. setItems
 * must run before gestures or drawing, and at most 15 rows are visible at once.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.ClipboardUtil;
import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGesture.TouchInfo;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.gesture.TouchGestureHandler.TouchActionListener;
import com.elvator.inputmethod.session.InputSettings;

import java.util.List;

public class ScrollableListPanel {
	protected Context context;
	/**
	 * Hit-test rectangle cached by setItems; it stays null until then.
	 */
	private RectF bounds = null;
	private Paint paint;
	private int lineHeight = 0;

	protected List<MenuItem> items = null;
	/**
	 * -1 means no selection; the first up or down move selects row 0 rather than stepping.
	 */
	protected int selectedIndex = -1;
	private int scrollOffset = 0;

	protected TouchGestureHandler gestureManager = null;

	protected ItemListener itemListener = null;
	private Object listenerTag = null;

	protected boolean showIndexPrefix = false;
	protected boolean indexBeforeText = false;

	private TouchActionListener noopListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			// Nothing.
		}
	};

	/**
	 * Bound to left swipe and to left and right D-pad; calls the keyboard's hideHelper and speaks
	 * a back prompt.
	 */
	private TouchActionListener backListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			((SoftKeyboard) context).hideHelper(false);
			Speaker.getInstance().speak("返回");
		}
	};

	private TouchActionListener unusedListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
		}
	};

	/**
	 * Steps backward with wrap-around; adding the size first keeps the result non-negative, e.g.
	 * index 0 of 5 gives (0+5-1)%5=4. It ignores its arguments, so key handlers pass nulls.
	 */
	protected TouchActionListener prevListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			if (selectedIndex >= 0) {
				selectedIndex = (selectedIndex + items.size() - 1) % items.size();
				keepSelectionVisible();
			} else {
				selectedIndex = 0;
			}
			announceItem();
		}
	};

	/**
	 * Steps forward with wrap-around, e.g. index 4 of 5 gives 0.
	 */
	protected TouchActionListener nextListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			if (selectedIndex >= 0) {
				selectedIndex = (selectedIndex + 1) % items.size();
				keepSelectionVisible();
			} else {
				selectedIndex = 0;
			}
			announceItem();
		}
	};

	/**
	 * A tap on an unselected row selects and announces it; a tap on the selected row confirms it.
	 * Row = (y - top) / lineHeight + scrollOffset, e.g. top 63, lineHeight 60, y 200, offset 3
	 * gives 137/60 = 2, plus 3, row 5.
	 */
	private TouchActionListener touchSelectListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (!bounds.contains(x, y)) {
				return;
			}
			int idx = (y - (int) bounds.top) / lineHeight + scrollOffset;
			if (idx >= items.size() || idx < 0) {
				return;
			}
			if (idx != selectedIndex) {
				selectedIndex = idx;
				announceItem();
			} else if (itemListener != null) {
				itemListener.onItemSelected(listenerTag, items.get(selectedIndex).getFunctionId());
			}
		}
	};

	/**
	 * Shared by double tap, center/Enter and digit keys; with no listener it does nothing, and
	 * with no selection it speaks a prompt to touch or swipe first.
	 */
	protected TouchActionListener confirmListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			if (itemListener == null) {
				return;
			}
			if (selectedIndex >= 0) {
				itemListener.onItemSelected(listenerTag, items.get(selectedIndex).getFunctionId());
			} else {
				Speaker.getInstance().speak("请触摸或者上下划动选择菜单项");
			}
		}
	};

	/**
	 * Same hit test as a tap, but moving over a row only selects and announces it and never
	 * confirms, so dragging reads rows one by one.
	 */
	private TouchActionListener touchScrollListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (!bounds.contains(x, y)) {
				return;
			}
			int idx = (y - (int) bounds.top) / lineHeight + scrollOffset;
			if (idx >= items.size() || idx < 0) {
				return;
			}
			if (idx != selectedIndex) {
				selectedIndex = idx;
				announceItem();
			}
		}
	};

	protected DrawView drawView;

	public ScrollableListPanel(SoftKeyboard context) {
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(3f);
		// Text size and row gap follow the density bucket; any density other than high, xhigh or
		// xxhigh gets the largest size. lineHeight is descent minus ascent plus this gap.
		int rowGap = 0;
		int dpi = Speaker.getInstance().getDensityDpi();
		if (dpi == DisplayMetrics.DENSITY_HIGH) {
			rowGap = 4;
			paint.setTextSize(32);
		} else if (dpi == DisplayMetrics.DENSITY_XHIGH) {
			rowGap = 5;
			paint.setTextSize(48);
		} else if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
			rowGap = 6;
			paint.setTextSize(56);
		} else {
			rowGap = 10;
			paint.setTextSize(72);
		}
		lineHeight = (int) (paint.descent() - paint.ascent() + rowGap);

		gestureManager = new TouchGestureHandler(this.context);

		// Every gesture is bound explicitly, compound and two-finger ones to noopListener;
		// subclasses replace entries by calling setListener again after this constructor.
		gestureManager.setListener(TouchGesture.SWIPE_LEFT, backListener);
		gestureManager.setListener(TouchGesture.SWIPE_RIGHT, unusedListener);
		gestureManager.setListener(TouchGesture.SWIPE_UP, prevListener);
		gestureManager.setListener(TouchGesture.SWIPE_DOWN, nextListener);
		gestureManager.setListener(TouchGesture.TOUCH_MOVE, touchScrollListener);
		gestureManager.setListener(TouchGesture.TAP, touchSelectListener);
		gestureManager.setListener(TouchGesture.DOUBLE_TAP, confirmListener);
		gestureManager.setListener(TouchGesture.RIGHT_THEN_DOWN, noopListener);
		gestureManager.setListener(TouchGesture.RIGHT_THEN_UP, noopListener);
		gestureManager.setListener(TouchGesture.LEFT_THEN_DOWN, noopListener);
		gestureManager.setListener(TouchGesture.LEFT_THEN_UP, noopListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_DOWN, noopListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_UP, noopListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_LEFT, noopListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_RIGHT, noopListener);
		gestureManager.setListener(TouchGesture.UP_THEN_RIGHT, noopListener);
		gestureManager.setListener(TouchGesture.UP_THEN_LEFT, noopListener);
		gestureManager.setListener(TouchGesture.DOWN_THEN_RIGHT, noopListener);
		gestureManager.setListener(TouchGesture.DOWN_THEN_LEFT, noopListener);
	}

	
	/** 
	 * 屏幕窗口滚动到选中项显示
	 */
	private void keepSelectionVisible() {
		// The window holds 15 rows. A selection above it becomes the top row, and one at offset+15
		// or later becomes the bottom row. E.g. offset 0 and selection 15 give offset 1, and
		// wrapping to 19 of 20 gives offset 5.
		if (scrollOffset > selectedIndex) {
			scrollOffset = selectedIndex;
		}
		else {
			if ((selectedIndex - 15) >= scrollOffset) {
				scrollOffset = selectedIndex - 15 + 1;
			}
		}
		
	}

	/**
	 * The box starts 3 pixels in and one row plus 3 pixels down, spans the screen width less
	 * 3-pixel margins, and is min(15, size) rows tall plus 3. E.g. lineHeight 60 and 20 items give
	 * top 63 and bottom 966.
	 */
	private RectF computeBounds() {
		int area = Math.min(15, items.size());
		int startx = 3;
		int starty = 3 + lineHeight;
		int endx = Speaker.getInstance().getScreenWidth() - 3;
		int endy = lineHeight * area + starty + 3;
		return new RectF(startx, starty, endx, endy);
	}

	/**
	 * Takes the draw view from the keyboard in InputSettings. It makes the gesture handler its
	 * touch listener and, from API 14, also feeds hover events to that handler. With no draw view,
	 * nothing is installed.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	private void attachToDrawView() {
		drawView = InputSettings.getInstance().getKeyboard().getDrawView();
		if (drawView == null) {
			return;
		}

		drawView.setOnTouchListener(gestureManager);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// API 14 及以上版本才生效
			drawView.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					// 悬停事件交给手势处理
					return gestureManager.onTouch(v, event);
				}
			});
		}
	}

	/**
	 * Speaks the item text, optionally with total and position, then a digit hint when the
	 * function id appears in the key table. It then calls CommonUtils.feedback, plays the
	 * line-switch effect and invalidates the view.
	 */
	protected void announceItem() {
		String text = items.get(selectedIndex).getText();
		StringBuilder sb = new StringBuilder();
		if (this.showIndexPrefix) {
			if (!this.indexBeforeText) {
				sb.append(text).append(",").append(items.size()).append("之").append(selectedIndex + 1);
			} else {
				sb.append(items.size()).append("之").append(selectedIndex + 1).append(text);
			}
		} else {
			sb.append(text);
		}
		int type = items.get(selectedIndex).getFunctionId();
		// 提示所按的数字键，tip - 7 即为数字
		int tip = -1;
		// Inverse of handleKeyCode's table, e.g. id 21 gives KEYCODE_2 and a hint of key 2; both
		// tables must change together.
		if (type == 18) {
			tip = KeyEvent.KEYCODE_0;
		} else if (type == 9) {
			tip = KeyEvent.KEYCODE_1;
		} else if (type == 21) {
			tip = KeyEvent.KEYCODE_2;
		} else if (type == 12) {
			tip = KeyEvent.KEYCODE_3;
		} else if (type == 13) {
			tip = KeyEvent.KEYCODE_4;
		} else if (type == 1) {
			tip = KeyEvent.KEYCODE_5;
		} else if (type == 2) {
			tip = KeyEvent.KEYCODE_6;
		} else if (type == 3) {
			tip = KeyEvent.KEYCODE_7;
		} else if (type == 20) {
			tip = KeyEvent.KEYCODE_8;
		} else if (type == 8) {
			tip = KeyEvent.KEYCODE_9;
		}
		boolean flag = Speaker.getInstance().getBoolean("AllowReportOperateTipInfo", true);
		if (flag && tip != -1 && PhoneKeyController.getInstance(context).hasPhoneKeys()) {
			sb.append("[p2000]");
			sb.append("按").append(tip - KeyEvent.KEYCODE_0).append("键打开");
		}
		sb.append("[n2]");
		Speaker.getInstance().speak(sb.toString());
		CommonUtils.feedback(context);
		ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
		drawView.invalidate();
	}

	/**
	 * D-pad keys move, go back or confirm. Then, only with phone keys, a digit maps to a function
	 * id, and the first item with that id is selected and confirmed. A digit with no matching item
	 * changes nothing.
	 */
	public void handleKeyCode(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				prevListener.onTouchActionPerformed(null, null);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				nextListener.onTouchActionPerformed(null, null);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				backListener.onTouchActionPerformed(null, null);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				confirmListener.onTouchActionPerformed(null, null);
				break;
			default:
				break;
		}
		boolean flag = PhoneKeyController.getInstance(context).hasPhoneKeys();
		if (flag) {
			int type = -1;
			if (keyCode == KeyEvent.KEYCODE_0) {
				type = 18;
			} else if (keyCode == KeyEvent.KEYCODE_1) {
				type = 9;
			} else if (keyCode == KeyEvent.KEYCODE_2) {
				type = 21;
			} else if (keyCode == KeyEvent.KEYCODE_3) {
				type = 12;
			} else if (keyCode == KeyEvent.KEYCODE_4) {
				type = 13;
			} else if (keyCode == KeyEvent.KEYCODE_5) {
				type = 1;
			} else if (keyCode == KeyEvent.KEYCODE_6) {
				type = 2;
			} else if (keyCode == KeyEvent.KEYCODE_7) {
				type = 3;
			} else if (keyCode == KeyEvent.KEYCODE_8) {
				type = 20;
			} else if (keyCode == KeyEvent.KEYCODE_9) {
				type = 8;
			} else {
				return;
			}
			CommonUtils.log("Util_", "------------funId :" + type);
			for (MenuItem val : items) {
				if (type == val.getFunctionId()) {
					selectedIndex = items.indexOf(val);
					confirmListener.onTouchActionPerformed(null, null);
					// Returning here means one key press confirms at most one item.
					return;
				}
			}
		}
	}

	/**
	 * Recomputes the bounds on each draw, fills a rounded box and writes up to 15 rows from
	 * scrollOffset. The selected row takes the highlight colour, reset to white right after so
	 * later rows stay plain. Each baseline is the row top minus the ascent plus 5 pixels.
	 */
	public void draw(Canvas canvas) {
		RectF bounds = computeBounds();
		int left = (int) bounds.left;
		int top = (int) bounds.top;
		paint.setColor(DrawView.getFf555555());
		canvas.drawRoundRect(bounds, 5f, 5f, paint);
		paint.setColor(DrawView.getFfffffff());
		for (int i = scrollOffset; i < items.size() && i - scrollOffset < 15; i++) {
			if (i == selectedIndex) {
				paint.setColor(DrawView.getFf996600());
			}
			canvas.drawText(items.get(i).getText(), left + 5, top - paint.ascent() + 5, paint);
			if (i == selectedIndex) {
				paint.setColor(DrawView.getFfffffff());
			}
			top += lineHeight;
		}
	}

	/**
	 * The tag is passed back unchanged with each onItemSelected call, whose key is the item's
	 * function id.
	 */
	public void setItemListener(Object tag, ItemListener listener) {
		listenerTag = tag;
		itemListener = listener;
	}

	public interface ItemListener {
		void onItemSelected(Object tag, int key);
	}

	/**
	 * Replaces the list, clears selection and scroll, and caches the hit-test bounds.
	 */
	public void setItems(List<MenuItem> items, boolean attach) {
		this.items = items;
		selectedIndex = -1;
		scrollOffset = 0;
		bounds = computeBounds();
		if (attach) {
			attachToDrawView();
		}
	}

	public void setIndexOptions(boolean prefix, boolean indexBeforeText) {
		this.showIndexPrefix = prefix;
		this.indexBeforeText = indexBeforeText;
	}

	/**
	 * Re-reads the keyboard's draw view and reattaches the handler without touching items or
	 * selection.
	 */
	public void refresh() {
		this.attachToDrawView();
	}
}
