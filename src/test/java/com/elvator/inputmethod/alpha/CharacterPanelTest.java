/*
 * Chinese input across the layouts chosen by stored settings: full pinyin, touch slides, phone
 * keys, double pinyin, braille on the keypad, six-key braille, zhuyin and written strokes. Each
 * test presses keys, slides or writes strokes through the ChineseCase helpers. It then checks the
 * last candidate spoken, commits with SPACE or a double tap, and checks the field's text and
 * cursor. blackLetters renders the drawing view to an offscreen canvas and reads back the
 * single-letter texts drawn in black.
 */
package com.elvator.inputmethod.alpha;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Chinese input: keys tapped or strokes written, what is spoken and what lands in the field. */
public class CharacterPanelTest extends ChineseCase {

	/**
	 * The key characters, as the tests use them, for stepping to the next candidate and for
	 * committing the one heard.
	 */
	private static final char NEXT = '\u0014';
	private static final char SPACE = '\u3000';

	@Test
	public void fullPinyinSpeaksCandidatesPagesOnAndCommitsTheChosenOne() {
		startChinese();
		type("ni");
		assertEquals("你", lastSpoken());
		// Steps 32 times from the first candidate; whatever is heard last is exactly what SPACE
		// must commit.
		for (int i = 0; i < 32; i++) {
			press(NEXT);
		}
		String firstOfSecondPage = lastSpoken();
		press(SPACE);
		assertEquals(firstOfSecondPage, host.text());
	}

	@Test
	public void aPartialChoiceKeepsComposingTheRestThenFollowUpWordsAreOffered() {
		startChinese();
		type("nihao");
		assertEquals("你好,你好", lastSpoken());
		// Choosing the second candidate takes only part of "nihao", so nothing is committed yet
		// and the rest stays composing with "号" heard. The next choice commits "你好". Then "ni"
		// plus SPACE commits "你", the follow-up "好" is offered, and a second SPACE appends it.
		press(NEXT);
		press(SPACE);
		assertEquals("", host.text());
		assertEquals("号", lastSpoken());
		press(NEXT);
		press(SPACE);
		assertEquals("你好", host.text());
		type("ni");
		press(SPACE);
		assertEquals("好", lastSpoken());
		press(SPACE);
		assertEquals("你好你好", host.text());
	}

	/** On the touch full keyboard: from one down point to a key group (gx, gy), then sideways along its letters. */
	private void slideLetter(float gx, float gy, float sideways) {
		// Every slide starts at (160, 380), the centre group. It moves by (gx, gy) to a group and
		// then sideways along its letters.
		Strokes.slide(host, 160, 380, 160 + gx, 380 + gy, 160 + gx + sideways, 380 + gy);
	}

	@Test
	public void touchSlidesTypeTheLetterHeardAndASlowDragOnlyStepsCandidates() {
		startChinese("ChineseInputmode", 0);
		// The three slides spell j, i, a.
		slideLetter(-80, 0, 0); // j, in the centre group
		slideLetter(-130, 0, 58); // i, right of the group's h
		slideLetter(0, -140, -55); // a, left of the group's b
		assertEquals("家", lastSpoken());
		// A slow drag right across the top steps to the next candidate, and dragging back returns
		// to the first; a double tap then commits it.
		Strokes.slide(host, 60, 100, 260, 100);
		assertEquals("价", lastSpoken());
		Strokes.slide(host, 260, 100, 60, 100);
		assertEquals("家", lastSpoken());
		tap(160, 100);
		tap(160, 100);
		assertEquals("家", host.text());
	}

	@Test
	public void aSlideStartsFreeOfTheLastOnesLetterAndDigit() {
		startChinese("ChineseInputmode", 0);
		// A slide that enters b's group and then leaves its letters is heard as an invalid letter.
		// The next still tap must read the centre's k, not carry over the last slide's letter.
		Strokes.slide(host, 160, 380, 160, 240, 160, 110); // into b's group, then off its letters
		assertEquals("无效字母", lastSpoken());
		tap(160, 380); // the centre group's k, unmoved
		assertEquals("可", lastSpoken());
		startChinese("ChineseInputmode", 5);
		Strokes.slide(host, 160, 380, 160, 310); // 2
		// Both slides end at the same point, and each must still count as the digit 2.
		Strokes.slide(host, 160, 380, 160, 310); // 2 again, ending where the last one did
		assertEquals("把", lastSpoken());
	}

