/*
 * Keeps the picker's state (mode, visibility, page and selected index) and changes it from three
 * directions: gesture listeners installed on a TouchGestureHandler in the constructor, D-pad keys
 * in handleKeyCode, and show(), which resets the state and routes the DrawView's touches and
 * hovers to that handler. Each selection or page change speaks, plays a sound and invalidates the
 * DrawView, and draw() paints the title and the current page's 4 by 6 grid of names. Inserting
 * commits the selected name as a text code. The static matchEnd and matchAt find those same codes
 * in text, sharing the two name tables with the picker.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGesture.TouchInfo;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.gesture.TouchGestureHandler.TouchActionListener;

/**
 * The QQ and WeChat emoticon picker, drawn over the keyboard's DrawView as a grid of pages, and
 * the matchers that find an emoticon's text code in the field. QQ writes an emoticon as "/名称"
 * (the app shows it as one picture, crossed with one cursor step), WeChat as "[名称]".
 */
public class EmotionView {

	public enum MatchType {
		QQEmotion,
		WXEmotion
	}

	public enum EmotionMode {
		QQMode,
		WXMode
	}

	/**
	 * An emoticon code found in a text: its kind, its name and how many characters it takes.
	 */
	public static class MatchResult {
		private final MatchType type;
		private final String name;
		/**
		 * Characters the whole code takes, delimiters included: 4 for "[微笑]", 3 for "/微笑".
		 */
		private final int length;

		MatchResult(MatchType type, String name, int length) {
			this.type = type;
			this.name = name;
			this.length = length;
		}

		public MatchType getType() {
			return type;
		}

		public int getLength() {
			return length;
		}

		/** The emoticon's name, e.g. "微笑". */
		public String getLabel() {
			return name;
		}

		/** What is spoken when the cursor crosses it, e.g. "微笑表情". */
		public String getSpeech() {
			return name + "表情";
		}
	}

	/**
	 * Both tables hold 90 names and differ at four positions only, so an index stays valid when
	 * the mode changes. Names are shown, spoken and inserted exactly as written here.
	 */
	private static final String[] QQ_NAMES = {
			"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
			"偷笑", "可爱", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "大兵",
			"奋斗", "咒骂", "疑问", "嘘", "晕", "折磨", "衰", "骷髅", "敲打", "再见",
			"擦汗", "抠鼻", "鼓掌", "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈",
			"快哭了", "阴险", "亲亲", "吓", "可怜", "菜刀", "西瓜", "啤酒", "篮球", "乒乓",
			"咖啡", "饭", "猪头", "玫瑰", "凋谢", "示爱", "爱心", "心碎", "蛋糕", "闪电",
			"炸弹", "刀", "足球", "瓢虫", "便便", "月亮", "太阳", "礼物", "拥抱", "强",
			"弱", "握手", "胜利", "抱拳", "勾引", "拳头", "差劲", "爱你", "NO", "OK"
	};

	private static final String[] WX_NAMES = {
			"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
			"偷笑", "愉快", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "悠闲",
			"奋斗", "咒骂", "疑问", "嘘", "晕", "疯了", "衰", "骷髅", "敲打", "再见",
			"擦汗", "抠鼻", "鼓掌", "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈",
			"快哭了", "阴险", "亲亲", "吓", "可怜", "菜刀", "西瓜", "啤酒", "篮球", "乒乓",
			"咖啡", "饭", "猪头", "玫瑰", "凋谢", "嘴唇", "爱心", "心碎", "蛋糕", "闪电",
			"炸弹", "刀", "足球", "瓢虫", "便便", "月亮", "太阳", "礼物", "拥抱", "强",
			"弱", "握手", "胜利", "抱拳", "勾引", "拳头", "差劲", "爱你", "NO", "OK"
	};

	/** Longest name, in characters. */
	private static final int MAX_NAME_LENGTH = 3;

	private static final int COLUMNS = 4;
	private static final int ROWS = 6;
	/**
	 * 24 cells per page; with 90 names pageCount gives (90 + 23) / 24 = 4 pages, the last holding
	 * 18.
	 */
	private static final int PAGE_SIZE = COLUMNS * ROWS;

