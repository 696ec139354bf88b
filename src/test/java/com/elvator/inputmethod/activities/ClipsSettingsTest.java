/*
 * Fills the clipboard history with three texts, then deletes clips, clears the list and reopens
 * the clip screen. Each dialog is confirmed with Enter, and the test checks the rows and the
 * spoken prompts.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import com.elvator.common.ClipboardUtil;
import com.elvator.inputmethod.ExampleHost;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ClipsSettingsTest extends ScreenCase {

	private static void confirm() {
		// Sends only a key-up of Enter, to the dialog shown last, which confirms it.
		ShadowDialog.getLatestDialog().onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void clipsAreListedNewestFirstDeletedAndCleared() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		for (String text : new String[] {"一", "二", "三"}) {
			ClipboardUtil.setText(text, app);
		}
		ClipsSettings.start(app);
		Activity clips = started(app, ClipsSettings.class);
		assertEquals("[三, 二, 一, 清空剪切板]", ExampleHost.rows(clips).toString());
		click(clips, "二");
		confirm();
		click(clips, "三");
		confirm();
		assertEquals("[一, 清空剪切板]", ExampleHost.rows(clips).toString());
		// Once 三, the newest clip, is deleted, the clipboard's current text is empty.
		assertEquals("", ClipboardUtil.getText(app));
		click(clips, "清空剪切板");
		confirm();
		// Confirming the clear finishes the screen, and a fresh start then lists only the clear
		// row.
		assertTrue(clips.isFinishing());
		assertTrue(spoken(), spoken().matches(".*确定要删除该条剪切板信息吗.*删除成功.*确定要清空所有剪切板信息吗.*清空成功]"));
		ClipsSettings.start(app);
		assertEquals("[清空剪切板]", ExampleHost.rows(started(app, ClipsSettings.class)).toString());
	}
}
