/*
 * Drives the touch band above the keys on an e-mail field and checks that its gestures act the
 * same in any mode. twoFingers builds a two-pointer swipe from single events made by touch, which
 * offsets every pointer from (100, 80) and waits 30 ms after each one. The tests check a tap,
 * one-finger swipes, two-finger swipes and a long press, then held edit keys. They also check a
 * rightward swipe on another app's field. Each outcome is read back from the field's text, the key
 * codes its listener saw, and the spoken words.
 */
package com.elvator.inputmethod.alpha;

import static com.elvator.inputmethod.alpha.SpecialKeyboardModeTest.tapKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.InputController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class BaseGestureHandlerTest extends ImeCase {

	/** A two-finger swipe above the keys, by (dx, dy). */
	private void twoFingers(float dx, float dy) {
		// Every event of the gesture shares this down time, while touch stamps each event with the
		// current uptime.
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, 0, 0);
		// 1 << 8 puts pointer index 1 in the action's pointer-index bits, so the second finger
		// goes down 100 px right of the first.
		touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 0, 100, 0);
		// Three equal steps, so for dx = -100 both fingers move by about -33, -67 and then -100.
		for (int i = 1; i <= 3; i++) {
			touch(down, MotionEvent.ACTION_MOVE, dx * i / 3, dy * i / 3, 100 + dx * i / 3, dy * i / 3);
		}
		// Pointer 1 lifts while both pointers are still reported, and only then does pointer 0
		// lift alone with ACTION_UP.
		touch(down, MotionEvent.ACTION_POINTER_UP | (1 << 8), dx, dy, 100 + dx, dy);
		touch(down, MotionEvent.ACTION_UP, dx, dy);
		host.idle(300);
	}

	private void touch(long down, int action, float... xy) {
		// xy holds one x, y pair per pointer, so a call with four values makes a two-pointer
		// event.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 100 + xy[2 * i];
			at[i].y = 80 + xy[2 * i + 1];
		}
		// The event has pressure and size 1 and no meta state, button, edge or source flags.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		host.drawView().onTouchEvent(event);
		event.recycle();
		host.idle(30);
	}

	@Test
	public void gesturesAboveTheKeysActInAnyMode() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final List<Integer> keys = new ArrayList<>();
		// Records the code of each key-down the field receives. keys.add always returns true, so
		// the trailing && false makes the listener return false and the field still handles the
		// key.
		host.field.setOnKeyListener((v, code, event) -> event.getAction() == KeyEvent.ACTION_DOWN && keys.add(code) && false);
		tapKey(host, "a");
		tapKey(host, "b");
		host.spoken();
		// The tap reads the field, the leftward swipe deletes b, the four two-finger swipes send
		// left, right, up and down, the two vertical swipes step the mode twice, and the long
		// press opens the list. These match the spoken list below in order.
		host.tap(160, 60);
		host.swipe(250, 60, 50, 60);
		twoFingers(-100, 0);
		twoFingers(100, 0);
		twoFingers(0, -100);
		twoFingers(0, 100);
		host.swipe(160, 20, 160, 150);
		host.swipe(160, 150, 160, 20);
		host.longPress(160, 60);
		assertEquals("a", host.text());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
				KeyEvent.KEYCODE_DPAD_DOWN), keys);
		assertEquals(Arrays.asList("ab,2个字符", "删除b", "数字输入", "字母输入", "快捷操作列表"), host.spoken());
		// The long press above the keys leaves the helper active.
		assertTrue(host.ime.isHelperActive());
	}

	@Test
	public void holdingDeleteOrAnArrowRepeatsWithoutOpeningTheMenu() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		tapKey(host, "a");
		tapKey(host, "b");
		tapKey(host, "编");
		host.spoken();
		// From "ab" with the cursor at 2, holding left steps once (speaking "a") and then reports
		// the start.
		SpecialKeyboardModeTest.holdKey(host, "左移");
		assertEquals(0, host.field.getSelectionStart());
		tapKey(host, "末尾");
		// Holding delete at the end removes b, then a, then reports the line start.
		SpecialKeyboardModeTest.holdKey(host, "删除");
		assertEquals("", host.text());
		assertEquals(Arrays.asList("左移", "a", "已到开头", "末尾", "到末尾", "删除", "删除b", "删除a", "已到行首"), host.spoken());
		// Unlike a long press above the keys, holding a key opens no helper.
		assertFalse(host.ime.isHelperActive());
	}

	@Test
	public void swipeRightHidesTheKeyboardOverAnotherAppsField() {
		// The field belongs to another app's package, which is what lets the rightward swipe hide
		// the keyboard.
		host = ExampleHost.startOn(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.spoken();
		host.swipe(50, 60, 250, 60);
		assertEquals(Arrays.asList("收起键盘"), host.spoken());
		assertFalse(InputController.isMaskShowing());
	}
}
