/*
 * Turns touches on the input panel into digits, letters, candidate choices and editing keys for
 * the input method chosen by InputSettings.inputMethod. Each event goes through touchListener.
 * When isSelectModeActive is true, the finger is resolved against key areas from
 * buildKeyboardLayout and the key is acted on at lift. Otherwise the direction from the touch-down
 * point picks digits, stroke groups and letters, and the lift commits them through the
 * CandidateManager or sends the whole trace to a recognizer. Horizontal drags near the screen
 * edges or above the keyboard step through candidates or move the cursor via handleCandidateSwipe.
 * The shared manager holds the text, candidates and selection, and PanelHandler delays single taps
 * by 500 ms so that a second tap can be told apart.
 */
package com.elvator.inputmethod.alpha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.TouchPoint;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.CandidateCodec;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.stats.StatsTracker;
import com.elvator.phoneapp.InputService;

import java.util.ArrayList;
import java.util.List;

public class CharacterPanel extends BaseGestureHandler {
	/**
	 * Composing text, segments, candidate list, selectedIndex, pageOffset and the composing flag
	 * all live here, and every handler in this class and PanelHandler reads and changes them.
	 */
	public CandidateManager manager = new CandidateManager(new ArrayList<>(), 0, "", "", false, new ArrayList<>(), null, 0, true, -1, 0);
	/** The same manager under the name KeyHandler uses. */
	public final CandidateManager candidateManager = manager;
	
	float pressX;
	float pressY;
	float strokeStartX;
	float strokeStartY;
	/**
	 * Point where the announced digit last changed. A new digit is taken only after more than 20
	 * px of travel from here on either axis, and touch-down resets it to 0,0 in mode 0 and submode
	 * 5.
	 */
	float lastAreaX;
	float lastAreaY;

	/**
	 * Letter or digit currently chosen by the stroke, or '\b' when there is none. The stroke
	 * submodes pass it to onLetterInput at lift, and mode 0 and submode 5 reuse it for the digit
	 * under the finger.
	 */
	private char pressedKey;
	/**
	 * Digit area the stroke is in. It starts at '5' on touch-down, and letters are taken from
	 * digitStrokes[strokeGroup - '1'].
	 */
	private char strokeGroup;
	/**
	 * X position where the letter within the current group last changed, or where the group was
	 * entered. It is the base for the alphaSelectionDistance test.
	 */
	float lastSegmentX;
	/**
	 * Digit last announced during the move. A lift only accepts a digit equal to it, so a release
	 * on an area that was never spoken types nothing.
	 */
	char currentDigit;
	/**
	 * At lift, '5' is spoken once more only while this is false.
	 */
	boolean fiveReannounced = false;
	/**
	 * Set once the finger sits where the group gives no letter and the invalid phrase was spoken,
	 * so the warning is heard only once and the lift commits nothing. If the finger moves back
	 * into the group's own digit while this is set, the group returns to '5'.
	 */
	boolean invalidStroke = false;
	// 每两位为一组：起始键与目标键，用于判断笔画组切换
	String keyPairs = "142536475869415263748596552==2";
	/**
	 * Mode 3 tap state: 0 means nothing is waiting. 1 means the first stroke's points are in
	 * pendingPoints and PanelHandler is timed to handle them alone.
	 */
	int tapCount = 0;
	/**
	 * First stroke of a possible two-stroke gesture in mode 3. It is kept until the second stroke
	 * arrives or the PanelHandler delay runs out.
	 */
	private List<TouchPoint> pendingPoints = new ArrayList<>();
	/**
	 * True while the finger is off every key area in select mode. Touch-down and entering a key
	 * clear it.
	 */
	private boolean outsideKeys = false;
	/**
	 * Any touch-down that does not swallow the held tap also clears this flag.
	 */
	private boolean tapPending = false;
	/**
	 * Key the finger was last reported on. Staying on it, or within 20 px of the point where it
	 * was entered, speaks nothing new.
	 */
	private AlphaKey lastKey = null;
	/**
	 * Key acted on at lift. It is null when the finger has left all keys.
	 */
	private AlphaKey currentKey = null;
	/** Set when the next touch must rebuild the key layout (manager.inLookupMode is the symbol lookup). */
	private boolean needsReset = false;

	/**
	 * Position where lastKey was entered. Each select-mode touch-down sets it to -1.
	 */
	private int lastKeyX;

	private int lastKeyY;

	public CharacterPanel(Context context, SoftKeyboard keyboard, InputController controller) {
		super(context, keyboard, controller);
	}
	
	/**
	 * Letter groups per digit, indexed by digit - '1'. charAt(1) of each group is the letter taken
	 * on entering it. While this is null, stroke input selects no letters.
	 */
	public String[] digitStrokes = null;
	
	/**
	 * Returns '\b' for digits outside 1–9 or when there is no table. '\b'
	 * serves as the "no key" value throughout this class.
	 */
	private char lookupStroke(char digit) {
		// For example, '3' maps to digitStrokes[2].charAt(1), and '0' or '5'-with-no-table both
		// give '\b'.
		if (digit >= '1' && digit <= '9' && digitStrokes != null)
			return digitStrokes[digit - '1'].charAt(1);
		return '\b';
	}
	
	/**
	 * Anchor of the current horizontal drag. It moves to the finger each time a step is counted
	 * and is cleared on lift.
	 */
	private TouchPoint swipeStart = null;
	/**
	 * Signed count of steps since pageOffset was last set. scrollCandidate and
	 * handleCandidateSwipe both add to it.
	 */
	private int swipeOffset = 0;
	/**
	 * Set after a step that found no new candidate. While it is set, the next step may zero
	 * swipeOffset at either end and re-selects even an unchanged index, then clears it.
	 */
	private boolean wrapPending = false;
	
