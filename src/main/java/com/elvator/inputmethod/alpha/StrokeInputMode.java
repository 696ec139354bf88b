/*
 * Reads a drawn stroke, or a pair of strokes, and commits the recognized character to the editor's
 * current input connection. Down and move collect points into downPoints and draw them; the lift
 * does the work. mode picks the recognizer: 0 handles digits and '*' or '#' through
 * InputService.JniStokeProcess and CandidateCodec.classifyShape; 1 handles letters and 2
 * punctuation through JniStokeProcess; 3 handles letters of one or two strokes and 4 single-stroke
 * digits through CandidateCodec.recognize. DelayHandler posts a 500 ms timeout that any new down
 * cancels; when it fires, it either finishes a one-stroke letter in mode 3 or runs the single
 * control-gesture action. tapCount and pendingStrokes are the state the listener shares with that
 * handler.
 */
package com.elvator.inputmethod.alpha;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.TouchPoint;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.CandidateCodec;
import com.elvator.phoneapp.InputService;

import java.util.ArrayList;
import java.util.List;

public class StrokeInputMode extends BaseGestureHandler {
	/**
	 * In modes 3 and 4, the first stroke's points, copied out of downPoints on its lift; mode 3
	 * passes them to CandidateCodec.recognize together with the second stroke.
	 */
	private List<TouchPoint> strokes;
	/**
	 * Values 0 to 4 select the recognizer; any other value makes a lift in the single-stroke
	 * branch return without committing anything or speaking a prompt.
	 */
	private int mode = 0;
	/**
	 * 1 while a control gesture waits for its repeat or for the timeout, otherwise 0.
	 */
	private int tapCount = 0;
	/**
	 * Set to 1 when a mode 3 stroke waits for a second stroke or for the timeout; the second
	 * stroke's lift or the timeout resets it to 0.
	 */
	int pendingStrokes = 0;

    private final DelayHandler delayHandler;

    /**
     * Static nested Handler that reaches the mode only through strokeMode; it reads mode and
     * strokes and resets pendingStrokes or tapCount when the timeout fires.
     */
    private static class DelayHandler extends Handler {
        final StrokeInputMode strokeMode;

        public DelayHandler(StrokeInputMode mode) {
            strokeMode = mode;
        }

        /**
         * removeMessages drops every queued message with what 1, so one call cancels however many
         * schedulePending calls are waiting.
         */
        public void cancelPending() {
            removeMessages(1);
        }

        /**
         * Does not remove an earlier message; each call queues one more timeout 500 ms from now.
         */
        public void schedulePending() {
            sendMessageDelayed(obtainMessage(1), 500);
        }

