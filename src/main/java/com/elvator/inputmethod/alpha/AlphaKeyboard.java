/*
 * Turns one-finger swipes into letter and punctuation input, announcing each candidate by speech
 * and vibration and committing the last announced one when the finger lifts. A touch whose Y is
 * greater than CommonUtils.gestureAreaBottom starts on key '5'. Each move maps the displacement
 * from the down point to a direction key and then does one of three things: jumps to a new key,
 * slides along the current key's row of KeyLayout.rows, or selects the case toggle '='.
 * currentChar, lastChar, pendingInvalid and announcedX carry state through one touch, while
 * pendingTap and the static upperCase carry it across touches.
 */
package com.elvator.inputmethod.alpha;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.elvator.common.CommonUtils;
import com.elvator.common.KeyLayout;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.InputSettings;

public class AlphaKeyboard extends BaseGestureHandler {

    /**
     * Letters are spoken inside the same [h1]/[h0] markers that commitChar sends. '_', ',', '.'
     * and '?' get fixed spoken names, and any other character stays silent.
     */
    private void speakChar(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            Speaker.getInstance().speak("[h1]" + ch + "[h0]");
        } else {
            switch (ch) {
                case '_':
                    Speaker.getInstance().speak("英文空格");
                    break;
                case ',':
                    Speaker.getInstance().speak("英文逗号");
                    break;
                case '.':
                    Speaker.getInstance().speak("英文点号");
                    break;
                case '?':
                    Speaker.getInstance().speak("英文问号");
                    break;
            }
        }
    }

    /**
     * Sends the marked text and the plain character together to
     * SoftKeyboard.commitWithAssociateFlag. Without an input connection nothing happens.
     */
    public void commitChar(char ch) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            SoftKeyboard.commitWithAssociateFlag(ic, "[h1]" + ch + "[h0]", String.valueOf(ch), 1, false);
        }
    }

    /**
     * Keys '1' to '9' give the character at index 1 of their KeyLayout row, e.g. '5' gives
     * rows[4].charAt(1). Any other key returns '\b', the "no key" value that
     * currentChar is checked against.
     */
    char mapKey(char k) {
        if (k >= '1' && k <= '9') {
            return KeyLayout.rows[k - '1'].charAt(1);
        }
        return '\b';
    }

    /**
     * Static, so the case choice is shared by all instances. ACTION_DOWN uses it to pick draw mode
     * 3 or 2, and ACTION_UP uses it to uppercase committed lowercase letters.
     */
    public static boolean upperCase = false;

    @Override
    public int getLayoutType() {
        return 2;
    }

    public AlphaKeyboard(Context context, SoftKeyboard keyboard, InputController controller) {
        super(context, keyboard, controller);
    }

    @Override
    public String getTitle() {
        return "字母输入";
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Last character announced, either on entering a key or along a row. ACTION_UP commits this
     * value, not currentChar.
     */
    char lastChar;
    /**
     * Key the swipe currently sits on: '\b' for none, '5' at the start, a direction key after a
     * jump, or '=' while the case toggle is selected.
     */
    char currentChar;

    /**
     * Set when a row slide falls outside the row. While it is set, ACTION_UP commits nothing, and
     * a move back onto the same direction key restarts that key from '5'.
     */
    boolean pendingInvalid = false;

    // 两个方向键组合成的合法滑动，按两个字符一组匹配
    String keyMap = "142536475869415263748596552==2";

    /**
     * Set by a quick release. A down within 50 ms after lastTime only clears it and keeps the
     * previous swipe state instead of resetting it.
     */
    boolean pendingTap = false;

    //region 上滑处理
    float startX, startY, curX, curY;
    boolean pressed;
    /**
     * X at which the last row letter was announced; row steps are measured from here.
     */
    float announcedX;

    //endregion

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DrawView view = (DrawView) v;

            //region 多指处理
            if (handlePointerEvent(event)) {
                return true;
            }
            //endregion

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordTouchDown(event);
                    if (onDrawTouchDown(view, event)) {
                        return true;
                    }
                    messageHandler.start(view);
                    // A touch with Y at or below CommonUtils.gestureAreaBottom does not start a
                    // swipe. The move and up handlers then return early.
                    swipeEnabled = downY > CommonUtils.gestureAreaBottom;
                    if (swipeEnabled) {
                        if (upperCase) {
                            view.setDrawMode(3);
                        } else {
                            view.setDrawMode(2);
                        }
                        // Highlight and draw position start on key '5' at the down point, matching
                        // the currentChar set below.
                        view.setSelectionAreaId(DrawView.charToIndex('5'));
                        view.setPositionAndKey(downX, downY, '5', 1);
                    }
                    // Example: with pendingTap set, lastTime 1000 and downTime 1030, the reset is
                    // skipped, so currentChar and lastChar from the previous touch stay in force.
                    if (pendingTap && downTime >= lastTime && downTime - lastTime < 50) {
                        pendingTap = false;
                    } else {
                        touchConsumed = false;
                        pendingInvalid = false;
                        currentChar = '\b';
                        startX = downX;
                        startY = downY;
                        announcedX = 0;
                        pressed = true;

                        // Entering '5' announces mapKey('5'), which is index 1 of rows[4]. When
                        // swiping is disabled, currentChar stays '\b', so moves return early and
                        // ACTION_UP commits nothing.
                        if (swipeEnabled) {
                            lastChar = mapKey('5');
                            speakChar(lastChar);
                            CommonUtils.vibrate(context);
                            currentChar = '5';
                            announcedX = downX;
                        }
                        pendingTap = false;
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // While the touch is consumed, moves are dropped until the next down or up
                    // clears the flag.
                    if (touchConsumed) {
                        return true;
                    }
                    recordTouch(event, false);
                    updateDrawState(view, downPoints);
                    if (onSwipeMove(view, downPoints, event)) {
                        return true;
                    }
                    if (handleLongPress(view)) {
                        view.hideHighlight();
                        return true;
                    }
                    if (!swipeEnabled) return true;
                    if (currentChar == '\b') return true;

                    //Swipe Auto Draw.--{
                    curX = lastX;
                    curY = lastY;

                    // On '5', strictDirectionKey maps the displacement from the down point to a
                    // key; every other key uses directionKey.
                    char dirKey = currentChar == '5' ? strictDirectionKey(downX, downY, lastX, lastY) : directionKey(downX, downY, lastX, lastY);
                    view.setSelectionAreaId(DrawView.charToIndex(dirKey));

                    // Example: after an invalid slide on '4', a move still pointing at '4' resets
                    // currentChar to '5'. The code below then re-enters '4' and announces index 1
                    // of its row again.
                    if (pendingInvalid && currentChar == dirKey && currentChar != '5') {
                        currentChar = '5';
                    }

                    String combined = currentChar + "" + dirKey;
                    int index = keyMap.indexOf(combined);

                    // From '5' there is no keyMap check. A '5' direction slides along row 5 with
                    // no announcedX threshold, and any other direction falls through to enter that
                    // key.
                    if (currentChar == '5') {
                        if (dirKey == '5') {
                            char actual = keyFromSwipe(KeyLayout.rows, currentChar, downX, downY, curX, curY);
                            if (actual != '\b' && lastChar != actual) {
                                view.setHighlightKey(currentChar, KeyLayout.rows[currentChar - '1'].indexOf(actual));
                                speakChar(actual);
                                pendingInvalid = false;
                                lastChar = actual;
                                CommonUtils.vibrate(context);
                            }
                            break;
                        }
                    } else if (index < 0 || index % 2 != 0) {
                        // Still pointing at '=' keeps the toggle selected and clears the invalid
                        // state.
                        if (currentChar == '=' && dirKey == '=') {
                            pendingInvalid = false;
                            break;
                        }
                        // A move that is not a listed pair keeps the current key and steps along
                        // its row. A new letter needs horizontal travel of at least max - 2 from
                        // announcedX, which is 38 at the default distance of 2.
                        int max = InputSettings.getInstance().alphaSelectionDistance * 20;
                        char actual = keyFromSwipe(KeyLayout.rows, currentChar, downX, downY, curX, curY);
                        // Because pendingInvalid blocks repeats, the invalid announcement is
                        // spoken once, until a valid letter clears the flag.
                        if (actual == '\b') {
                            if (!pendingInvalid) {
                                pendingInvalid = true;
                                view.setHighlightKey(currentChar, -1);
                                Speaker.getInstance().speak("无效字母");
                            }
                            break;
                        }
                        // Example with max 40: if announcedX is 100, curX must be at most 62 or at
                        // least 138 before a different letter is announced.
                        if (lastChar != actual && Math.abs(announcedX - curX) >= (max - 2)) {
                            announcedX = curX;
                            view.setHighlightKey(currentChar, KeyLayout.rows[currentChar - '1'].indexOf(actual));
                            speakChar(actual);
                            pendingInvalid = false;
                            lastChar = actual;
                            CommonUtils.vibrate(context);
                        }
                        break;
                    } else if (dirKey == '=') {
                        currentChar = dirKey;
                        Speaker.getInstance().speak("转换为" + (upperCase ? "小写字母输入" : "大写字母输入"));
                        pendingInvalid = false;
                        CommonUtils.vibrate(context);
                        break;
                    }

                    // An accepted jump announces index 1 of the new key's row and moves the
                    // row-step reference to the current point.
                    currentChar = dirKey;
                    view.setHighlightKey(currentChar, 1);
                    lastChar = mapKey(currentChar);
                    speakChar(lastChar);
                    pendingInvalid = false;
                    announcedX = lastX;
                    startY = lastY;
                    CommonUtils.vibrate(context);
                    //}--

                    return true;

                case MotionEvent.ACTION_UP:
                    messageHandler.cancel();
                    if (touchConsumed) {
                        touchConsumed = false;
                        return true;
                    }
                    recordTouch(event, true);
                    view.hideHighlight();
                    //Tap to next char.--{
                    if (downPoints.size() < 10 && lastTime - downTime < 50) {
                        // A release with fewer than 10 recorded points, and lastTime less than 50
                        // after downTime, commits nothing and arms pendingTap for the next down.
                        pendingTap = true;
                        return true;
                    }
                    //}--

                    if (onDrawViewTouch(view)) {
                        return true;
                    }

                    if (!swipeEnabled) return true;

                    if (gestureActive) {
                        gestureActive = false;
                        lastDirection = 256;
                        return true;
                    }

                    if (pendingInvalid) {
                        return true;
                    }

                    if (currentChar == '5') {
                        strictDirectionKey(downX, downY, lastX, lastY);
                    } else {
                        directionKey(downX, downY, lastX, lastY);
                    }

                    //region 输入逻辑
                    if (currentChar == '=') {
                        // The flip takes effect on the next down's draw mode and on later commits.
                        upperCase = !upperCase;
                        Speaker.getInstance().speak("转换");
                    } else if (currentChar != '\b') {
                        // lastChar is spoken again before committing, even for characters the
                        // switch below then drops.
                        speakChar(lastChar);
                        InputConnection ic = keyboard.getCurrentInputConnection();
                        if (ic != null) {
                            char ch = lastChar;
                            String input = null;
                            // Only lowercase letters take the case setting. '_' commits a space,
                            // while ',', '.' and '?' commit themselves. Any
                            // other character commits nothing.
                            if (ch <= 'z' && ch >= 'a') {
                                if (upperCase) {
                                    ch = Character.toUpperCase(ch);
                                }
                                input = String.valueOf(ch);
                            } else {
                                switch (lastChar) {
                                    case '_':
                                        input = String.valueOf(' ');
                                        break;
                                    case ',':
                                        input = String.valueOf(',');
                                        break;
                                    case '.':
                                        input = String.valueOf('.');
                                        break;
                                    case '?':
                                        input = String.valueOf('?');
                                        break;
                                    default:
                                        return true;
                                }
                            }

                            SoftKeyboard.commitWithAssociateFlag(ic, null, input, 1, false);
                        }
                    }
                    //endregion

                    return true;
            }
            return true;
        }
    };

}
