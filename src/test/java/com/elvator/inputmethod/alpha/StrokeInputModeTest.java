package com.elvator.inputmethod.alpha;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import org.junit.Test;

/** Handwriting: each stroke written in the lower half of the screen is recognised and typed. */
public class StrokeInputModeTest extends ChineseCase {

	private static final int URI = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;

	@Test
	public void digitsThroughTheCompanionsRecogniser() {
		startWith(InputType.TYPE_CLASS_NUMBER, "Inputmode", 1);
		write("25");
		assertEquals("25", host.text());
	}

	@Test
	public void lettersThroughTheCompanionsRecogniser() {
		startWith(URI, "AlphaInputmode", 3);
		draw(0, 100, 0, 0, 100, 100, 100, 0);
		assertEquals("n", host.text());
		assertEquals("n", lastSpoken());
	}

	@Test
	public void theControlGestureOnceThenALetterLeavesNoToggleArmed() {
		startWith(URI, "AlphaInputmode", 3);
		host.tap(160, 100); // the control gesture above the writing area
		draw(0, 100, 0, 0, 100, 100, 100, 0);
		host.idle(600);
		host.tap(160, 100); // once, long after: it reads the field and leaves the case as it is
		host.idle(600);
		draw(0, 100, 0, 0, 100, 100, 100, 0);
		assertEquals("nn", host.text());
	}

	@Test
	public void punctuationThroughTheCompanionsRecogniser() {
		startWith(InputType.TYPE_CLASS_TEXT, "SymbolInputmode", 1);
		PunctuationPanel.englishMode = false;
		host.swipe(160, 60, 160, 200);
		assertEquals("标点输入", host.modeTitle());
		draw(10, 20, 50, 0, 90, 20, 50, 50, 50, 100);
		assertEquals("？", host.text());
	}

	@Test
	public void aLetterOfOneOrTwoStrokes() {
		startWith(URI, "AlphaInputmode", 4);
		draw(50, 5, 90, 50, 50, 95, 10, 50, 50, 5);
		host.idle(600);
		draw(15, 10, 85, 100);
		draw(85, 10, 15, 100);
		assertEquals("ox", host.text());
		assertEquals("x", lastSpoken());
	}

	@Test
	public void aDigitOfOneStroke() {
		startWith(InputType.TYPE_CLASS_NUMBER, "Inputmode", 4);
		write("258");
		assertEquals("258", host.text());
	}
}
