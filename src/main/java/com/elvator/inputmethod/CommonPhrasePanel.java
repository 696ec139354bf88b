/*
 * Shows a list of phrase items that can be read aloud and scrolled, and commits the chosen item's
 * text through the current input connection. It reuses ScrollableListPanel's gestures, drawing and
 * wrap-around selection. It differs in two ways: number-key hints and digit keys follow list
 * position rather than function id. Confirmation reaches the ItemListener from initItemListener,
 * which treats the last item as the entry that opens CommonphrasesSettings. For any other item,
 * that listener commits the item's text and then calls the host's hide.
 */
package com.elvator.inputmethod;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.ClipboardUtil;
import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGesture.TouchInfo;
import com.elvator.common.gesture.TouchGestureHandler.TouchActionListener;
import com.elvator.inputmethod.activities.CommonphrasesSettings;
import com.elvator.inputmethod.stats.StatsTracker;

public class CommonPhrasePanel extends ScrollableListPanel {
	/**
	 * Menu that owns this panel: its hide method is called on back actions and after a phrase is
	 * committed, and it supplies the keyboard for opening settings.
	 */
	private ShortcutMenuController host = null;
	/**
	 * Shared by the left swipe and by both left and right D-pad keys, so every back path here
	 * calls host.hide instead of the base backListener.
	 */
	private TouchActionListener returnAction = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchInfo info) {
			host.hide(true);
		}
	};
	private TouchActionListener emptyAction = new TouchActionListener() {

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchInfo info) {

		}
	};

	public CommonPhrasePanel(SoftKeyboard context, ShortcutMenuController host) {
		super(context);
		this.host = host;

		// This replaces the base listeners for left and right swipes. A left swipe hides the host
		// instead of the base back action, and a right swipe does nothing.
		gestureManager.setListener(TouchGesture.SWIPE_LEFT, returnAction);
		gestureManager.setListener(TouchGesture.SWIPE_RIGHT, emptyAction);
	}

	/**
	 * Builds the same spoken text as the base class, but the key hint depends on position, not
	 * function id. With the prefix on and indexBeforeText false, item "Hi" at index 2 of 5 speaks
	 * "Hi,5之3" before any hint.
	 */
	@Override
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
		boolean flag = Speaker.getInstance().getBoolean("AllowReportOperateTipInfo", true);
		if (flag && PhoneKeyController.getInstance(context).hasPhoneKeys()) {
			if (selectedIndex < 10) {
				// Positions 0 to 8 hint keys 1 to 9 and position 9 hints key 0, matching
				// handleKeyCode; items from position 10 on get no hint.
				int tip = selectedIndex == 9 ? 0 : selectedIndex + 1;
				sb.append("[p2000]");
				sb.append("按").append(tip).append("键打开");
			}
		}
		Speaker.getInstance().speak(sb.toString());
		CommonUtils.feedback(context);
		ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
		drawView.invalidate();
	}

	/**
	 * D-pad keys are handled first. Then, only on devices with phone keys, a digit picks a
	 * position directly and confirms it; any other key returns.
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
				returnAction.onTouchActionPerformed(null, null);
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
			int index = 0;
			if (keyCode == KeyEvent.KEYCODE_1) {
				index = 0;
			} else if (keyCode == KeyEvent.KEYCODE_2) {
				index = 1;
			} else if (keyCode == KeyEvent.KEYCODE_3) {
				index = 2;
			} else if (keyCode == KeyEvent.KEYCODE_4) {
				index = 3;
			} else if (keyCode == KeyEvent.KEYCODE_5) {
				index = 4;
			} else if (keyCode == KeyEvent.KEYCODE_6) {
				index = 5;
			} else if (keyCode == KeyEvent.KEYCODE_7) {
				index = 6;
			} else if (keyCode == KeyEvent.KEYCODE_8) {
				index = 7;
			} else if (keyCode == KeyEvent.KEYCODE_9) {
				index = 8;
			} else if (keyCode == KeyEvent.KEYCODE_0) {
				index = 9;
			} else {
				return;
			}
			// A digit past the end is ignored; with 4 items, key 5 (index 4) does nothing.
			if (items.size() > index) {
				selectedIndex = index;
				confirmListener.onTouchActionPerformed(null, null);
			}
		}
	}

	/**
	 * Installs the listener only once, with a null tag; later calls keep the existing one, and
	 * until it is set the base confirmListener does nothing.
	 */
	public void initItemListener() {
		if (itemListener == null) {
			super.setItemListener(null, new ItemListener() {
				@Override
				public void onItemSelected(Object tag, int key) {
					// The settings entry is found by position alone, so with a single item every
					// confirm opens settings.
					if (selectedIndex == items.size() - 1) { //最后一项为编辑短语
						CommonphrasesSettings.start(host.getKeyboard());
					} else {
						StatsTracker.getInstance().trackCommonPhrases(context);
						Speaker.getInstance().speak("短语已插入");
						CharSequence text = items.get(selectedIndex).getText();
						SoftKeyboard.commitWithAssociate(drawView.getSoftKeyboard().getCurrentInputConnection(), null, text, text.length());
						host.hide(false);
					}
				}
			});
		}
	}
}
