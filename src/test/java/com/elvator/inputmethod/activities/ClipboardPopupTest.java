/*
 * Copies clips through ClipboardUtil, opens the clipboard list from the shortcut menu and walks it
 * by D-pad keys. It checks the newest-first order, pasting, the closing of the popup, the last row
 * that starts ClipsSettings, and the cap on how many clips are kept.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.elvator.common.ClipboardUtil;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.ShortcutMenuTest;
import java.util.Arrays;
import org.junit.Test;

public class ClipboardPopupTest extends ImeCase {

	private void copy(String... clips) {
		for (String clip : clips) {
			ClipboardUtil.setClipboard(clip, host.ime);
		}
		host.idle(100);
	}

	@Test
	public void savedClipsAreListedAndOneIsPastedAndTheLastRowOpensTheClipEditor() {
		host = ShortcutMenuTest.startOnLetterRing(null, "");
		copy("first", "second");
		assertEquals(Arrays.asList("剪切板列表界面"), ShortcutMenuTest.pick(host, "剪切板"));
		// The list reads newest first, so two downs reach first, and Enter pastes it and closes
		// the popup.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Arrays.asList("second", "first", "已粘贴"), host.spoken());
		assertEquals("first", host.text());
		assertFalse(ClipboardPopup.getInstance().isShowing());

		ShortcutMenuTest.pick(host, "剪切板");
		// Up from the top row wraps to the last row, which speaks 编辑剪切板 and starts ClipsSettings.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Arrays.asList("编辑剪切板"), host.spoken());
		assertEquals(ClipsSettings.class.getName(),
				shadowOf(host.ime.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theListKeepsTheFiftyNewestClips() {
		host = ShortcutMenuTest.startOnLetterRing(null, "");
		for (int i = 1; i <= 51; i++) {
			copy("clip " + i);
		}
		ShortcutMenuTest.pick(host, "剪切板");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		// Down reads clip 51, up wraps to the editor row, and the next up reads clip 2, so of the
		// 51 clips only the 50 newest remain.
		assertEquals(Arrays.asList("clip 51", "编辑剪切板", "clip 2"), host.spoken());
	}
}
