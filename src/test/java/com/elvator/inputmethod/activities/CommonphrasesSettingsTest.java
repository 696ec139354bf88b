/*
 * Works the common phrase screen as a user does: adding, editing and deleting phrases through the
 * editor and a confirmation screen. Each hop passes intents and results through started and
 * returnResult. The tests also write the provider directly by row URI, and check that the editor
 * refuses empty text and asks before discarding a draft.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import com.elvator.common.DialogActivity;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.tv.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommonphrasesSettingsTest extends ScreenCase {

	/**
	 * Sends only a key-up, which is how Enter and the soft keys are delivered in these tests.
	 */
	private static void key(Activity activity, int keyCode) {
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Types the text into the phrase editor the screen opened and saves it with the right soft key. */
	private static void edit(Activity phrases, String text) {
		// Must follow the click that started the editor; after the save, the editor's result is
		// handed back so the list shows the change.
		CommonphrasesInput input = started(phrases, CommonphrasesInput.class);
		((EditText) input.findViewById(R.id.content)).setText(text);
		key(input, KeyEvent.KEYCODE_SOFT_RIGHT);
		returnResult(phrases, input);
	}

	@Test
	public void phrasesAreAddedEditedAndDeleted() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "常用短语设置");
		Activity phrases = started(main, CommonphrasesSettings.class);
		// Six rows: the add row and five phrases below it.
		assertEquals(6, ExampleHost.rows(phrases).size());
		click(phrases, "添加常用短语");
		edit(phrases, "明天见");
		// A new phrase shows right under the add row, at index 1.
		assertEquals("明天见", ExampleHost.rows(phrases).get(1));
		click(phrases, "明天见");
		click(phrases, "修改");
		edit(phrases, "明天再见");
		click(phrases, "明天再见");
		click(phrases, "删除");
		// Deleting asks on a DialogActivity; Enter confirms, and its result returns to the list,
		// which is then back to the add row and five phrases.
		DialogActivity confirm = started(phrases, DialogActivity.class);
		key(confirm, KeyEvent.KEYCODE_ENTER);
		returnResult(phrases, confirm);
		assertEquals("[添加常用短语, 好的，非常感谢您。, 事情已经办妥，请放心。, 稍等一下，我马上就到。, 手机没电了，我稍后联系你。, 我现在在忙，稍后联系你。]",
				ExampleHost.rows(phrases).toString());
		assertTrue(spoken(), spoken().matches(".*添加成功.*修改成功.*确定要删除该常用短语吗.*删除成功]"));
	}

	@Test
	public void providerUrisQueryUpdateAndDeleteOnlyTheirRow() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri second = Uri.withAppendedPath(CommonphrasesProvider.CONTENT_URI, "2");
		ContentValues values = new ContentValues();
		values.put("content", "马上回来");
		// Only the row with id 2 changes, so the count is 1, and column 1 of the queried row holds
		// the new content.
		assertEquals(1, resolver.update(second, values, null, null));
		try (Cursor row = resolver.query(second, null, null, null, null)) {
			row.moveToFirst();
			assertEquals("马上回来", row.getString(1));
		}
		assertEquals(1, resolver.delete(Uri.withAppendedPath(CommonphrasesProvider.CONTENT_URI, "1"), null, null));
		try (Cursor all = resolver.query(CommonphrasesProvider.CONTENT_URI, null, null, null, null)) {
			// After row 1 is removed, a query of the whole table counts 4 rows.
			assertEquals(4, all.getCount());
		}
	}

	@Test
	public void editorRefusesAnEmptyPhraseAndAsksBeforeDiscardingChanges() {
		Activity phrases = Robolectric.buildActivity(CommonphrasesSettings.class).setup().get();
		click(phrases, "添加常用短语");
		CommonphrasesInput input = started(phrases, CommonphrasesInput.class);
		key(input, KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(spoken(), spoken().contains("常用短语内容不能为空"));
		((EditText) input.findViewById(R.id.content)).setText("草稿");
		input.onBackPressed();
		DialogActivity discard = started(input, DialogActivity.class);
		key(discard, KeyEvent.KEYCODE_ENTER);
		returnResult(input, discard);
		assertTrue(input.isFinishing());
		returnResult(phrases, input);
		// The discarded draft adds nothing, so the list still has six rows.
		assertEquals(6, ExampleHost.rows(phrases).size());
	}
}