	private final ShortcutMenuController host;
	private EmotionMode mode = EmotionMode.QQMode;
	private boolean visible = false;
	/** Index into the current name table; -1 means nothing is selected. */
	private int selectedIndex = -1;
	/**
	 * Zero-based page; select() recomputes it from the index, so stepping past a page edge moves
	 * the page too.
	 */
	private int page = 0;
	private final Paint paint;
	private final TouchGestureHandler gestureManager;

	/**
	 * Steps back one emoticon, wrapping from 0 to the last one (index 89, on page 4). With nothing
	 * selected it selects the current page's first cell instead of stepping.
	 */
	private TouchActionListener prevListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			int count = names().length;
			select(selectedIndex >= 0 ? (selectedIndex + count - 1) % count : page * PAGE_SIZE);
		}
	};

	/**
	 * Steps forward, wrapping from the last emoticon to 0. With nothing selected it selects the
	 * current page's first cell.
	 */
	private TouchActionListener nextListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			select(selectedIndex >= 0 ? (selectedIndex + 1) % names().length : page * PAGE_SIZE);
		}
	};

	private TouchActionListener prevPageListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			turnPage(-1);
		}
	};

	private TouchActionListener nextPageListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			turnPage(1);
		}
	};

	/** A touch, or a finger moving over the grid, selects the emoticon under it. */
	private TouchActionListener touchSelectListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			int index = indexAt(event.getX(), event.getY());
			// Skipping the current index keeps a finger moving within one cell from repeating the
			// speech. The -1 for empty cells or points outside the grid is ignored.
			if (index >= 0 && index != selectedIndex) {
				select(index);
			}
		}
	};

	private TouchActionListener insertListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			insertSelected();
		}
	};

	private TouchActionListener backListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			host.hide(true);
		}
	};

	private TouchActionListener hideKeyboardListener = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent event, TouchInfo info) {
			host.hide(false);
			host.getKeyboard().hideKeyboard();
		}
	};

	public EmotionView(ShortcutMenuController host) {
		this.host = host;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2f);

		// Single-finger up and down step one emoticon, two-finger swipes turn pages, tap and
		// touch-move select by position, and double tap inserts. Left and right swipes leave the
		// picker.
		gestureManager = new TouchGestureHandler(host.getKeyboard());
		gestureManager.setListener(TouchGesture.SWIPE_UP, prevListener);
		gestureManager.setListener(TouchGesture.SWIPE_DOWN, nextListener);
		gestureManager.setListener(TouchGesture.SWIPE_LEFT, backListener);
		gestureManager.setListener(TouchGesture.SWIPE_RIGHT, hideKeyboardListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_UP, prevPageListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_LEFT, prevPageListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_DOWN, nextPageListener);
		gestureManager.setListener(TouchGesture.TWO_FINGER_RIGHT, nextPageListener);
		gestureManager.setListener(TouchGesture.TAP, touchSelectListener);
		gestureManager.setListener(TouchGesture.TOUCH_MOVE, touchSelectListener);
		gestureManager.setListener(TouchGesture.DOUBLE_TAP, insertListener);
	}

	public void setMode(EmotionMode mode) {
		this.mode = mode;
	}

	public EmotionMode getMode() {
		return mode;
	}

	/**
	 * Opens the picker on its first page with nothing selected, and routes the DrawView's touches
	 * (and hovers under touch exploration) to it.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	public void show() {
		// State is reset and visible set before the null check, so the picker counts as active
		// even without a DrawView to take touches from.
		page = 0;
		selectedIndex = -1;
		visible = true;
		DrawView drawView = host.getKeyboard().getDrawView();
		if (drawView == null) {
			return;
		}
		drawView.setOnTouchListener(gestureManager);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Under touch exploration fingers arrive as hover events, so they are fed into the
			// same gesture handler as touches.
			drawView.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					return gestureManager.onTouch(v, event);
				}
			});
		}
	}

	public boolean isActive() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Up and down step through the emoticons across pages, left and right return like the other
	 * panels, Enter inserts the selected one.
	 */
	public void handleKeyCode(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// Key paths pass a null event and info, which these listeners never read.
				// touchSelectListener does read the event and is not reached from keys.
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
				insertListener.onTouchActionPerformed(null, null);
				break;
			default:
				break;
		}
	}

	public void draw(Canvas canvas) {
		// Text size is the smaller of half a cell's height and a quarter of its width, so the
		// three-character names stay within a cell's width.
		RectF bounds = gridBounds();
		float cellWidth = bounds.width() / COLUMNS;
		float cellHeight = bounds.height() / ROWS;
		paint.setTextSize(Math.min(cellHeight / 2, cellWidth / 4));

		paint.setColor(DrawView.getFf555555());
		// The rounded background starts at y = 3, covering the title band as well as the grid.
		canvas.drawRoundRect(new RectF(bounds.left, 3, bounds.right, bounds.bottom), 5f, 5f, paint);
		paint.setColor(DrawView.getFfffffff());
		String title = (mode == EmotionMode.QQMode ? "QQ表情" : "微信表情") + "  " + (page + 1) + "/" + pageCount();
		// ascent is negative, so subtracting ascent and descent centres the title's baseline in
		// the band between y = 3 and the grid's top.
		canvas.drawText(title, bounds.left + 5, 3 + (bounds.top - 3 - paint.ascent() - paint.descent()) / 2, paint);

		String[] names = names();
		// Loops only over the current page's indices and stops at the table's end, so the last
		// page draws 18 names and leaves 6 cells empty.
		for (int i = page * PAGE_SIZE; i < names.length && i < (page + 1) * PAGE_SIZE; i++) {
			int cell = i - page * PAGE_SIZE;
			float left = bounds.left + (cell % COLUMNS) * cellWidth;
			float top = bounds.top + (cell / COLUMNS) * cellHeight;
			paint.setColor(i == selectedIndex ? DrawView.getFf996600() : DrawView.getFfffffff());
			float textWidth = paint.measureText(names[i]);
			canvas.drawText(names[i], left + (cellWidth - textWidth) / 2,
					top + (cellHeight - paint.ascent() - paint.descent()) / 2, paint);
		}
	}

	private String[] names() {
		return mode == EmotionMode.QQMode ? QQ_NAMES : WX_NAMES;
	}

	private int pageCount() {
		return (names().length + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	/** The grid fills the screen below one title line. */
	private RectF gridBounds() {
		int width = Speaker.getInstance().getScreenWidth();
		int height = Speaker.getInstance().getScreenHeight();
		// The title takes 1/13 of the height, about half a grid row. For example, a 1300-pixel
		// screen gives a 100-pixel title and a grid from y = 103 to 1297.
		int titleHeight = height / (ROWS * 2 + 1);
		return new RectF(3, 3 + titleHeight, width - 3, height - 3);
	}

	/** The emoticon under the point on the current page, or -1. */
	private int indexAt(float x, float y) {
		RectF bounds = gridBounds();
		if (!bounds.contains(x, y)) {
			return -1;
		}
		// Column and row are clamped to the last one, so a point on the far edge still maps into
		// the grid.
		int column = Math.min(COLUMNS - 1, (int) ((x - bounds.left) / (bounds.width() / COLUMNS)));
		int row = Math.min(ROWS - 1, (int) ((y - bounds.top) / (bounds.height() / ROWS)));
		// On page 4 the cells after the 18th give 90 or more, so they return -1.
		int index = page * PAGE_SIZE + row * COLUMNS + column;
		return index < names().length ? index : -1;
	}

	private void select(int index) {
		// The page change is measured before page is updated. Crossing to another page prefixes
		// the speech with its number, e.g. "第4页，OK" when stepping back from 0.
		boolean pageChanged = index / PAGE_SIZE != page;
		selectedIndex = index;
		page = index / PAGE_SIZE;
		String text = names()[index];
		if (pageChanged) {
			text = "第" + (page + 1) + "页，" + text;
		}
		Speaker.getInstance().speak(text + "[n2]");
		CommonUtils.feedback(host.getKeyboard());
		ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
		invalidate();
	}

	private void turnPage(int step) {
		int count = pageCount();
		// Adding count before the modulo keeps the result non-negative: page 0 stepped by -1 gives
		// (0 - 1 + 4) % 4 = 3. Clearing the selection makes the next step start at the new page's
		// first cell.
		page = (page + step + count) % count;
		selectedIndex = -1;
		Speaker.getInstance().speak("第" + (page + 1) + "页，共" + count + "页");
		ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
		invalidate();
	}

	/** Commits the selected emoticon's code to the field; the picker stays open for the next. */
	private void insertSelected() {
		if (selectedIndex < 0) {
			Speaker.getInstance().speak("请触摸或者上下划动选择表情");
			return;
		}
		InputConnection ic = host.getKeyboard().getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		String name = names()[selectedIndex];
		// QQ codes are a slash and the name, WeChat codes the name in brackets, the forms matchEnd
		// and matchAt recognise. selectedIndex is left as it is, so another double tap inserts the
		// same emoticon again.
		String code = mode == EmotionMode.QQMode ? "/" + name : "[" + name + "]";
		Speaker.getInstance().speak("已插入" + name + "表情");
		SoftKeyboard.commitWithAssociate(ic, null, code, 1);
	}

	private void invalidate() {
		View drawView = host.getKeyboard().getDrawView();
		if (drawView != null) {
			drawView.invalidate();
		}
	}

	// ---- matchers for the text codes ----

	/** The emoticon code that ends at the end of text, or null. */
	public static MatchResult matchEnd(CharSequence text) {
		if (text == null) {
			return null;
		}
		int end = text.length();
		// WeChat form first: with ']' at the end, names of 1 to 3 characters are tried shortest
		// first, each needing '[' just before it. For "好[微笑]" (end 5), len 1 fails because '微'
		// sits at 2, and len 2 finds '[' at 1, giving length 4.
		if (end > 0 && text.charAt(end - 1) == ']') {
			for (int len = 1; len <= MAX_NAME_LENGTH && end - len - 2 >= 0; len++) {
				if (text.charAt(end - len - 2) == '['
						&& contains(WX_NAMES, text.subSequence(end - len - 1, end - 1))) {
					return new MatchResult(MatchType.WXEmotion, text.subSequence(end - len - 1, end - 1).toString(), len + 2);
				}
			}
		}
		// QQ form, longest name first, each needing '/' just before it. "/微笑" (end 3) skips len 3
		// for lack of room for the slash and matches at len 2 with length 3. Text ending in ']'
		// that did not match above also reaches this loop.
		for (int len = MAX_NAME_LENGTH; len >= 1; len--) {
			if (end - len - 1 >= 0 && text.charAt(end - len - 1) == '/'
					&& contains(QQ_NAMES, text.subSequence(end - len, end))) {
				return new MatchResult(MatchType.QQEmotion, text.subSequence(end - len, end).toString(), len + 1);
			}
		}
		return null;
	}

	/** The emoticon code that starts at index in text, or null. */
	public static MatchResult matchAt(CharSequence text, int index) {
		// index must point at the opening '[' or '/' of a code.
		if (text == null || index < 0 || index >= text.length()) {
			return null;
		}
		char first = text.charAt(index);
		if (first == '[') {
			// Shortest name first, with ']' required right after it; the bound keeps that bracket
			// inside the text.
			for (int len = 1; len <= MAX_NAME_LENGTH && index + len + 1 < text.length(); len++) {
				if (text.charAt(index + len + 1) == ']'
						&& contains(WX_NAMES, text.subSequence(index + 1, index + len + 1))) {
					return new MatchResult(MatchType.WXEmotion, text.subSequence(index + 1, index + len + 1).toString(), len + 2);
				}
			}
		} else if (first == '/') {
			// Longest first and with no terminator, so for "/微笑吗" len 3 tries "微笑吗" and fails,
			// then len 2 returns 微笑 with length 3.
			for (int len = MAX_NAME_LENGTH; len >= 1; len--) {
				if (index + len + 1 <= text.length()
						&& contains(QQ_NAMES, text.subSequence(index + 1, index + len + 1))) {
					return new MatchResult(MatchType.QQEmotion, text.subSequence(index + 1, index + len + 1).toString(), len + 1);
				}
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match by linear search, at most 90 comparisons per call.
	 */
	private static boolean contains(String[] names, CharSequence name) {
		String s = name.toString();
		for (String n : names) {
			if (n.equals(s)) {
				return true;
			}
		}
		return false;
	}
}