	/** The single letters the overlay draws in black now: its key bubble is grey under them. */
	private List<String> blackLetters() {
		// The canvas shadow records each drawText call, so the loop below can filter the history
		// by length and paint colour.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		host.drawView().draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<String> letters = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			ShadowLegacyCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
			if (text.text.length() == 1 && text.paint.getColor() == Color.BLACK) {
				letters.add(text.text);
			}
		}
		return letters;
	}

	@Test
	public void theHeldGroupsBubbleShowsEachOfItsLetters() {
		startChinese("ChineseInputmode", 0);
		long t = SystemClock.uptimeMillis();
		// The down at the centre group alone shows j, k and l.
		host.drawView().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 380, 0));
		assertEquals(List.of("j", "k", "l"), blackLetters());
		// The touch moves up 140 px in 10 px steps, as slideLetter(0, -140, ...) does, so the
		// bubble switches to b's group.
		for (int y = 370; y >= 240; y -= 10) {
			host.drawView().onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		assertEquals(List.of("a", "b", "c"), blackLetters());
		host.drawView().onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160, 240, 0));
	}

	@Test
	public void phoneKeysSpellPinyinByTheirLetters() {
		startChinese("ChineseInputmode", 7);
		// On the phone keypad, 6 4 4 2 6 picks n, i, h, a, o from mno, ghi, ghi, abc and mno.
		type("64426");
		assertEquals("你好,你好", lastSpoken());
		press(SPACE);
		assertEquals("你好", host.text());
	}

	@Test
	public void doublePinyinTakesTheSchemeOfTheSetting() {
		startChinese("Inputmethod", 2, "doubleinput", 1);
		type("nihc");
		assertEquals("你好,你好", lastSpoken());
		press(SPACE);
		assertEquals("你好", host.text());
	}

	@Test
	public void brailleCellsOnTheKeypadBecomePinyin() {
		startChinese("Inputmethod", 0);
		type("5421");
		assertEquals("你", lastSpoken());
		press(SPACE);
		assertEquals("你", host.text());
	}

	@Test
	public void sixKeyBrailleTypesDotsAndEndsAHalfCellWithTheMiddleKey() {
		startChinese("Inputmethod", 5);
		type("134524");
		assertEquals("你", lastSpoken());
		// "\1" is pressed between the two halves of the cell, as the test name describes.
		type("13\1" + "26");
		assertEquals("尼克,尼克", lastSpoken());
		press(SPACE);
		assertEquals("尼克", host.text());
	}

	@Test
	public void zhuyinBecomesPinyin() {
		startChinese("Inputmethod", 4);
		type("\u310b\u3127");
		assertEquals("你", lastSpoken());
		press(SPACE);
		assertEquals("你", host.text());
	}

	@Test
	public void twoStrokeSegmentsWriteABrailleCellAndADoubleTapCommits() {
		startChinese("Inputmethod", 3);
		write("5132");
		assertEquals("吗", lastSpoken());
		tap(160, 100);
		host.idle(600); // no second tap: the lone one reads the field and commits nothing
		assertEquals("未输入内容", lastSpoken());
		// A double tap in the lower area commits the candidate that the lone tap above left
		// uncommitted.
		tap(160, 420);
		tap(160, 420);
		assertEquals("吗", host.text());
	}

	@Test
	public void brailleDigitsWrittenOnTheStrokeLayout() {
		startChinese("Inputmethod", 0, "BFChineseInputmode", 1);
		write("5421");
		assertEquals("你", lastSpoken());
		tap(160, 100);
		tap(160, 100);
		assertEquals("你", host.text());
	}

	@Test
	public void enterWhileComposingTypesTheLettersAtTheCursor() {
		startChinese();
		host.field.setText("ab");
		host.field.setSelection(1);
		// "ab" with the cursor at 1, composing "ni", then the '\b' key: the letters land at the
		// cursor as "anib" with the cursor after them at 3.
		type("ni\b");
		assertEquals("anib", host.text());
		assertEquals(3, host.field.getSelectionStart());
	}

	@Test
	public void aBrailleSymbolLookupCommitsTheSymbolChosen() {
		startChinese("Inputmethod", 0);
		type("82");
		assertEquals("中文逗号", lastSpoken());
		press(SPACE);
		assertEquals("，", host.text());
	}

	@Test
	public void aSingleSegmentStrokeGoesToTheServiceStartedAgain() {
		startChinese("Inputmethod", 3);
		// A tap on the first start, and then a restart, before the single stroke below is drawn.
		tap(160, 100);
		startChinese("Inputmethod", 3);
		draw(50, 0, 20, 100, 100, 35, 0, 35, 80, 100, 50, 0);
		// The stroke's result reaches the field only after this wait.
		host.idle(600);
		assertEquals("，", host.text());
	}
}
