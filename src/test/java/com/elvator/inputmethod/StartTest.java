/*
 * Checks that starting on a plain text field shows the keyboard overlay, with its draw view
 * attached, and speaks the mode title. It also checks that a field of the browser package with the
 * extra input-type bits set leaves the overlay hidden and the field empty.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import org.junit.Test;

public class StartTest extends ImeCase {

	@Test
	public void keyboardOverlayShowsOnATextFieldAndSpeaksTheModeTitle() {
		start(InputType.TYPE_CLASS_TEXT);
		assertTrue(InputController.isMaskShowing());
		assertTrue(host.drawView().isAttachedToWindow());
		assertTrue(host.spoken().contains(host.modeTitle()));
	}

	@Test
	public void keyboardStaysHiddenForTheBrowsersSpecialFields() {
		host = ExampleHost.startOn(InputType.TYPE_CLASS_TEXT | 0xa0, "com.elvator.browser");
		assertFalse(InputController.isMaskShowing());
		assertEquals("", host.text());
	}
}
