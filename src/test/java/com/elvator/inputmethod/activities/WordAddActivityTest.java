/*
 * Checks that a word added on the add-word screen becomes a candidate for its pinyin. The test
 * first asserts that the candidates lack the word. It then opens the add-word screen from the
 * settings launcher and submits it empty, which must be refused with a spoken prompt. Finally it
 * submits the word padded with spaces, hands the result back to the launcher, and expects a
 * success prompt and the word among the candidates.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import com.elvator.inputmethod.tv.R;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WordAddActivityTest extends ScreenCase {

	/**
	 * Sends only the key-up half of a press, straight to the activity's onKeyUp, which is where
	 * the screen's submit key is checked here.
	 */
	private static void key(Activity activity, int keyCode) {
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void addedWordBecomesACandidate() {
		start(InputType.TYPE_CLASS_TEXT);
		assertFalse(candidates(host.ime.getImeInterface(), "yunqizhujing").contains("云栖竹径"));
		Activity launcher = Robolectric.buildActivity(SettingsLauncher.class).setup().get();
		click(launcher, "添加自造词");
		WordAddActivity add = started(launcher, WordAddActivity.class);
		key(add, KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(spoken(), spoken().contains("自造词不能为空"));
		((EditText) add.findViewById(R.id.edit_addword)).setText(" 云栖竹径 ");
		key(add, KeyEvent.KEYCODE_SOFT_RIGHT);
		returnResult(launcher, add);
		assertTrue(spoken(), spoken().endsWith("添加成功]"));
		assertTrue(candidates(host.ime.getImeInterface(), "yunqizhujing").contains("云栖竹径"));
	}
}
