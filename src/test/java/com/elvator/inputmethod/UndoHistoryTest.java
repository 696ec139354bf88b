package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class UndoHistoryTest extends ImeCase {

	/** The history is an app static: as in a fresh process, no field has been edited yet. */
	@Before
	public void noFieldEditedYet() {
		ReflectionHelpers.setField(UndoHistory.getInstance(), "editorInfo", null);
	}

	/** A key press on the grid: the grid takes a touch as a key once it lasts 5 ms by the real clock. */
	private void press(float x, float y) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		host.drawView().onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		host.idle(60);
		Thread.sleep(10);
		host.drawView().onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		host.idle(300);
	}

	@Test
	public void undoOnTheEditPanelStepsBackThroughEachCommitToTheFirstStep() throws InterruptedException {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI); // the letter grid
		press(35, 347); // a
		press(190, 347); // h
		press(239, 441); // 编: the edit panel
		assertEquals("ah", host.text());
		host.spoken();
		press(280, 394); // 撤销
		assertEquals("a", host.text());
		assertEquals(Arrays.asList("撤销", "已撤销!"), host.spoken());
		press(280, 394);
		assertEquals("", host.text());
		press(280, 394);
		assertEquals("", host.text());
		assertEquals(Arrays.asList("撤销", "已撤销!", "撤销", "已到第一步了！"), host.spoken());
	}
}
