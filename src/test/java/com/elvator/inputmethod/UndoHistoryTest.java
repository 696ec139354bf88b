package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import java.util.Arrays;
import org.junit.Test;

public class UndoHistoryTest extends ImeCase {

	@Test
	public void undoOnTheEditPanelStepsBackThroughEachCommitToTheFirstStep() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI); // the letter grid
		host.tap(35, 347); // a
		host.tap(190, 347); // h
		host.tap(239, 441); // 编: the edit panel
		assertEquals("ah", host.text());
		host.spoken();
		host.tap(280, 394); // 撤销
		assertEquals("a", host.text());
		assertEquals(Arrays.asList("撤销", "已撤销!"), host.spoken());
		host.tap(280, 394);
		assertEquals("", host.text());
		host.tap(280, 394);
		assertEquals("", host.text());
		assertEquals(Arrays.asList("撤销", "已撤销!", "撤销", "已到第一步了！"), host.spoken());
	}
}
