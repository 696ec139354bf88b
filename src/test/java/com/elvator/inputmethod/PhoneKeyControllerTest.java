/*
 * Walks a two-line notes field through long presses of each digit key, checking the last phrase
 * spoken and the cursor or text after each; every hold starts from the state the previous one
 * left, so reordering them changes the expected results.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.KeyEvent;
import com.elvator.common.ClipboardUtil;
import java.util.List;
import org.junit.Test;

public class PhoneKeyControllerTest extends ImeCase {

	/**
	 * Returns the last phrase the hold spoke, or null when it spoke none.
	 */
	private String held(int digit) {
		KeyHandlerTest.hold(host, KeyEvent.KEYCODE_0 + digit, 1200);
		List<String> spoken = host.spoken();
		return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
	}

	@Test
	public void longPressesOfTheDigitsMoveCopyPasteReadAndDelete() {
		host = ExampleHost.startOn(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "com.example.notes");
		host.field.setText("one\ntwo");
		// In one\ntwo, offset 5 lies inside the second line, so holding 2 then goes to 4, the
		// start of that line, and holding 5 goes to 7, its end.
		host.field.setSelection(5);
		host.spoken();
		assertEquals("到当前行首", held(2));
		assertEquals(4, host.field.getSelectionStart());
		assertEquals("到当前行尾", held(5));
		assertEquals(7, host.field.getSelectionStart());
		assertEquals("到行首", held(1));
		assertEquals(0, host.field.getSelectionStart());
		assertEquals("one\ntwo", held(8));
		assertEquals("到行尾", held(4));
		assertEquals(7, host.field.getSelectionStart());
		assertEquals("已复制:one\ntwo", held(3));
		assertEquals("one\ntwo", ClipboardUtil.getText(host.ime));
		// No F2 key here: the alternate layout, where 6 reads the clipboard and 7 pastes
		assertEquals("one\ntwo", held(6));
		assertEquals("已粘贴", held(7));
		assertEquals("one\ntwoone\ntwo", host.text());
		assertEquals("已删除", held(9));
		assertEquals("", host.text());
		assertEquals("常用短语列表", held(0));
	}
}