        @Override
        public void handleMessage(Message message) {
            int res;
            String speech;
            InputConnection connection;
            if (message.what == 1) {
                // mode is read when the message runs, not when it was posted, so a setMode call in
                // between decides which branch runs.
                if (strokeMode.mode == 3) {
                    // no second stroke arrived in time: recognize the single stroke as a letter
                    res = CandidateCodec.recognize(strokeMode.strokes, null, 1);
                    // recognize returns an int; anything outside 'a' to 'z' speaks the
                    // invalid-gesture prompt and still ends the letter.
                    if (res<='z'&&res>='a') {
                        if (AlphaKeyboard.upperCase) {
                            // 'A' - 'a' is -32, so 'g' (103) becomes 'G' (71).
                            res+='A'-'a';
                        }
                        connection = strokeMode.keyboard.getCurrentInputConnection();
                        if (connection != null) {
                            String text = ""+(char)res;
                            speech = CandidateCodec.describe((char) res);
                            SoftKeyboard.commitAndRecordFlag(connection, speech, text.subSequence(0, 1), 1, false);
                        }
                    } else {
                        Speaker.getInstance().speak("无效手势");
                    }
					// Closing the letter here makes the next stroke start a new letter instead of
					// being taken as a second stroke.
					strokeMode.pendingStrokes = 0;
				} else {
                    // Reached when a control gesture was made once and no stroke followed within
                    // 500 ms.
                    BaseGestureHandler.speakTextOrSelection(strokeMode.keyboard);
					strokeMode.tapCount = 0;
				}
			}
		}
	}

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            DrawView drawView = (DrawView) view;
            if (handlePointerEvent(event)) {
                return true;
            }
            int res, minX, minY;
            String speech;
            InputConnection connection;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchConsumed = false;
                    recordTouchDown(event);
                    if (onDrawTouchDown(drawView, event)) return true;
                    drawView.setDrawMode(12);
                    messageHandler.start(drawView);
                    // Any new stroke stops the pending timeout; its own lift then decides whether
                    // the waiting letter or control gesture is paired or finished.
                    delayHandler.cancelPending();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchConsumed) break;
                    recordTouch(event, false);
                    updateDrawState(drawView, downPoints);
                    if (onSwipeMove(drawView, downPoints, event)) break;
                    if (handleLongPress(drawView)) {
                        drawView.hideHighlight();
                    } else {
                        drawView.setTouchPoints(downPoints);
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
                    // Modes 0, 1 and 2 read one stroke per lift; modes 3 and 4 go to the
                    // stroke-pairing branch below.
                    if (mode != 3 && mode != 4) {
                        if ((mode == 1 || mode == 2)
                                && CommonUtils.recognizeGesture(downPoints, extraPoints, true) == 261) {
                            // the control gesture made twice within the delay toggles the input variant
                            if (tapCount == 0) {
                                delayHandler.schedulePending();
                                tapCount++;
                                return true;
                            }
                            if (tapCount < 1) {
                                return true;
                            }
                            delayHandler.cancelPending();
                            tapCount = 0;
                            if (mode == 1) {
                                AlphaKeyboard.upperCase = !AlphaKeyboard.upperCase;
                                Speaker.getInstance().speak("转换为" + (!AlphaKeyboard.upperCase ? "小写字母输入" : "大写字母输入"));
                            } else if (mode == 2) {
                                PunctuationPanel.englishMode = !PunctuationPanel.englishMode;
                                Speaker.getInstance().speak("转换为" + (PunctuationPanel.englishMode ? "英文符号输入" : "中文符号输入"));
                            }
                            return true;
                        }
                        if (tapCount > 0) {
                            // The control gesture was made once and this stroke stopped its
                            // timeout, so the single-gesture action runs now.
                            BaseGestureHandler.speakTextOrSelection(keyboard);
                            tapCount = 0;
                        }
                        if (onDrawViewTouch(drawView)) return true;
                        if (gestureActive) {
                            gestureActive = false;
                            lastDirection = 256;
                            return true;
                        }
                        // Builds the bounding box for classifyShape and the coordinate arrays for
                        // JniStokeProcess; with no points, the arrays are empty and the box stays
                        // at Integer.MAX_VALUE and 0.
                        minX = Integer.MAX_VALUE;
                        minY = Integer.MAX_VALUE;
                        int maxX = 0;
                        int maxY = 0;
                        int[] x = new int[downPoints.size()];
                        int[] y = new int[downPoints.size()];
                        for (int i = 0; i < downPoints.size(); i++) {
                            x[i] = downPoints.get(i).getX();
                            y[i] = downPoints.get(i).getY();
                            minX = Math.min(x[i], minX);
                            maxX = Math.max(x[i], maxX);
                            minY = Math.min(y[i], minY);
                            maxY = Math.max(y[i], maxY);
                        }
                        if (mode == 0) {
                            // Only a result from '0' to '9' is committed here; anything else goes
                            // on to CandidateCodec.classifyShape, which gets half the screen
                            // height and the bounding box.
                            char ch = InputService.JniStokeProcess(x, y, downPoints.size(), 0);
                            if (ch <= '9' && ch >= '0') {
                                String text;
                                connection = keyboard.getCurrentInputConnection();
                                if (connection != null) {
                                    text = ""+ch;
                                    SoftKeyboard.commitAndRecord(connection, String.valueOf(ch), text.subSequence(0, 1), 1);
                                }
                                return true;
                            }
                            res = CandidateCodec.classifyShape(downPoints, Speaker.getInstance().getScreenHeight() / 2, minX, maxX, minY, maxY);
                            ch = 0;
                            // Only the shape codes 54 and 28 give a character; any other code
                            // leaves ch at 0 and ends at the invalid-gesture prompt.
                            if (res == 54) {
                                ch = '*';
                            }
                            if (res == 28) {
                                ch = '#';
                            }
                            if (ch != 0) {
                                String text;
                                connection = keyboard.getCurrentInputConnection();
                                if (connection != null) {
                                    text = ""+ch;
                                    speech = CandidateCodec.describe(ch);
                                    SoftKeyboard.commitAndRecord(connection, speech, text.subSequence(0, 1), 1);
                                }
                                return true;
                            }
                        } else if (mode == 1) {
                            char ch = InputService.JniStokeProcess(x, y, downPoints.size(), 1);
                            if (ch <= 'Z' && ch >= 'A') {
                                if (!AlphaKeyboard.upperCase) {
                                    // Subtracting 'A' and adding 'a' moves the letter to lower
                                    // case: 'Q' (81) becomes 'q' (113).
                                    ch -= 'A';
                                    ch += 'a';
                                }
                                connection = keyboard.getCurrentInputConnection();
                                // Without an input connection, the stroke is dropped silently
                                // instead of being reported as invalid.
                                if (connection == null) {
                                    return true;
                                }
                                String text = ""+ch;
                                speech = CandidateCodec.describe(ch);
                                SoftKeyboard.commitAndRecordFlag(connection, speech, text.subSequence(0, 1), 1, false);
                                return true;
                            }
                        } else {
                            if (mode != 2) {
                                return true;
                            }
                            // englishSymbols and chineseSymbols are parallel tables, 33 characters
                            // each. The index found in englishSymbols selects the character from
                            // whichever table englishMode picks, so both must keep the same length
                            // and order.
                            String englishSymbols = "?.,'`-_\":(){}[]<>;@#$%^&*!~+=\\|/ ";
                            String chineseSymbols = "\uff1f\u3002\uff0c\u2018\u201d\uff0d\u2014\u201c\uff1a\uff08\uff09\uff5b\uff5d\uff3b\uff3d\u300a\u300b\uff1b\uff20\uff03\uffe5\uff05\u2026\uff06\uff0a\uff01\uff5e\uff0b\uff1d\u3001\uff5c\uff0f\u3000";
                            // indexOf gives -1 for a character missing from englishSymbols, which leads to
                            // the invalid-gesture prompt.
                            int pos = englishSymbols.indexOf(InputService.JniStokeProcess(x, y, downPoints.size(), 2));
                            if (pos >= 0) {
                                connection = keyboard.getCurrentInputConnection();
                                if (connection != null) {
                                    if (PunctuationPanel.englishMode) {
                                        speech = CandidateCodec.describe(englishSymbols.charAt(pos));
                                        SoftKeyboard.commitAndRecord(connection, speech, englishSymbols.subSequence(pos, pos + 1), 1);
                                    } else {
                                        speech = CandidateCodec.describe(chineseSymbols.charAt(pos));
                                        SoftKeyboard.commitAndRecord(connection, speech, chineseSymbols.subSequence(pos, pos + 1), 1);
                                    }
                                }
                                return true;
                            }
                        }
                    } else {
                        if (pendingStrokes == 0) {
                            if (onDrawViewTouch(drawView)) return true;
                            // strokes gets its own list of the point references, so clearing
                            // downPoints afterwards leaves the first stroke intact for pairing.
                            strokes.clear();
                            strokes.addAll(downPoints);
                            downPoints.clear();
                            boolean handled = false;
                            if (mode == 4) {
                                // Mode 4 decides on one stroke and also accepts '.', so
                                // pendingStrokes stays 0 and no timeout is queued.
                                char digit = CandidateCodec.recognize(strokes, null, 0);
                                if ((digit <= '9' && digit >= '0') || digit == '*' || digit == '#' || digit == '.') {
                                    connection = keyboard.getCurrentInputConnection();
                                    if (connection != null) {
                                        String text = ""+digit;
                                        speech = CandidateCodec.describe(digit);
                                        SoftKeyboard.commitAndRecord(connection, speech, text.subSequence(0, 1), 1);
                                    }
                                } else {
                                    Speaker.getInstance().speak("无效手势");
                                }
                                pendingStrokes = 0;
                                handled = true;
                            }
                            if (!handled) {
                                // wait for a possible second stroke of the letter
                                pendingStrokes++;
                                delayHandler.schedulePending();
                            }
                            return true;
                        }
                        // A waiting first stroke is now being paired, so the counter returns to 0
                        // and any queued timeout is dropped.
                        pendingStrokes = 0;
                        delayHandler.cancelPending();
                        // pendingStrokes above 0 only comes from a mode 3 stroke, so this return
                        // is reached only if setMode changed the mode while that stroke was
                        // waiting.
                        if (mode != 3) {
                            return true;
                        }
                        // recognize gets both strokes. The result 269 toggles letter case instead
                        // of committing, and letters from 'a' to 'z' are committed after the same
                        // case shift as in DelayHandler.
                        res = CandidateCodec.recognize(strokes, downPoints, 1);
                        if (res == 269) {
                            AlphaKeyboard.upperCase = !AlphaKeyboard.upperCase;
                            Speaker.getInstance().speak("转换为" + (!AlphaKeyboard.upperCase ? "小写字母输入" : "大写字母输入"));
                            return true;
                        }
                        if (res <= 'z' && res >= 'a') {
                            if (AlphaKeyboard.upperCase) {
                                res += 'A' - 'a';
                            }
                            connection = keyboard.getCurrentInputConnection();
                            if (connection == null) {
                                return true;
                            }
                            String text = ""+(char)res;
                            speech = CandidateCodec.describe((char) res);
                            SoftKeyboard.commitAndRecordFlag(connection, speech, text.subSequence(0, 1), 1, false);
                            return true;
                        }
                    }
                    // Reached by every recognizer miss: mode 0 with no digit or shape, mode 1
                    // outside 'A' to 'Z', mode 2 with a character not in englishSymbols, and a
                    // mode 3 pair that gives neither 269 nor a letter.
                    Speaker.getInstance().speak("无效手势");
                    break;
            }
            // Down, move and any other action also end here as consumed.
            return true;
        }
    };

	
	public StrokeInputMode(Context context,
			SoftKeyboard keyboard, InputController controller) {
		super(context, keyboard, controller);
		strokes = new ArrayList<>();
		delayHandler = new DelayHandler(this);
	}
	
	public void setMode(int mode)
	{
		// Does not clear pendingStrokes, tapCount or a queued timeout; the next lift and the
		// timeout both read the new value.
		this.mode = mode;
	}
	
	@Override
	public int getLayoutType()
	{
		return 12;
	}

	@Override
	public String getTitle() {
		// Modes 1 and 3 share the letter title and mode 2 has the punctuation title; 0, 4 and any
		// other value get the digit title.
		String title;
		switch (mode) {
		case 1:
		case 3:
			title = "字母输入";
			break;
		case 2:
			title = "标点输入";
			break;
		default:
			title = "数字输入";
			break;
		}
		return title;
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	@Override
    public void onResume() {
        super.onResume();
        // Drops a pending timeout so a stroke held before the pause is not committed or replayed
        // afterwards, nor paired with the next one, and a control gesture made once is forgotten.
        delayHandler.cancelPending();
        pendingStrokes = 0;
        tapCount = 0;
    }

	public int getMode() {
		return mode;
	}
}
