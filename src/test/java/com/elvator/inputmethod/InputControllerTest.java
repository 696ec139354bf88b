/*
 * Starts the keyboard on text, number, date and phone fields, swipes down through the modes and
 * types one key, checking every spoken announcement.
 */
package com.elvator.inputmethod;

import static com.elvator.inputmethod.alpha.SpecialKeyboardModeTest.tapKey;
import static org.junit.Assert.assertEquals;

import android.text.InputType;
import java.util.Arrays;
import org.junit.Test;

public class InputControllerTest extends ImeCase {

	private void swipeDown() {
		host.swipe(160, 20, 160, 150);
	}

	@Test
	public void eachFieldClassGetsItsModesAndEverySwitchSpeaksTheTitle() {
		start(InputType.TYPE_CLASS_TEXT);
		// Five swipes cycle through the five text modes and back to 中文输入.
		for (int i = 0; i < 5; i++) {
			swipeDown();
		}
		start(InputType.TYPE_CLASS_NUMBER);
		// A number field has only the digit mode, so its swipe speaks 数字输入 again.
		swipeDown();
		tapKey(host, "9");
		assertEquals("9", host.text());
		start(InputType.TYPE_CLASS_DATETIME);
		tapKey(host, "3");
		assertEquals("3", host.text());
		start(InputType.TYPE_CLASS_PHONE);
		tapKey(host, "*");
		assertEquals("*", host.text());
		// The swipe out of the navigation grid passes over its top key, which is announced.
		assertEquals(Arrays.asList("中文输入", "英文标点输入", "字母输入", "数字输入", "导航模式", "移动光标到行首", "中文输入", "数字输入", "数字输入", "9",
				"数字输入", "3", "数字输入", "星号"), host.spoken());
	}
}
