/*
 * Turns a one-finger swipe into a digit key sent to the editor. A touch that starts below
 * CommonUtils.gestureAreaBottom begins on '5', which is spoken, highlighted and marked by a
 * vibration. While the finger moves, directionKey maps the vector from the down point to the
 * current point to a character, and each accepted change is announced and highlighted. On lift the
 * direction is computed again, and the matching key event is sent only if it still equals the last
 * announced character. lastDigit, startX, startY and pendingTap carry state from one touch event
 * to the next.
 */
package com.elvator.inputmethod.alpha;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;

public class DigitInputMode extends BaseGestureHandler {
    boolean blocked = false;
	/**
	 * Character announced most recently in the current swipe; set to '5' on each accepted down,
	 * and a lift sends a key only when its own direction matches it.
	 */
	char lastDigit;
	/**
	 * Point where lastDigit last changed, reset to 0 on each down; a new direction is taken only
	 * once the finger is more than 20 px from here on at least one axis.
	 */
	float startX, startY;
	/**
	 * Set by a lift judged to be a short tap; the next down is swallowed if it comes less than 50
	 * ms after that lift, and any accepted down clears it.
	 */
	boolean pendingTap = false;

	public DigitInputMode(Context context, SoftKeyboard keyboard,
			InputController controller) {
		super(context, keyboard, controller);
	}
	
	@Override
	public int getLayoutType() {
		return 1;
	}

	@Override
	public String getTitle() {
		return "数字输入";
	}
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
            DrawView drawView = (DrawView) view;
            if (handlePointerEvent(event)) {
                return true;
            }
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                messageHandler.start(drawView);
                // Swiping is active only for touches starting below CommonUtils.gestureAreaBottom. Touches
                // above it announce and send nothing.
                swipeEnabled = downY > CommonUtils.gestureAreaBottom;
                if (swipeEnabled) {
                    drawView.setDrawMode(1);
                    drawView.setSelectionAreaId(DrawView.charToIndex('5'));
                    drawView.setPosition(downX, downY);
                }
                // downTime - lastTime compares this down with the previous lift: a lift at 1000
                // and a down at 1030 give 30, under 50, so the touch is dropped, after the swipe
                // drawing above has already been set up.
                if (pendingTap && downTime >= lastTime && downTime - lastTime < 50) {
                    pendingTap = false;
                    return true;
                }
                if (onDrawTouchDown(drawView, event)) return true;
                touchConsumed = false;
                blocked = false;
                lastDigit = '5';
                startX = 0;
                startY = 0;
                if (swipeEnabled) {
                    Speaker.getInstance().speak(lastDigit+"");
                    CommonUtils.vibrate(context);
                }
                pendingTap = false;
                break;
			case MotionEvent.ACTION_MOVE:
				if (touchConsumed) break;
				recordTouch(event, false);
                updateDrawState(drawView, downPoints);
                if (onSwipeMove(drawView, downPoints, event)) break;
				if (handleLongPress(drawView)) {
                    drawView.hideHighlight();
                } else {
                    if (blocked) break;
                    if (!swipeEnabled ) {
                        break;
                    }
                    char digit = directionKey(downX, downY, lastX, lastY);
                    // A move is ignored when the direction is unchanged, when '\b' would turn back
                    // into '5', or when the finger is within 20 px of startX and startY on both
                    // axes; for example, startX 100 and lastX 115, with lastY 10 px from startY,
                    // keeps the current digit.
                    if (lastDigit==digit||(lastDigit=='\b'&&digit=='5')||(Math.abs(lastX-startX)<=20&&Math.abs(lastY-startY)<=20))
                        break;
                    lastDigit = digit;
                    startX = lastX;
                    startY = lastY;
                    // Any other character speaks the fixed prompt and leaves the highlight
                    // unchanged, but lastDigit still takes it, so a lift in that direction sends
                    // nothing.
                    if ((lastDigit >= '0' && lastDigit <= '9') || lastDigit == '*' || lastDigit == '#') {
                        Speaker.getInstance().speak(digit+"");
                        drawView.setSelectionAreaId(DrawView.charToIndex(lastDigit));
                    } else {
                        Speaker.getInstance().speak("无效数字");
                    }
                    CommonUtils.vibrate(context);
				}
				break;
			case MotionEvent.ACTION_UP:
                messageHandler.cancel();
				if (touchConsumed) {
					touchConsumed = false;
					return true;
				}
				recordTouch(event, true);
                drawView.hideHighlight();
				// A lift less than 50 ms after the down, with fewer than 10 recorded points,
				// counts as a tap: nothing is sent and pendingTap is armed.
				if (lastTime - downTime < 50 && downPoints.size() < 10) {
					pendingTap = true;
					return true;
				}

				if (onDrawViewTouch(drawView)) return true;
				if (blocked) break;
				if (!swipeEnabled) break;
				if (gestureActive) {
					gestureActive = false;
					lastDirection = 256;
					return true;
				}

				char digit = directionKey(downX, downY, lastX, lastY);
				// Android's KEYCODE_0 to KEYCODE_9 are consecutive, so '7' gives 7 + KEYCODE_0,
				// which is KEYCODE_7.
				if (digit==lastDigit) {
					 if (digit>='0'&&digit<='9') {
						Speaker.getInstance().speak(digit+"");
                            KeyHandler.sendKeyToEditor(keyboard, digit-'0'+KeyEvent.KEYCODE_0);
					} else if (digit=='*') {
						Speaker.getInstance().speak(digit+"");
                            KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_STAR);
					} else if (digit=='#') {
						Speaker.getInstance().speak(digit+"");
                            KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_POUND);
					}
				}
				break;
			}
			// Every event that reaches this point is reported as consumed.
			return true;
		}
		
	};

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

}