	/**
	 * Moves the selection one step per call, relative to pageOffset. With no input and no
	 * candidates, it sends navigation area '4' or '6' instead, unless a long press is pending.
	 * Returns true only when the selection changed.
	 */
	private boolean scrollCandidate(DrawView drawView, int x, int y, char direction) {
		// Outside a drag the offset restarts from zero, so one call moves one candidate away from
		// pageOffset.
		if (swipeStart == null)
			swipeOffset = 0;
		swipeOffset += direction == '\u0013' ? -1 : 1;
		if (hasCandidates()) {
			if (wrapPending) {
				if (swipeOffset > 0 && manager.selectedIndex == 0) {
					swipeOffset = 0;
				} else if (swipeOffset < 0 && manager.selectedIndex == manager.candidates.size() - 1) {
					swipeOffset = 0;
				} else {
					wrapPending = false;
				}
			}
			// The target is pageOffset plus the step count. For example, pageOffset 3 with
			// swipeOffset -1 gives index 2. A negative index is clamped to 0, so stepping back
			// from the first candidate leaves the index unchanged and only sets wrapPending.
			int index = swipeOffset + manager.pageOffset;
			if (index < 0)
				index = 0;
			// An index past the end fails the range test and lands in the else branch.
			if (index >= 0 && index < manager.candidates.size() && (index != manager.selectedIndex || wrapPending)) {
				wrapPending = false;
				manager.selectedIndex = index;
				manager.getSelectedCandidate(false);
				// Asks for more candidates when fewer than 10 remain past the selection and
				// candidateCount is 32. For example, with 40 candidates and index 31, only 9 remain,
				// so a fetch starts.
				if (manager.candidates.size() - index < 10 && manager.candidateCount == CandidateManager.MAX_CANDIDATES) {
					keyboard.getImeInterface().handleInput(-222, 0, 0);
					manager.fetchCandidates(keyboard, true);
				}
				// The new candidate's text is drawn at the touch point, or at the screen centre
				// when called from dispatchGestureNoMove.
				if (manager.candidates.size() > 0) {
					drawView.setSubDrawMode(20);
					drawView.setPositionAndText(x, y, manager.candidates.get(manager.selectedIndex).text, manager.selectedIndex);
				}
				return true;
			} else {
				wrapPending = true;
			}
			// Reached only when no new candidate could be chosen: the end-of-list effect plays and
			// false is returned.
			CommonUtils.playFeedback(context);
            ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_REACH_HEADER_OR_END);
			return false;
		}
		// Clearing the flag here keeps an old end hit from carrying over into the next candidate
		// list.
		wrapPending = false;
		if (direction == '\u0013') {
			if (messageHandler.isLongPressFired())
				return false;
			CommonUtils.playFeedback(context);
            ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
			NavigationMode.dispatchKey('4', keyboard);
		} else {
			if (messageHandler.isLongPressFired())
				return false;
			CommonUtils.playFeedback(context);
            ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
			NavigationMode.dispatchKey('6', keyboard);
		}
		return false;
	}
	
	/**
	 * Moves the selection by offset relative to selectedIndex, not pageOffset. A negative result
	 * is clamped to 0, and a move past the end is ignored. Feedback plays only when the index
	 * really changed, but the fetch test below runs either way, so with 32 candidates and 31
	 * selected, a step forward gives pos 32 and 32 - 32 < 10 starts a fetch.
	 */
	private void moveCandidate(int offset) {
		int pos = offset + manager.selectedIndex;
		if (pos < 0)
			pos = 0;
		if (pos >= 0 && pos < manager.candidates.size() && pos != manager.selectedIndex) {
			manager.selectedIndex = pos;
			CommonUtils.playFeedback(context);
            ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
			manager.getSelectedCandidate(false);
		}
		if (manager.candidates.size() - pos < 10 && manager.candidateCount == CandidateManager.MAX_CANDIDATES) {
			keyboard.getImeInterface().handleInput(-222, 0, 0);
			manager.fetchCandidates(keyboard, true);
		}
	}
	
	/**
	 * Composing text counts even when the list is empty, so scrollCandidate then signals the ends
	 * of the list instead of moving the cursor.
	 */
	private boolean hasCandidates() {
		return manager.inputText.length() > 0 || manager.candidates.size() > 0;
	}
	
	/**
	 * Decides from the first touch points whether this touch is a horizontal drag. It sets
	 * manager.composing when candidates exist and gestureActive otherwise. handleCandidateSwipe
	 * acts only when one of them is set, and this method does nothing once either is set.
	 */
	@Override
	protected void updateDrawState(DrawView drawView, List<TouchPoint> points) {
		// The bound defaults to half the screen height when there is no layout. A bound of zero or
		// less leaves only gestureAreaBottom in force.
		if (!manager.composing && !gestureActive) {
            // 获取触摸区域的界限
			int topBound = Speaker.getInstance().getScreenHeight() / 2;
			if (keyAreas != null)
				topBound = keyAreas.getKeyboardTop();
			int up = 0;
			for (int i = 0; i < points.size(); i++) {
				if (i >= 15)
					break;

                // 统计前15个点中y坐标不超过界限的点的数量
				if ((topBound <= 0 || points.get(i).getY() <= topBound) && points.get(i).getY() <= CommonUtils.gestureAreaBottom) {
					up++;
				}
			}

            // 点的数量小于5个且全部在界限内，
            // 或者点的数量大于等于5个且界限内的点超过一半，
            // 则启用手势模式
			if (points.size() < 5 && up == points.size() || points.size() >= 5 && (float) up / Math.min(points.size(), 15) > 0.5f) {
				if (manager.candidates.size() > 0)
					manager.composing = true;
				else
					gestureActive = true;
			}
		}
	}
	
	/**
	 * Key 258 is the only code handled here, and any other code returns false so the caller keeps
	 * testing. Composing text shrinks first: by a whole segment in mode 3, or by one character
	 * otherwise. With no text, a candidate list is cleared. With neither, text is deleted from the
	 * editor.
	 */
	public boolean handleKeyCode(DrawView drawView, int key) {
		int mode = InputSettings.getInstance().inputMethod;

		if (key == 258) {
			manager.lastChar = '\0';
			if (manager.inputText.length() > 0) {
				if (mode == 3) {
					String old = manager.inputText;
					if (manager.segments.size() > 0) {
						manager.segments.remove(manager.segments.size() - 1);
						if (manager.segments.size() > 0) {
							// The text is rebuilt from the remaining segments, and the hint speaks
							// what was cut off, old.substring(new length). If "nihao" is rebuilt
							// as "ni", the hint ends with "hao".
							manager.inputText = PinyinHelper.buildPinyinString(manager.segments);
							manager.candidateCount = 0;
							old = "[n1]删除" + old.substring(manager.inputText.length());
							manager.refreshView(keyboard, drawView, old, false, manager.inputText, null);
							return true;
						} else {
							// Removing the last segment empties all composing state and the
							// candidate list, then falls through to the redraw below.
							old = "[n1]删除" + old;
							Speaker.getInstance().speak(old);
							manager.inputText = "";
							manager.spellText = "";
							manager.pending = false;
							manager.candidates.clear();
							manager.selectedIndex = 0;
							wrapPending = false;
							manager.candidateCount = 0;
							drawView.clearCandidates();
							drawView.hideHighlight();
						}
					}
				} else {
					String old = manager.inputText;
					char c = old.charAt(old.length() - 1);
					// The spoken hint depends on the mode and on the removed character. Mode 4
					// uses StringEncoder.spokenName, and an apostrophe gets a fixed phrase instead
					// of the character itself.
					if (mode == 4) {
						old = "删除" + StringEncoder.spokenName(manager.inputText.charAt(manager.inputText.length() - 1));
					} else if (mode == 2 && c == '\'') {
						old = "[n1]删除英";
					} else if (c == '\'') {
						old = "[n1]删除分隔符";
					} else {
						old = "[n1]删除" + c;
					}
					// Drops the last character and keeps spellText equal to inputText.
					manager.inputText = manager.inputText.substring(0, manager.inputText.length() - 1);
					manager.spellText = manager.inputText;
					manager.candidateCount = 0;
					if (manager.spellText.length() > 0) {
						if (mode == 0) {
							manager.pending = false;
							// In mode 0, text that starts with '8' is a symbol lookup. When
							// SymbolTable returns a comma-separated list, the candidates are
							// replaced by those symbols, the first one is selected and spoken, and
							// handleSequenceInput is skipped.
							if (manager.inputText.startsWith("8")) {
								String symbol = SymbolTable.getSymbols(manager.inputText);
								if (!"".equals(symbol)) {
									manager.inLookupMode = true;
									manager.selectedIndex = 0;
									wrapPending = false;
									manager.candidates.clear();
									manager.candidateIndex = 0;
									// For example, "a,b,c" gives three candidates numbered 0, 1
									// and 2 through candidateIndex.
									String candidates[] = symbol.split(",");
									for (int i = 0; i < candidates.length; i++) {
										manager.candidates.add(new Candidate(candidates[i], manager.candidateIndex++));
									}
									if (manager.candidates.size() > 0) {
										symbol = manager.getSelectedCandidate(true);
										manager.speakHint(old, symbol);
									}
									drawView.setChineseCandidateList(manager);
									drawView.setInputedAlphaStr(manager.inputText);
									drawView.hideHighlight();
									return true;
								}
							} else {
								// Other mode 0 text clears the drawn list before
								// handleSequenceInput is called with the shortened text.
								drawView.clearCandidates();
							}
							manager.handleSequenceInput(keyboard, drawView, old, manager.inputText);
						} else if (mode == 5) {
							manager.tryMatchPhrase(keyboard, drawView, old, manager.inputText, null);
						} else {
							manager.refreshView(keyboard, drawView, old, mode == 4, manager.inputText, null);
						}
						return true;
					}
					// The text is now empty: the hint is spoken, the list is cleared, and the
					// redraw below runs.
					Speaker.getInstance().speak(old);
					manager.candidates.clear();
					manager.selectedIndex = 0;
					wrapPending = false;
					drawView.clearCandidates();
				}
			} else if (manager.candidates.size() <= 0) {
				// No text and no candidates: the delete goes to the editor through
				// deleteAndRefresh.
				deleteAndRefresh(true);
			} else {
				// No text but a candidate list: only the list is dropped, and nothing is deleted
				// from the editor.
				manager.candidates.clear();
				Speaker.getInstance().speak("清除侯选字");
				manager.selectedIndex = 0;
				wrapPending = false;
				drawView.clearCandidates();
			}
			// Every path that reaches this point redraws the list and the text from the manager,
			// including after an editor delete.
			drawView.setChineseCandidateList(manager);
			drawView.setInputedAlphaStr(manager.inputText);
			drawView.hideHighlight();
			return true;
		}
		return false;
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		// Each fetch of the listener marks the layout stale, so the first select-mode touch
		// rebuilds keyAreas for the current layout type.
		needsReset = true;
		return touchListener;
	}
	
	/**
	 * Runs two separate paths. The key-area path, used when isSelectModeActive, acts on entering
	 * keys and commits at lift. The direction path measures from the touch-down point.
	 * handlePointerEvent gets the event first in both.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View view, MotionEvent event) {
			DrawView drawView = (DrawView) view;
			if (handlePointerEvent(event))
				return true;

			// Refreshed on every event, so a layout change is picked up by the next touch.
			manager.inputMode = getLayoutType();

			boolean secondLayout = PinyinHelper.isSecondLayout();
			int mode = InputSettings.getInstance().inputMethod;
			int submode = PinyinHelper.getEffectiveInputMode();
			// Stays 0 except in the lift path that copies the trace for JniStokeProcess, where it
			// serves as the loop counter.
			int pointIndex = 0;
			if (isSelectModeActive()) {
				if (needsReset) {
					lastKey = null;
					keyAreas = buildKeyboardLayout(manager.inputMode);
					needsReset = false;
				}
				if (handlePointerEvent(event))
					return true;

				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						swipeStart = null;
						// The lift fixes the current selection as the base for the next drag's
						// swipeOffset.
						manager.pageOffset = manager.selectedIndex;
						messageHandler.cancel();
						// A touch marked consumed earlier ends here without acting, and the flag
						// is cleared for the next touch.
						if (touchConsumed) {
							touchConsumed = false;
							return true;
						}

						recordTouch(event, true);
						drawView.hideHighlight();

						// 在底部区域的短暂点按，记为单击
						if (lastY > CommonUtils.gestureAreaBottom 
                                && downPoints.size() < 10
						        && lastTime - downTime < 50L) {
							// A short tap below gestureAreaBottom, under 10 points and 50 ms, is held
							// back. A touch-down within 50 ms after it is swallowed.
							tapPending = true;
							return true;
						}

						// A touch that already stepped candidates or the cursor ends here, so its
						// lift is not also read as a gesture.
						if (endDrag(drawView, event))
							return true;

                        // 手势识别
						int cmd = CommonUtils.recognizeGesture(downPoints, extraPoints, true);
						// Gesture 261 with a valid selection: the first one waits 500 ms in
						// PanelHandler, and a second one before the delay ends commits the
						// selection.
						if (cmd == 261) {
							if (manager.candidates.size() > 0 && manager.selectedIndex >= 0 && manager.selectedIndex < manager.candidates.size()) {
								if (manager.candidateTapCount == 0) {
                                    // 延迟执行，等待可能的第二次单击
									PanelHandler.obtain(keyboard, CharacterPanel.this).schedule(drawView);
									manager.candidateTapCount++;
									return true;
								}
								if (manager.candidateTapCount >= 1) {
                                    // 取消延迟执行，上屏当前选定词
									PanelHandler.obtain(keyboard, CharacterPanel.this).cancel();
									manager.candidateTapCount = 0;
									manager.commitSelected(keyboard, drawView);
								}
								return true;
							}
							// With no valid selection, any tap waiting in PanelHandler is dropped
							// before the no-text handling.
							PanelHandler.obtain(keyboard, CharacterPanel.this).cancel();
							if (!hasCandidates()) {
								if (candidateSelectMode) {
									// A second such gesture within 300 ms sends soft-right. A
									// single one expires unhandled.
									if (messageHandler.hasMessages(261)) {
										messageHandler.removeMessages(261);
										hideAndSendSoftRight();
									} else {
										messageHandler.sendEmptyMessageDelayed(261, 300L);
									}
								} else {
									speakTextOrSelection(keyboard);
								}
							}
							return true;
						}

						// Order of tests at lift: no-move gestures, then key codes, then ending a
						// drag state, and only then the key under the finger.
						if (dispatchGestureNoMove(drawView))
							return true;
						if (handleKeyCode(drawView, cmd))
							return true;
						if (cancelIfActive(drawView, event))
							return true;
						if (currentKey != null) {
							setPasteAreaVisible(false);
							if (currentKey.alpha == '\u0010') {
								if (handleKeyCode(drawView, 258))
									return true;
                                // 没有长按事件时，减少一个字符
								if (!messageHandler.isLongPressFired())
									deleteText(keyboard, true);
								return true;
							} else if (currentKey.alpha == '\u0013'
									|| currentKey.alpha == '\u0014') {
								scrollCandidate(drawView, (int) event.getX(), (int) event.getY(), currentKey.alpha);
								return true;
							} else if (currentKey.alpha == '\u3000') {
								// 没有候选词且未输入时，输入空格
								if (manager.inputText.length() > 0
										|| manager.candidates.size() > 0) {
									// Composing text or candidates present: the selection is
									// committed. Otherwise the key's own character is committed.
									manager.commitSelected(keyboard, drawView);
								} else {
									SoftKeyboard.commitChar(keyboard, "空格",
											currentKey.alpha);
								}
								return true;
							} else {
								if (currentKey.alpha == '\b') {
									// '\b' sends Enter only in layouts 22, 27 and 19. In other
									// layouts it goes on to the mode switch and the input handlers
									// below.
									if (manager.inputMode == 22
											|| manager.inputMode == 27
											|| manager.inputMode == 19) {
										// 按下回车键，发送回车事件
										if (keyboard.getCurrentInputConnection() != null) {
											KeyHandler.sendKeyToEditor(keyboard, KeyEvent.KEYCODE_ENTER);
										}
										return true;
									}
								} else if (currentKey.alpha == '\u0015') {
									keyboard.checkEmotionApp();
									return true;
								} else if (currentKey.alpha == '\u0016') {
									hideAndSendSoftRight();
									return true;
								} else if (currentKey.alpha == '\u1b16') {
									pasteClipboard();
									return true;
								}
								// numberInput gets the first chance at any other key, through
								// switchInputMode.
								if (controller != null
										&& controller.numberInput
												.switchInputMode(
														currentKey.alpha,
														keyboard))
									return true;
								// The layout type picks the manager handler: 22 takes digits, 14,
								// 28 and 25 take letters, 27 takes spelling, and 19 takes strokes.
								if (manager.inputMode == 22) {
									manager.onDigitInput(keyboard, drawView,
											currentKey.alpha);
									return true;
								}
								if (manager.inputMode == 14
										|| manager.inputMode == 28
										|| manager.inputMode == 25) {
									manager.onLetterInput(keyboard, drawView,
											currentKey.alpha);
									return true;
								}
								if (manager.inputMode == 27) {
									manager.onSpellInput(keyboard, drawView,
											currentKey.alpha);
									return true;
								}
								if (manager.inputMode == 19) {
									// In layout 19, the four punctuation keys are committed as
									// text instead of being sent as strokes.
									int index = "，。？、".indexOf(lastKey.alpha);
									if (index >= 0) {
										String s = CommonUtils
												.charToString(currentKey.alpha);
										SoftKeyboard.commitChar(keyboard, s,
												currentKey.alpha);
										return true;
									}
									manager.handleStrokeKey(keyboard, drawView,
											currentKey.alpha);
								}
								return true;
							}
						}
						return true;

					case MotionEvent.ACTION_DOWN:
						recordTouchDown(event);
						if (downY > CommonUtils.gestureAreaBottom && tapPending && downTime >= lastTime && downTime - lastTime < 50L) {
							tapPending = false;
							return true;
						}
						touchConsumed = false;
						// Per-touch key tracking is reset, so the first key reached by this touch
						// is always spoken.
						lastKeyX = -1;
						lastKeyY = -1;
						lastKey = null;
						outsideKeys = false;
						tapPending = false;
						// 开启一个延迟执行
						messageHandler.start(drawView);
						if (handleTouchDown(drawView, event)) {
							return true;
						}
						break;

					case MotionEvent.ACTION_MOVE:
						break;

					default:
						return true;
				}

				// After a down or a move, the key under the latest point is looked up.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (touchConsumed)
						return true;
					recordTouch(event, false);
					if (handleLongPress(drawView))
						return true;
					if (handleSwipe(drawView, downPoints, event, false))
						return true;
				} else {
					recordTouch(event, false);
				}

				TouchAreaMap touchMap = keyAreas;
				AlphaKey key = touchMap.findAreaAt((int) lastX, (int) lastY);

				if (key != null) {
					outsideKeys = false;
					// A new key within 20 px of the point where the previous key was entered is
					// still treated as the same key, so crossing a border by 20 px or less speaks
					// nothing.
					if (lastKey == key || (lastKey != null && Math.abs(lastKeyX - (int) lastX) <= 20 && Math.abs(lastKeyY - (int) lastY) <= 20)) {
						// 仍在同一个键的范围内
						return true;
					}
					lastKey = key;
					
					String keyText = "" + lastKey.alpha;
					
					currentKey = key;
					char keyChar = currentKey.alpha;
					if (keyChar == '\u0010' ||
							keyChar == '\u0013' ||
							keyChar == '\u0014' ||
							keyChar == '\u1b00' ||
							keyChar == '\u1b02' ||
							keyChar == '\u1b03') {
						if (!messageHandler.isActive()) {
							messageHandler.scheduleKey(drawView, keyChar);
						}
					} else {
						messageHandler.cancel();
					}
					
					lastKeyX = (int) lastX;
					lastKeyY = (int) lastY;
					drawView.setSubDrawMode(21);
					if (lastKey.alpha == '\u1b16')
						drawView.showCenterText(lastKey.label);
					else
						drawView.showCenterText(keyText);
					// Speech is chosen in this order: the key's own speech text, then the mode
					// keys, then the four punctuation marks, then digits in mode 0, the separator
					// in mode 1, the space key, and finally the plain character.
					if (lastKey.speech != null) {
						CommonUtils.playFeedback(context);
                        ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
						Speaker.getInstance().speak(lastKey.speech);
					} else if ("数中英标编语".indexOf(lastKey.alpha) >= 0) {
						// While voice input runs, its flag is reset if it expired, and the key is
						// not spoken.
						if (!voiceInputIdle) {
							resetVoiceInputFlag();
							return true;
						}
						CommonUtils.playFeedback(context);
                        ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                        Speaker.getInstance().speak(CandidateCodec.spokenName(context, lastKey.alpha));
					} else {
						CommonUtils.playFeedback(context);
                        ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                        if ("，。？、".indexOf(lastKey.alpha) >= 0) {
							Speaker.getInstance().speak(CandidateCodec.spokenName(context, lastKey.alpha));
						} else if (mode == 0) {
							PinyinHelper.announceCharQueued(context, lastKey.alpha);
							return true;
						} else if (mode == 1 && lastKey.alpha == '1') {
							Speaker.getInstance().speak("分隔符");
						} else if (lastKey.alpha == '\u3000') {
							Speaker.getInstance().speak("空格");
						} else {
							PinyinHelper.announceKeyChar(context, lastKey.alpha);
							return true;
						}
					}
				} else {
					// Off all keys, both key fields are cleared, so the lift acts on no key.
					currentKey = null;
					lastKey = null;
					if (!outsideKeys) {
						outsideKeys = true;
					}
				}
				
				return true;
			}

			if (handlePointerEvent(event))
				return true;

			switch (event.getAction()) {
				// Direction path: touch-down marks the centre digit and sets up drawing before the
				// tap and drag checks.
				case MotionEvent.ACTION_DOWN:
					recordTouchDown(event);
					messageHandler.start(drawView);

					// Stroke input is only possible when the touch starts below gestureAreaBottom. The
					// touch-down counts as the centre digit '5'.
					swipeEnabled = downY > CommonUtils.gestureAreaBottom;
					if (swipeEnabled) {
						drawView.setSelectionAreaId(DrawView.charToIndex('5'));
						// Layouts recognised from the whole trace are the second layout in mode 0,
						// submode 3 in modes 1 and 2, and mode 3. They draw nothing here and draw
						// the trace after the down checks.
						if (secondLayout && mode == 0 
								|| mode == 1 && submode == 3
								|| mode == 2 && submode == 3
								|| mode == 3) {
						} else if (mode == 0) {
							// Mode 0 draws the digit pad at the down point. Other modes pick a
							// draw mode from submode and doubleInputMode, then mark key '5'.
							drawView.setDrawMode(11);
							drawView.setPosition(downX, downY);
						} else {
							if (submode == 5) {
								drawView.setDrawMode(23);
							} else {
								boolean drawModeSet = false;
								if (mode == 2) {
									int doubleMode = InputSettings.getInstance().doubleInputMode;
									if (doubleMode == 6 || doubleMode == 2) {
										drawView.setDrawMode(30);
										drawModeSet = true;
									}
								}
								if (!drawModeSet) {
									drawView.setDrawMode(10);
								}
							}
							drawView.setPositionAndKey(downX, downY, '5', 1);
						}
					}

					// 紧接在底部单击之后的按下，忽略
					if (downY > CommonUtils.gestureAreaBottom && tapPending && downTime >= lastTime && downTime - lastTime < 50L) {
						tapPending = false;
						return true;
					}

					// A new touch drops any tap still waiting in PanelHandler.
					PanelHandler.obtain(keyboard, CharacterPanel.this).cancel();
					touchConsumed = false;
					if (handleTouchDown(drawView, event))
						return true;

					if (secondLayout && mode == 0
							|| mode == 1 && submode == 3
							|| mode == 2 && submode == 3
							|| mode == 3) {
						drawView.setDrawMode(12);
						drawView.setTouchPoints(downPoints);
						return true;
					}

					// A touch that started above gestureAreaBottom never selects digits or
					// letters.
					if (!swipeEnabled)
						return true;
					if (mode == 0) {
						fiveReannounced = false;
						currentDigit = '5';
						PinyinHelper.announceCharQueued(context, currentDigit);
						lastAreaX = 0.0f;
						lastAreaY = 0.0f;
					} else {
                        strokeGroup = '5';
						currentDigit = '5';
						fiveReannounced = false;
						// A new stroke starts valid: an invalid letter of the last one is not held.
						invalidStroke = false;
						if (submode == 5) {
							// As in mode 0, the 20-pixel test is measured from the screen origin
							// until the first digit change, not from the last stroke's digit.
							lastAreaX = 0.0f;
							lastAreaY = 0.0f;
							Speaker.getInstance().speak("" + strokeGroup);
						} else {
							// Other modes start at group 5's entry letter, lookupStroke('5'),
							// which is digitStrokes[4].charAt(1), or '\b' when there is no table.
							pressedKey = lookupStroke(strokeGroup);
							PinyinHelper.announceKeyChar(context, pressedKey);
						}
					}
					CommonUtils.playFeedback(context);
					return true;

				case MotionEvent.ACTION_MOVE:
					if (touchConsumed)
						return true;

					recordTouch(event, false);

					if (handleLongPress(drawView)) {
						drawView.hideHighlight();
						return true;
					}

					// A move that handleSwipe treats as a candidate or cursor drag is not used for
					// digit selection.
					if (handleSwipe(drawView, downPoints, event, true))
						return true;

					if (mode == 0) {
						if (secondLayout) {
							drawView.setTouchPoints(downPoints);
							return true;
						}

						if (!swipeEnabled)
							return true;
						char digit = directionKey(downX, downY, lastX, lastY);
						drawView.setSelectionAreaId(DrawView.charToIndex(digit));
						if (digit < '0' || digit > '9')
							digit = '\b';
						// 数字变化且移动距离超过20时才重新播报
						if (currentDigit == digit
								|| currentDigit == '\b' && digit == '5'
								|| !(Math.abs(lastX - lastAreaX) > 20.0f)
										&& !(Math.abs(lastY - lastAreaY) > 20.0f)) {
							return true;
						}
						currentDigit = digit;
						lastAreaX = lastX;
						lastAreaY = lastY;
						// pointIndex is still 0 during a move, so fiveReannounced is set only when the
						// new digit is '5'.
						fiveReannounced = currentDigit == '5' ? true : pointIndex != 0;
						if (currentDigit >= '0' && currentDigit <= '9') {
							PinyinHelper.announceCharQueued(context, currentDigit);
						} else {
							// A direction outside 0 to 9 was turned into '\b' above and speaks the
							// invalid phrase.
							Speaker.getInstance().speak("无效数字");
						}
					} else {
						// Trace layouts only redraw the points during the move and decide at lift.
						if (mode == 3) {
							drawView.setTouchPoints(downPoints);
							return true;
						}
						if (submode == 3) {
							drawView.setTouchPoints(downPoints);
							return true;
						}

						// Leaving group 5 in an invalid direction sets strokeGroup to '\b', and
						// the rest of that move is ignored.
						if (strokeGroup == '\b')
							return true;

						if (!swipeEnabled)
							return true;

						// Like mode 0, but the digit itself is spoken. In mode 1, '1' speaks the
						// separator name, and because the test is > '0', '0' counts as invalid.
						if (submode == 5) {
							char digit = directionKey(downX, downY, lastX, lastY);
							drawView.setSelectionAreaId(DrawView.charToIndex(digit));
							if (digit < '0' || digit > '9')
								digit = '\b';
							if (currentDigit != digit
									&& (currentDigit != '\b' || digit != '5')
									&& (Math.abs(lastX - lastAreaX) > 20.0f
											|| Math.abs(lastY - lastAreaY) > 20.0f)) {
								currentDigit = digit;
								lastAreaX = lastX;
								lastAreaY = lastY;
								fiveReannounced = currentDigit == '5' ? true : pointIndex != 0;
								if (currentDigit > '0' && currentDigit <= '9') {
									if (mode == 1 && currentDigit == '1') {
										Speaker.getInstance().speak("分隔符");
									} else {
										Speaker.getInstance().speak("" + currentDigit);
									}
								} else {
									Speaker.getInstance().speak("无效数字");
								}
								CommonUtils.playFeedback(context);
							}
							return true;
						}

						pressX = lastX;
						pressY = lastY;
						char digit;
						// Group 5 uses strictDirectionKey and the other groups use directionKey,
						// both measured from the touch-down point.
						if (strokeGroup == '5') {
							digit = strictDirectionKey(downX, downY, lastX, lastY);
							if (digit < '1' || digit > '9')
								digit = '\b';
						} else {
							digit = directionKey(downX, downY, lastX, lastY);
							if (digit < '1' || digit > '9')
								digit = '\b';
						}
						if (invalidStroke && strokeGroup == digit && strokeGroup != '5') {
							strokeGroup = '5';
						}
						String pair = "" + strokeGroup + digit;
						int pairIndex = keyPairs.indexOf(pair);
						// In group 5 only digit '5' keeps the group, choosing letters inside it.
						// Any other digit, valid or '\b', switches groups further down.
						if (strokeGroup == '5') {
							if (digit == '5') {
								if (digitStrokes != null) {
									// keyFromSwipe picks the letter within the group from the
									// finger's offset from the down point.
									char letter = keyFromSwipe(digitStrokes, strokeGroup, downX, downY, pressX, pressY);
									if (letter != '\b' && pressedKey != letter) {
										drawView.setHighlightKey(strokeGroup, digitStrokes[strokeGroup - '1'].indexOf(letter));
										PinyinHelper.announceKeyChar(context, letter);
										invalidStroke = false;
										pressedKey = letter;
										CommonUtils.playFeedback(context);
										return true;
									}
								}
								return true;
							}
						} else if (pairIndex < 0 || pairIndex % 2 != 0) {
							if (digitStrokes != null) {
								// The letter changes only after horizontal travel of at least
								// distance − 2 from the last change or the group's entry. For
								// example, setting 2 gives 40, so 38 px are needed.
								int distance = InputSettings.getInstance().alphaSelectionDistance * 20;
								char letter = keyFromSwipe(digitStrokes, strokeGroup, downX, downY, pressX, pressY);
								// No letter at this position: the invalid warning is spoken and
								// highlighted once, then later moves are ignored until a letter is
								// found.
								if (letter == '\b') {
									if (!invalidStroke) {
										invalidStroke = true;
										drawView.setHighlightKey(strokeGroup, -1);
										Speaker.getInstance().speak("无效字母");
										return true;
									}
									return true;
								}
								if (pressedKey != letter) {
									if (Math.abs(lastSegmentX - pressX) >= distance - 2) {
										lastSegmentX = pressX;
										drawView.setHighlightKey(strokeGroup, digitStrokes[strokeGroup - '1'].indexOf(letter));
										PinyinHelper.announceKeyChar(context, letter);
										invalidStroke = false;
										pressedKey = letter;
										CommonUtils.playFeedback(context);
										return true;
									}
									return true;
								}
							}
							return true;
						}
						// Entering a group highlights and speaks its entry letter at index 1 and
						// makes the entry point the new base for the letter distance test.
						strokeGroup = digit;
						drawView.setHighlightKey(strokeGroup, 1);
						pressedKey = lookupStroke(strokeGroup);
						PinyinHelper.announceKeyChar(context, pressedKey);
						invalidStroke = false;
						lastSegmentX = lastX;
						strokeStartY = lastY;
					}
					// Reached after a mode 0 digit change or a group switch.
					CommonUtils.playFeedback(context);
                    return true;

				case MotionEvent.ACTION_UP:
					swipeStart = null;
					manager.pageOffset = manager.selectedIndex;
					messageHandler.cancel();
					if (touchConsumed) {
						touchConsumed = false;
						return true;
					}

					recordTouch(event, true);
					drawView.hideHighlight();
					if (lastY > CommonUtils.gestureAreaBottom && downPoints.size() < 10 && lastTime - downTime < 50L) {
						tapPending = true;
						return true;
					}

					if (endDrag(drawView, event))
						return true;
					int type = CommonUtils.recognizeGesture(downPoints, extraPoints, true);
					// Unlike the select path, gesture 261 with no valid selection always speaks,
					// whatever the text state.
					if (type == 261) {
						if (manager.candidates.size() > 0 && manager.selectedIndex >= 0 && manager.selectedIndex < manager.candidates.size()) {
							if (manager.candidateTapCount == 0) {
								PanelHandler.obtain(keyboard, CharacterPanel.this).schedule(drawView);
								manager.candidateTapCount++;
								return true;
							}
							if (manager.candidateTapCount >= 1) {
								PanelHandler.obtain(keyboard, CharacterPanel.this).cancel();
								manager.candidateTapCount = 0;
								manager.commitSelected(keyboard, drawView);
							}
							return true;
						}
						speakTextOrSelection(keyboard);
						PanelHandler.obtain(keyboard, CharacterPanel.this).cancel();
						return true;
					}

					if (handleKeyCode(drawView, type))
						return true;
					if (mode == 0) {
						if (dispatchGestureNoMove(drawView))
							return true;
						if (cancelIfActive(drawView, event))
							return true;
						
						if (!secondLayout) {
							if (!swipeEnabled)
								return true;
							// Mode 0 types the digit under the finger only if it equals the last
							// announced digit.
							pressedKey = directionKey(downX, downY, lastX, lastY);
							if (pressedKey < '0' || pressedKey > '9')
								pressedKey = '\b';
							if (pressedKey != '\b' && pressedKey == currentDigit) {
								if (pressedKey == '5' && !fiveReannounced)
									PinyinHelper.announceCharQueued(context, '5');
								manager.onDigitInput(keyboard, drawView, pressedKey);
								return true;
							}
							return true;
						}
						// In the second layout the whole trace goes to JniStokeProcess with mode
						// 0, which must return '0' to '9' or the lift is invalid.
						int[] x = new int[downPoints.size()];
						int[] y = new int[downPoints.size()];
						for (int i = 0; i < downPoints.size(); i++) {
							x[i] = downPoints.get(i).getX();
							y[i] = downPoints.get(i).getY();
						}
						char digit = InputService.JniStokeProcess(x, y, downPoints.size(), 0);
						if (digit < '0' || digit > '9')
							digit = '\b';
						if (digit != '\b') {
							PinyinHelper.announceCharMode(context, digit, true);
							manager.onDigitInput(keyboard, drawView, digit);
							return true;
						}
					} else {
						// Computed once before the branches, so both mode 3 and the other modes
						// can test it.
						boolean handled = dispatchGestureNoMove(drawView);
						if (mode == 3) {
							if (handled)
								return true;
							if (cancelIfActive(drawView, event))
								return true;

							// 第一次单击时延迟处理，等待第二次
							if (tapCount == 0) {
								tapCount++;
								PanelHandler.obtain(keyboard, CharacterPanel.this).schedule(drawView);
								// The first stroke's points move to pendingPoints and downPoints
								// is emptied, so the second stroke is recorded on its own.
								pendingPoints.clear();
								pendingPoints.addAll(downPoints);
								downPoints.clear();
								return true;
							}
							tapCount = 0;
							PanelHandler.obtain(keyboard, CharacterPanel.this).cancel();
							// Both strokes are matched together. "dbclick" commits a valid
							// selection, any other match is added as a segment, and no match falls
							// through to the invalid phrase.
							CandidateCodec.Segment segment = CandidateCodec.matchSegment(pendingPoints, downPoints);
							if (segment != null) {
								if ("dbclick".equals(segment.gesture)) {
									if (manager.candidates.size() > 0 && manager.selectedIndex >= 0 && manager.selectedIndex < manager.candidates.size()) {
										manager.commitSelected(keyboard, drawView);
										return true;
									}
									return true;
								}
								manager.addSegment(keyboard, drawView, segment);
								return true;
							}
						} else {
							if (handled)
								return true;
							if (cancelIfActive(drawView, event))
								return true;
							if (submode != 3) {
								if (submode == 5) {
									if (!swipeEnabled)
										return true;
									// Submode 5 commits the digit under the finger only if it
									// equals the last announced digit. '0' is rejected, and the
									// digit goes to onLetterInput.
									pressedKey = directionKey(downX, downY, lastX, lastY);
									if (pressedKey <= '0' || pressedKey > '9')
										pressedKey = '\b';
									if (pressedKey == '\b')
										return true;
									if (pressedKey != currentDigit)
										return true;
									if (pressedKey == '5' && !fiveReannounced)
										Speaker.getInstance().speak("5");
								} else {
									// A stroke that ended on an invalid letter commits nothing.
									if (invalidStroke)
										return true;
									if (!swipeEnabled)
										return true;
									char digit;
									if (strokeGroup == '5') {
										digit = strictDirectionKey(downX, downY, lastX, lastY);
										if (digit < '1' || digit > '9')
											digit = '\b';
									} else {
										digit = directionKey(downX, downY, lastX, lastY);
										if (digit < '1' || digit > '9')
											digit = '\b';
									}
									if (strokeGroup == '2' && digit == '=' && manager.candidates.size() > 0 || strokeGroup == '\b')
										return true;
									// 非字母时，只提交对应的中文标点或全角空格
									if ((pressedKey > 'z' || pressedKey < 'a') && pressedKey != '\'') {
										if (pressedKey == ',') {
											SoftKeyboard.commitChar(keyboard, null, '，');
										} else if (pressedKey == '.') {
											SoftKeyboard.commitChar(keyboard, null, '。');
										} else if (pressedKey == '?') {
											SoftKeyboard.commitChar(keyboard, null, '？');
										} else if (pressedKey == '_') {
											SoftKeyboard.commitChar(keyboard, null, '\u3000');
										}
										return true;
									}
								}
								manager.onLetterInput(keyboard, drawView, pressedKey);
								return true;
							}
							// Submode 3 sends the whole trace to JniStokeProcess with mode 1, and
							// only 'A' to 'Z' counts.
							int[] x = new int[downPoints.size()];
							int[] y = new int[downPoints.size()];
							for (; pointIndex < downPoints.size(); pointIndex++) {
								x[pointIndex] = downPoints.get(pointIndex).getX();
								y[pointIndex] = downPoints.get(pointIndex).getY();
							}
							int letter = InputService.JniStokeProcess(x, y, downPoints.size(), 1);
							if (letter < 'A' || letter > 'Z')
								letter = '\b';
							// In mode 2 with doubleInputMode 6 or 2, a trace that mode 1 rejects
							// is tried with mode 2. A ':' result types an apostrophe.
							if (mode == 2 && letter == '\b') {
								int doubleMode = InputSettings.getInstance().doubleInputMode;
								if ((doubleMode == 6 || doubleMode == 2) && InputService.JniStokeProcess(x, y, downPoints.size(), 2) == ':') {
									Speaker.getInstance().speak("英");
									manager.onLetterInput(keyboard, drawView, '\'');
									return true;
								}
							}
							if (letter != '\b') {
								// Example: 'C' - 'A' is 2, and 2 + 'a' gives 'c'.
								letter -= 'A';
								char c = (char) (letter + 'a');
								PinyinHelper.announceKeyChar(context, c);
								manager.onLetterInput(keyboard, drawView, c);
								return true;
							}
						}
					}
					// Every lift path above that handled nothing ends here.
					Speaker.getInstance().speak("无效手势");
					return true;
			}
			return true;
		}
	};

	@Override
	protected boolean dispatchGestureNoMove(DrawView drawView) {
		// In candidate select mode three gesture kinds are taken before the base class. Types 258
		// and 257 step one candidate using the screen centre, 262 hides and sends soft-right, and
		// 263 deletes through handleKeyCode.
		if (candidateSelectMode) {
			int gestureType = CommonUtils.matchGesture(downPoints, extraPoints, true);
			if (gestureType == 258 || gestureType == 257) {
				if (scrollCandidate(drawView, Speaker.getInstance().getScreenWidth() / 2, Speaker.getInstance().getScreenHeight() / 2, gestureType == 258 ? '\u0013' : '\u0014')) {
					// scrollCandidate plays nothing when a step succeeds, so feedback is played
					// here.
					CommonUtils.playFeedback(context);
	                ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
				}
				return true;
			}
			if (gestureType == 262) {
				hideAndSendSoftRight();
				return true;
			}
			if (gestureType == 263) {
				handleKeyCode(drawView, 258);
				return true;
			}
		}
		return super.dispatchGestureNoMove(drawView);
	}
	
	public boolean handleTouchDown(DrawView drawView, MotionEvent event) {
		// Returns true when onDrawTouchDown started an edge drag, which makes the listener stop
		// processing the down.
		if (onDrawTouchDown(drawView, event))
			return true;
		return false;
	}
	
	@Override
	protected boolean onDrawTouchDown(DrawView drawView, MotionEvent event) {
		// Every touch-down clears the drag state first, so a drag never carries over from one
		// touch to the next.
		manager.composing = false;
		resetState();
		// The edge strip is min(80, width / 6) px wide: 80 px on a 720 px screen, 70 px on a 420
		// px one. A down inside it that is also above the keyboard top and gestureAreaBottom
		// starts a drag at once.
		int edgeWidth = Math.min(80, Speaker.getInstance().getScreenWidth() / 6);
		int topBound = Speaker.getInstance().getScreenHeight() / 2;
		if (keyAreas != null)
			topBound = keyAreas.getKeyboardTop();
		if ((topBound <= 0 || event.getY() <= topBound) && event.getY() <= CommonUtils.gestureAreaBottom)
			if (downX < edgeWidth || downX > Speaker.getInstance().getScreenWidth() - edgeWidth) {
				if (manager.candidates.size() > 0)
					manager.composing = true;
				else
					gestureActive = true;
				return true;
			}
		return false;
	}
	
	public boolean handleSwipe(DrawView drawView, List<TouchPoint> points, MotionEvent event, boolean toneMode) {
		// updateDrawState may turn on the drag flags before handleCandidateSwipe checks them.
		updateDrawState(drawView, points);
		if (handleCandidateSwipe(drawView, points, event, toneMode))
			return true;
		return false;
	}
	
	public void handleArrow(DrawView drawView, boolean back) {
		// Moves one candidate, then redraws the selection at half the width and three quarters of
		// the height. Modes that return true for pinyinLike use sub-draw mode 20, and the others
		// use draw mode 4.
		moveCandidate(back ? -1 : 1);
		int mode = InputSettings.getInstance().inputMethod;
		boolean pinyinLike =
				mode == 0 && PinyinHelper.isAltLayout() ||
						(mode == 2 || mode == 1) && PinyinHelper.isPinyinMode() ||
						mode == 4 ||
						mode == 5;
		if (pinyinLike) {
			drawView.setSubDrawMode(20);
		} else {
			drawView.setDrawMode(4);
		}
		if (manager.selectedIndex >= 0 && manager.selectedIndex < manager.candidates.size()) {
			drawView.setPositionAndText(
					Speaker.getInstance().getScreenWidth() / 2,
					Speaker.getInstance().getScreenHeight() * 3 / 4,
					manager.candidates.get(manager.selectedIndex).text,
					manager.selectedIndex);
		}
	}
	
	boolean handleCandidateSwipe(DrawView drawView, List<TouchPoint> points, MotionEvent event, boolean toneMode) {
		// Counts one step each time the finger moves more than characterSelectionDistance * 20 px
		// horizontally from the anchor, with more horizontal than vertical travel. The anchor then
		// moves to the finger. Steps only act after more than 10 points and 300 ms.
		if ((!manager.composing && !gestureActive) || points.size() <= 2)
			return false;
		if (swipeStart == null) {
			swipeStart = new TouchPoint(points.get(0));
			swipeOffset = 0;
		}
		int swipeX = swipeStart.getX();
		int swipeY = swipeStart.getY();
		// Example: setting 2 needs more than 40 px of horizontal travel per step.
		int swipeThr = InputSettings.getInstance().characterSelectionDistance * 20;
		int dx = (int) event.getX() - swipeX;
		int dy = (int) event.getY() - swipeY;

		if (Math.abs(dx) > swipeThr && Math.abs(dx) > Math.abs(dy)) {
            swipeOffset += dx >= 0 ? 1 : -1;
			swipeStart.setX((int) event.getX());
			swipeStart.setY((int) event.getY());
			if (points.size() > 10 && lastTime - downTime > 300L) {
				if (manager.composing) {
					// The first step away from pageOffset moves at most one candidate, however
					// large swipeOffset has grown.
					if (manager.selectedIndex == manager.pageOffset && swipeOffset != 0) {
						swipeOffset = swipeOffset > 0 ? 1 : -1;
					}
					// Turns the total offset into a move relative to selectedIndex. With
					// pageOffset 5, selection 6 and swipeOffset 2, moveCandidate(1) selects 7.
					moveCandidate(swipeOffset - (manager.selectedIndex - manager.pageOffset));
					if (toneMode) {
						drawView.setDrawMode(4);
					} else {
						drawView.setSubDrawMode(20);
					}
					int x = (int) event.getX();
					int y = (int) event.getY();
					drawView.setPositionAndText(
							x,
							y,
							manager.candidates.get(manager.selectedIndex).text,
							manager.selectedIndex);
				} else {
					// While lastDirection is still 256, the first step only records swipeOffset.
					// Later steps send '6' or '4' when the offset rose or fell.
					if (lastDirection != 256) {
						if (swipeOffset > lastDirection) {
							NavigationMode.dispatchKey('6', keyboard);
							ClipboardUtil.playEffect(
									ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
							CommonUtils.playFeedback(context);
						} else if (swipeOffset < lastDirection) {
							NavigationMode.dispatchKey('4', keyboard);
							ClipboardUtil.playEffect(
									ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
							CommonUtils.playFeedback(context);
						}
					}
				}
				// Also marks the touch as a drag, which its lift then ends without a swipe gesture.
				lastDirection = swipeOffset;
			}
			return true;
		}
		// A move short of the threshold clears both flags, and the next move's updateDrawState
		// call decides again from the first points.
		manager.composing = false;
		gestureActive = false;
		return false;
	}
	
	/** Ends a drag that stepped candidates or the cursor: its lift is not also a swipe. */
	private boolean endDrag(DrawView drawView, MotionEvent event) {
		// lastDirection 256 means no step was taken during this touch.
		if (lastDirection == 256)
			return false;
		cancelIfActive(drawView, event);
		resetState();
		return true;
	}

	public boolean cancelIfActive(DrawView drawView, MotionEvent event) {
		// The centre text is always cleared. Only a set drag flag causes a reset and a true
		// result.
		drawView.clearCenterText();
		if (manager.composing || gestureActive) {
			manager.composing = false;
			resetState();
			return true;
		}
		return false;
	}
	
	@Override
	public int getLayoutType() {
		return PinyinHelper.getKeyboardType(this);
	}
	
	@Override
	public String getTitle() {
		return PinyinHelper.getImeName();
	}

	@Override
	public void onReset() {
		// Builds the layout now and clears needsReset, so the next select-mode touch does not
		// build it again.
		lastKey = null;
		manager.inputMode = getLayoutType();
		keyAreas = buildKeyboardLayout(manager.inputMode);
		needsReset = false;
	}

	@Override
	public void onCreate() {
		needsReset = true;
	}
	
	@Override
	public void onResume() {
		// startInput runs before the state reset and the base class resume.
		manager.startInput(keyboard);
		resetState();
		super.onResume();
	}

	public boolean isCandidateActive() {
		return manager.candidates.size() > 0;
	}

	public void reset() {
		// Clears all composing state and the drawn list when a view exists. Text already in the
		// editor is left as it is.
		manager.inputText = "";
		manager.spellText = "";
		manager.pending = false;
		manager.candidates.clear();
		manager.selectedIndex = 0;
		wrapPending = false;
		manager.candidateCount = 0;
		manager.currentMatch = null;
		manager.segments.clear();
		if (controller != null && controller.getDrawView() != null) {
			DrawView drawView = controller.getDrawView();
			drawView.clearCandidates();
			drawView.hideHighlight();
		}
	}
	
	/**
	 * Handler that delays single-tap handling so that a second tap can be detected.
	 */
	static class PanelHandler extends Handler {
		/**
		 * One handler shared by all callers of obtain, so cancel removes the tap scheduled by any
		 * earlier call for the same panel.
		 */
		private static PanelHandler instance;
		
		private final CharacterPanel panel;
		private final SoftKeyboard keyboard;
		
		private PanelHandler(SoftKeyboard keyboard, CharacterPanel panel) {
			this.keyboard = keyboard;
			this.panel = panel;
		}
		
		public static PanelHandler obtain(SoftKeyboard keyboard, CharacterPanel panel) {
			// The handler is shared, and made anew for a new panel (the service was created again),
			// so it never acts on a keyboard gone. It is built without a Looper argument, so it binds
			// to the looper of the thread that calls obtain.
			if (instance == null || instance.panel != panel)
				instance = new PanelHandler(keyboard, panel);
			return instance;
		}
		
		public void cancel() {
			// Message 1 is the only kind this handler sends, so this drops any waiting tap.
			removeMessages(1);
		}
		
		public void schedule(DrawView drawView) {
			Message msg = obtainMessage(1);
			msg.obj = drawView;
			// The DrawView travels in msg.obj so that the delayed handling can pass it to
			// addSegment or onLetterInput.
			sendMessageDelayed(msg, 500L);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int method = InputSettings.getInstance().inputMethod;
				int effectiveMode = PinyinHelper.getEffectiveInputMode();
				// A single tap on the candidates (candidateTapCount 1) waited here for a second one: it
				// takes the last branch whatever the method, and no held stroke is matched.
				if (method == 3 && panel.manager.candidateTapCount == 0) {
					CandidateCodec.Segment segment = CandidateCodec.matchSegment(panel.pendingPoints, null);
					if (segment != null && !"dbclick".equals(segment.gesture)) {
						// The gesture name's first character is compared with the punctuation,
						// newline and full-width space. Those are committed and counted by
						// StatsTracker, and any other match becomes a segment.
						char symbol = segment.gesture != null ? segment.gesture.charAt(0) : '\0';
						if (symbol == '，' || symbol == '。' || symbol == '？' || symbol == '！'
								|| symbol == '\n' || symbol == '\u3000') {
							SoftKeyboard.commitChar(keyboard, CommonUtils.charToString(symbol), symbol);
							StatsTracker.getInstance().trackPunctuation(keyboard, symbol);
						} else {
							DrawView drawView = (DrawView) msg.obj;
							panel.manager.addSegment(keyboard, drawView, segment);
						}
					} else {
						Speaker.getInstance().speak("无效手势");
					}
				} else if ((method == 1 || method == 2) && effectiveMode == 4 && panel.manager.candidateTapCount == 0) {
					// Modes 1 and 2 in effective mode 4 recognise the held stroke alone with
					// recognizer 1, and a result from 'a' to 'z' is spoken and typed.
					char letter = CandidateCodec.recognizeChar(panel.pendingPoints, null, 1);
					// An 'a' stroke that starts above gestureAreaBottom speaks the text instead of
					// typing.
					if (letter == 'a' && panel.pendingPoints.get(0).getY() < CommonUtils.gestureAreaBottom) {
						BaseGestureHandler.speakTextOrSelection(keyboard);
					} else if (letter <= 'z' && letter >= 'a') {
						Speaker.getInstance().speak(CandidateCodec.spokenName(letter));
						DrawView drawView = (DrawView) msg.obj;
						panel.manager.onLetterInput(keyboard, drawView, letter);
					} else {
						Speaker.getInstance().speak("无效手势");
					}
				} else {
					// This path resets candidateTapCount and returns before tapCount is cleared.
					BaseGestureHandler.speakTextOrSelection(keyboard);
					panel.manager.candidateTapCount = 0;
					return;
				}
				// Cleared so the next mode 3 stroke starts a new pair.
				panel.tapCount = 0;
			}
		}
	}
}
