/*
 * Backs up the user dictionary through the sync screen, deletes the dictionary files, restores
 * them, and checks that the saved dictionary then holds both the restored word and one learned
 * afterwards. Each step waits on the phrase the screen speaks when that step finishes, not on a
 * fixed delay.
 */
package com.elvator.inputmethod.sync;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.ListView;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.ImeCase;
import com.elvator.support.app.ConfirmDialog;
import com.sohu.inputmethod.engine.IMEInterface;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SyncDataActivityTest extends ImeCase {

	/**
	 * Waits until the phrase appears among everything spoken so far, so a later prompt cannot hide
	 * it.
	 */
	private static void awaitSpoken(String text) throws InterruptedException {
		await(text, () -> ExampleHost.spokenAll().contains(text));
	}

	private static void tapRow(Activity screen, int row) {
		ListView list = ExampleHost.findList(screen);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Adds a word to the user dictionary and saves it, as the add-word screen does. */
	private static void learn(IMEInterface ime, String word) {
		ime.learnWord(ime.getTextPinyin(word), word, IMEInterface.IME_CAND_DICT_TYPE_USER);
		ime.saveUserDict();
	}

	private static String dictionaryText(File dict) throws IOException {
		StringBuilder text = new StringBuilder();
		// Joins the text of every file in the dictionary folder, so the check does not depend on
		// which file holds a word.
		for (File file : dict.listFiles()) {
			text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		}
		return text.toString();
	}

	@Test
	public void backupThenRestoreBringsLearnedWordsBackIntoTheEngine() throws Exception {
		start(InputType.TYPE_CLASS_TEXT); // the keyboard runs the engine
		IMEInterface ime = IMEInterface.mIMEInterface;
		File dict = new File(host.ime.getFilesDir(), "dict");
		learn(ime, "吃书");

		Activity screen = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		awaitSpoken("词库云同步");
		// Row 0 starts the backup; row 1, tapped later, starts the restore.
		tapRow(screen, 0);
		// On mobile data the size is asked about first: Enter answers yes.
		await("size question", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		ShadowDialog.getLatestDialog().onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		awaitSpoken("备份成功");

		// Deleting the files and re-initialising the engine means a word found at the end has come
		// back through the restore.
		for (File file : dict.listFiles()) {
			file.delete();
		}
		ime.init();
		tapRow(screen, 1);
		awaitSpoken("恢复成功");
		// Saving a second word after the restore writes the dictionary out again, so the final
		// text reflects what the engine saves after the restore.
		learn(ime, "喝茶");
		String words = dictionaryText(dict);
		// On failure the message shows the whole dictionary text.
		assertTrue(words, words.contains("吃书") && words.contains("喝茶"));
	}
}
