/*
 * Touch handler for a punctuation panel. A press in the key area starts on the centre key '5',
 * dragging selects a key through diagonalKey, and each change of key is spoken; lifting on the
 * announced key acts on it. Key '0' toggles the shifted variant and '=' toggles English and
 * Chinese. Each toggle goes through refreshMode, which swaps the label table, name table and draw
 * mode together. Any other key commits the first character of its label. englishMode is static and
 * shared across instances, and onResume resets it and variant to the unshifted English set.
 */
package com.elvator.inputmethod.alpha;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.SoftKeyboard;

public class PunctuationPanel extends BaseGestureHandler {

	public static boolean englishMode = true;

	public PunctuationPanel(Context context, SoftKeyboard keyboard, InputController controller) {
		super(context, keyboard, controller);
	}

	// Key characters in the order of the punctuation tables
	String keyChars = "569874123c0d*a=b#";

	/**
	 * The key's position in keyChars indexes the current name table. '=' instead names the mode
	 * the toggle would switch to: in English mode it announces switching to Chinese symbols.
	 */
	String getKeyDescription(char c) {
		int index = keyChars.indexOf(c);
		if (c == '=') {
			return englishMode ? "转换为中文符号输入" : "转换为英文符号输入";
		}

		return (modePrefix + nameTable[index]);
	}

	/**
	 * Labels use the same keyChars position, so both tables must follow the keyChars order.
	 */
	String getKeyLabel(char c) {
		int index = keyChars.indexOf(c);
		return labelTable[index];
	}

	/**
	 * 0 selects the normal tables and 1 the shifted ones; releasing '0' flips it with 1 - variant.
	 */
	int variant = 0;

	@Override
	public void onResume() {
		englishMode = true;
		variant = 0;
		refreshMode();
		super.onResume();
	}

	String modePrefix = "英文";
	String[] labelTable = CommonUtils.englishPuncLabels;
	String[] nameTable = CommonUtils.englishPuncNames;
	int drawMode = 6;

	/**
	 * The tables and drawMode are cached in fields, so this must run after every change to
	 * englishMode or variant.
	 */
	void refreshMode() {
		if (englishMode) {
			modePrefix = "英文";
			if (variant == 0) {
				labelTable = CommonUtils.englishPuncLabels;
				nameTable = CommonUtils.englishPuncNames;
				drawMode = 6;
			} else {
				labelTable = CommonUtils.englishPuncLabelsShifted;
				nameTable = CommonUtils.englishPuncNamesShifted;
				drawMode = 7;
			}
		} else {
			modePrefix = "中文";
			if (variant == 0) {
				labelTable = CommonUtils.chinesePuncLabels;
				nameTable = CommonUtils.chinesePuncNames;
				drawMode = 8;
			} else {
				labelTable = CommonUtils.chinesePuncLabelsShifted;
				nameTable = CommonUtils.chinesePuncNamesShifted;
				drawMode = 9;
			}
		}
	}

	/**
	 * '\b' marks the invalid area. announcedX/Y hold the point where the last key was announced.
	 */
	char lastKey = '\0';
	float announcedX;
	float announcedY;

	/**
	 * Set when an up comes under 50 ms after its down with fewer than 10 points; the next down
	 * within 50 ms of lastTime is then dropped once.
	 */
	boolean skipNextTap = false;

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			DrawView drawView = (DrawView) v;

			if (handlePointerEvent(event)) {
				return true;
			}

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					recordTouchDown(event);

					// Touches at or above gestureAreaBottom never start key selection.
					if (downY <= CommonUtils.gestureAreaBottom) {
						swipeEnabled = false;
					} else {
						swipeEnabled = true;
						drawView.setDrawMode(drawMode);
						drawView.setSelectionAreaId(DrawView.charToIndex('5'));
						drawView.setPosition(downX, downY);
					}

					// A down that follows a too-short tap within 50 ms is ignored
					if (!skipNextTap || downTime < lastTime || downTime - lastTime >= 50) {
						if (onDrawTouchDown(drawView, event)) {
							return true;
						}

						touchConsumed = false;
						lastKey = '\b';
						announcedX = 0;
						announcedY = 0;

						if (swipeEnabled) {
							drawView.setDrawMode(drawMode);
							drawView.setPosition(downX, downY);
							Speaker.getInstance().speak(getKeyDescription('5'));
							CommonUtils.playKeyFeedback(context);
							lastKey = '5';
							announcedX = downX;
							announcedY = downY;
						}

						skipNextTap = false;
						messageHandler.start(drawView);
					} else {
						skipNextTap = false;
					}
					break;

				case MotionEvent.ACTION_MOVE:

					// While the touch is consumed, moves are dropped without being recorded.
					if (!touchConsumed) {
						recordTouch(event, false);
						updateDrawState(drawView, downPoints);

						if (onSwipeMove(drawView, downPoints, event)) {
							break;
						}

						if (handleLongPress(drawView)) {
							drawView.hideHighlight();
							break;
						}

						if (!swipeEnabled) {
							break;
						}

						// The highlight follows every move. Speech changes only after the pointer
						// moves more than 20 in x or y from the last announced point, so jitter on
						// a key border is not re-announced.
						char key = diagonalKey(downX, downY, lastX, lastY);
						drawView.setSelectionAreaId(DrawView.charToIndex(key));
						if (lastKey != key) {
							// Moving from the invalid area back to the centre is not announced
							if (lastKey == '\b' && key == '5') {
							} else if (Math.abs(lastX - announcedX) > 20 || Math.abs(lastY - announcedY) > 20) {
								lastKey = key;
								announcedX = lastX;
								announcedY = lastY;

								if (lastKey == '\b') {
									Speaker.getInstance().speak("无效符号");
								} else {
									Speaker.getInstance().speak(getKeyDescription(key));
									CommonUtils.playKeyFeedback(context);
								}
							}
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					messageHandler.cancel();
					if (touchConsumed) {
						touchConsumed = false;
						break;
					}

					recordTouch(event, true);
					drawView.hideHighlight();

					// A lift under 50 ms with fewer than 10 points selects nothing and arms
					// skipNextTap.
					if (downPoints.size() < 10 && lastTime - downTime < 50) {
						skipNextTap = true;
						break;
					}

					if (onDrawViewTouch(drawView)) {
						break;
					}

					if (!swipeEnabled) {
						break;
					}

					if (gestureActive) {
						gestureActive = false;
						lastDirection = 256;
						break;
					}

					char key = diagonalKey(downX, downY, lastX, lastY);
					if (key == '\b') {
						break;
					}

					// The lift acts only if it maps to the last announced key. A key reached
					// within 20 of the last announcement was never announced, so it is ignored.
					if (key != lastKey) {
						break;
					}

					if (key == '0') {
						Speaker.getInstance().speak(getKeyDescription(key));
						variant = 1 - variant;
						refreshMode();
						break;
					}

					if (key == '=') {
						Speaker.getInstance().speak(getKeyDescription(key));
						englishMode = !englishMode;
						refreshMode();
						break;
					}

					InputConnection ic = keyboard.getCurrentInputConnection();
					if (ic != null) {
						String label = getKeyLabel(key);
						SoftKeyboard.commitWithAssociate(ic, getKeyDescription(key),
						                                 label.subSequence(0, 1),
						                                 1);
					}
					break;
			}
			return true;
		}
	};

	@Override
	public String getTitle() {
		return "标点输入";
	}

	@Override
	public int getLayoutType() {
		return 8;
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}
}
