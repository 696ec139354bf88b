package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import com.elvator.common.ClipboardUtil;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.alpha.AlphaKey;
import com.elvator.support.app.InputDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Find and replace, opened from the edit panel of the keyboard running on a field. */
public class UniversalEditerTest extends ImeCase {

	private ActivityController<UniversalEditer> editor;

	/** Taps the key of the keyboard on screen that carries c; the modes time a tap by the wall clock. */
	private void press(char c) throws InterruptedException {
		for (AlphaKey key : InputController.getInstance().getCurrentMode().keyAreas.getAreas()) {
			if (key.alpha == c) {
				long t = SystemClock.uptimeMillis();
				host.drawView().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.bounds.centerX(), key.bounds.centerY(), 0));
				host.idle(60);
				Thread.sleep(10);
				host.drawView().onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, key.bounds.centerX(), key.bounds.centerY(), 0));
				host.idle(300);
				return;
			}
		}
		throw new AssertionError("no key " + c);
	}

	/** Opens the editor from the edit panel's find (\u1b13) or replace (\u1b14) key. */
	private void openEditor(String text, char key) throws InterruptedException {
		host = ExampleHost.startOn(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.field.setText(text);
		host.swipe(160, 50, 160, 150);
		host.swipe(160, 50, 160, 150);
		press('\u7f16');
		assertEquals("编辑面板", host.modeTitle());
		press(key);
		editor = Robolectric.buildActivity(UniversalEditer.class,
				shadowOf(host.ime.getApplication()).getNextStartedActivity()).setup();
		host.idle(300);
	}

	/** Types into the dialog on top (if any text) and confirms it with Enter. */
	private void answer(String input) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (input != null) {
			((InputDialog) dialog).setInput(input);
		}
		dialog.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.idle(300);
	}

	/** The editor finishes and its result reaches the field 500 ms later. */
	private void closeEditor() {
		host.idle(1000);
		assertTrue(editor.get().isFinishing());
		editor.pause().stop().destroy();
		assertFalse(UniversalEditer.isActivityResumed());
	}

	@Test
	public void findPutsTheCursorAfterTheMatch() throws InterruptedException {
		openEditor("one two three", '\u1b13');
		answer("two");
		closeEditor();
		assertEquals(7, host.field.getSelectionStart());
		assertTrue(host.spoken().contains("光标已定位到第1行第5字"));
	}

	@Test
	public void replaceAllReplacesEveryMatchInTheField() throws InterruptedException {
		openEditor("cat and cat", '\u1b14');
		answer("cat");
		answer("dog");
		ListView results = (ListView) ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.list);
		results.performItemClick(null, 0, 0);
		long t = SystemClock.uptimeMillis();
		results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		results.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 120, 100, 0));
		results.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 260, 100, 0));
		answer(null);
		closeEditor();
		assertEquals("dog and dog", host.text());
		assertTrue(host.spoken().containsAll(java.util.List.of("查找结果界面", "已全部选中", "已替换")));
	}

	@Test
	public void aSelectionMadeBackwardsIsCopiedThenDeleted() throws InterruptedException {
		openEditor("one two three", '\u1b13');
		EditText text = editor.get().findViewById(com.elvator.inputmethod.tv.R.id.name);
		text.setSelection(7);
		Selection.extendSelection(text.getText(), 4); // "two", from its end back to its start
		editor.get().showPopupMenu();
		editor.get().onItemClick(null, null, 2, 2); // 复制: the menu's rows are 全选, 选择起点, 复制, 追加复制, 删除选中
		assertEquals("two", ClipboardUtil.getText(editor.get()));
		editor.get().showPopupMenu();
		editor.get().onItemClick(null, null, 4, 4);
		assertEquals("one  three", text.getText().toString());
		editor.pause().stop().destroy();
	}
}
