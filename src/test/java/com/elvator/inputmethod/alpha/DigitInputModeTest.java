/*
 * The touch digit dial is tested one slide per key. Every slide starts on the centre, which is
 * heard as "5", and lifts on one of twelve positions, which is heard last and typed. The lifted
 * words and the field's text must both spell the keys in order.
 */
package com.elvator.inputmethod.alpha;

import static com.elvator.inputmethod.alpha.Strokes.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.InputController;
import java.util.List;
import org.junit.Test;

public class DigitInputModeTest extends ImeCase {

	@Test
	public void swipingToEachKeyOfTheDialAndLiftingSendsIt() {
		// The settings screen's "touch" choice for digits; a phone field opens on them.
		Speaker.getInstance().putInt("Inputmode", 0);
		start(InputType.TYPE_CLASS_PHONE);
		assertTrue(InputController.getInstance().getCurrentMode() instanceof DigitInputMode);
		String keys = "1234567890*#";
		// Each pair is the move for the key at the same index in keys, so {-220, 0} is '*'.
		int[][] moves = {{-90, -90}, {0, -120}, {90, -90}, {-120, 0}, {0, 0}, {120, 0},
				{-90, 90}, {0, 120}, {90, 90}, {0, 200}, {-220, 0}, {220, 0}};
		StringBuilder lifted = new StringBuilder();
		for (int[] m : moves) {
			// The start point lies opposite the move so the end stays on screen. For '*' (-220, 0)
			// the slide starts at (280, 260) and ends at (60, 260).
			float x = m[0] < 0 ? 280 : m[0] > 0 ? 40 : 160, y = m[1] < 0 ? 400 : 260;
			host.spoken();
			slide(host, x, y, x + m[0], y + m[1]);
			List<String> spoken = host.spoken();
			// Every slide starts at the centre, so the first word heard is always "5".
			assertEquals("5", spoken.get(0));
			lifted.append(spoken.get(spoken.size() - 1));
		}
		assertEquals(keys, lifted.toString());
		assertEquals(keys, host.text());
	}
}
