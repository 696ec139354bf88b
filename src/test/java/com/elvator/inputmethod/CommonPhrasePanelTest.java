/*
 * Opens the common-phrase panel from the letter ring's shortcut menu and checks how its rows are
 * spoken and inserted. On a keypad phone, it also checks that a digit picks a phrase.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.elvator.inputmethod.activities.CommonphrasesSettings;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class CommonPhrasePanelTest extends ImeCase {

	@Test
	public void phrasesAreSpokenAndOneIsInsertedAndTheLastRowOpensTheirSettings() {
		host = ShortcutMenuTest.startOnLetterRing(null, "");
		assertEquals(Arrays.asList("常用短语列表"), ShortcutMenuTest.pick(host, "常用短语"));
		// Each swipe down moves one row and speaks it.
		host.swipe(150, 250, 150, 350);
		host.swipe(150, 250, 150, 350);
		assertEquals(Arrays.asList("好的，非常感谢您。", "事情已经办妥，请放心。"), host.spoken()); // newest first
		// A double tap inserts the current row.
		host.tap(150, 300);
		host.tap(150, 300);
		assertEquals("事情已经办妥，请放心。", host.text());
		assertEquals(Arrays.asList("短语已插入"), host.spoken());

		ShortcutMenuTest.pick(host, "常用短语");
		host.swipe(150, 350, 150, 250);
		host.swipe(150, 350, 150, 250); // up from the first row wraps to the last
		assertEquals(Arrays.asList("好的，非常感谢您。", "编辑常用短语"), host.spoken());
		// Double tapping the last row starts the phrase settings activity.
		host.tap(150, 300);
		host.tap(150, 300);
		assertEquals(CommonphrasesSettings.class.getName(),
				shadowOf(host.ime.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onAKeypadPhoneDigitsPickThePhraseAtTheirPosition() {
		// Under these build values, digit 3 inserts the phrase at that position.
		ShadowBuild.setManufacturer("N11");
		ShadowBuild.setModel("N11");
		ShadowBuild.setProduct("N11");
		host = ShortcutMenuTest.startOnLetterRing(null, "");
		ShortcutMenuTest.pick(host, "常用短语");
		host.key(KeyEvent.KEYCODE_3);
		assertEquals("稍等一下，我马上就到。", host.text());
	}
}
