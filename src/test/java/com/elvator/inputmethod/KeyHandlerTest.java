/*
 * Feeds hardware key events straight to the input method's onKeyDown and onKeyUp, timed with
 * host.idle. It checks text, mode titles, speech and the commands sent to the companion. hold and
 * doubleTap build repeating and paired key sequences, and imKeys drains the started services to
 * read the companion commands.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Hardware keys as the system delivers them to SoftKeyboard: taps, double taps and holds with auto-repeat. */
public class KeyHandlerTest extends ImeCase {

	private void startOnNotes(String text) {
		// A multi-line notes field, with the cursor after the text and the start speech drained.
		host = ExampleHost.startOn(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "com.example.notes");
		host.field.setText(text);
		host.field.setSelection(text.length());
		host.spoken();
	}

	/** Holds a key for ms, the system repeating its down every 50 ms. */
	static void hold(ExampleHost host, int keyCode, long ms) {
		// Every event keeps the first down time while the repeat count rises. For example, 1000 ms
		// gives the first down, 20 repeats at 50 ms steps, then the up.
		long down = SystemClock.uptimeMillis();
		host.ime.onKeyDown(keyCode, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
		for (int repeat = 1; repeat * 50 <= ms; repeat++) {
			host.idle(50);
			host.ime.onKeyDown(keyCode, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, keyCode, repeat));
		}
		host.ime.onKeyUp(keyCode, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		host.idle(100);
	}

	private void doubleTap(int keyCode) {
		for (int i = 0; i < 2; i++) {
			// Each tap is held 60 ms, with 100 ms between taps; the final 500 ms lets pending
			// timers run.
			long down = SystemClock.uptimeMillis();
			host.ime.onKeyDown(keyCode, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
			host.idle(60);
			host.ime.onKeyUp(keyCode, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
			host.idle(100);
		}
		host.idle(500);
	}

	/** The companion's IMKey commands started since the last look, as "code/type". */
	private List<String> imKeys() {
		List<String> keys = new ArrayList<>();
		Intent intent;
		// Reads every started service, so the next call sees only new ones.
		while ((intent = shadowOf(host.ime.getApplication()).getNextStartedService()) != null) {
			if ("IMKey".equals(intent.getStringExtra("ExtraCommand"))) {
				assertEquals("com.elvator.phoneapp.tv", intent.getPackage());
				keys.add(intent.getIntExtra("IMKeyCode", 0) + "/" + intent.getIntExtra("IMKeyType", 0));
			}
		}
		return keys;
	}

	@Test
	public void keypadKeysTypeInEachModeAndStarAndPoundSwitchModes() {
		startOnNotes("");
		// Star moves to letter input, and a second star moves to digits.
		host.key(KeyEvent.KEYCODE_STAR);
		assertEquals("字母输入", host.modeTitle());
		host.key(KeyEvent.KEYCODE_0);
		host.key(KeyEvent.KEYCODE_H);
		host.key(KeyEvent.KEYCODE_0);
		host.key(KeyEvent.KEYCODE_3);
		host.key(KeyEvent.KEYCODE_2);
		assertEquals("He", host.text());
		host.key(KeyEvent.KEYCODE_STAR);
		assertEquals("数字输入", host.modeTitle());
		host.key(KeyEvent.KEYCODE_4);
		host.key(KeyEvent.KEYCODE_2);
		// In digit mode, pound then 2 gives the comma.
		host.key(KeyEvent.KEYCODE_POUND);
		host.key(KeyEvent.KEYCODE_2);
		assertEquals("He42,", host.text());
		assertTrue(host.spoken().containsAll(List.of("转换为大写字母输入", "转换为小写字母输入", "3", "e", "数字输入", "逗号")));
	}

	/** Pound was typed on its down as well as its up: "##". */
	@Test
	public void poundAndStarTypeOnceInAPhoneField() {
		// In a phone field, each key types once.
		host = ExampleHost.startOn(InputType.TYPE_CLASS_PHONE, "com.example.dialer");
		host.key(KeyEvent.KEYCODE_POUND);
		host.key(KeyEvent.KEYCODE_STAR);
		host.key(KeyEvent.KEYCODE_5);
		assertEquals("#*5", host.text());
	}

	@Test
	public void enterDoubleTapSendsEnterAndHoldStartsASelection() {
		startOnNotes("ab");
		doubleTap(KeyEvent.KEYCODE_ENTER);
		assertEquals("ab\n", host.text());
		assertEquals(List.of("回车"), host.spoken());
		// The first hold starts a selection at index 1, and the second copies it, here "a".
		host.field.setSelection(1);
		hold(host, KeyEvent.KEYCODE_ENTER, 1000);
		assertEquals(List.of("开始选择"), host.spoken());
		hold(host, KeyEvent.KEYCODE_ENTER, 1000);
		assertEquals(List.of("已复制:a"), host.spoken());
	}

	@Test
	public void dpadMovesTheCursorSpeakingTheCharacterBesideIt() {
		startOnNotes("abc");
		host.field.setSelection(2);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(List.of("a"), host.spoken());
	}

	@Test
	public void volumeKeyDoubleTapAndHoldGoToTheCompanion() {
		startOnNotes("");
		host.idle(5000); // presses count 5 s after the last ringing; this clock starts near 0
		// Drains earlier commands so only these two count.
		imKeys();
		doubleTap(KeyEvent.KEYCODE_VOLUME_UP);
		hold(host, KeyEvent.KEYCODE_VOLUME_DOWN, 1000);
		// 24 and 25 are the volume-up and volume-down key codes. Type 2 came from the double tap
		// and type 3 from the hold.
		assertEquals(List.of("24/2", "25/3"), imKeys());
	}

	@Test
	public void backHidesTheKeyboard() {
		startOnNotes("");
		// Back hides the overlay and speaks 收起键盘.
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(InputController.isMaskShowing());
		assertEquals(List.of("收起键盘"), host.spoken());
	}
}
