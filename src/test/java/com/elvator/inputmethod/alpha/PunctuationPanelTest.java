package com.elvator.inputmethod.alpha;

import static com.elvator.inputmethod.alpha.Strokes.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.InputController;
import java.util.Arrays;
import org.junit.Test;

public class PunctuationPanelTest extends ImeCase {

	/** Moves from the touch-down point to the 17 positions, in the order "569874123c0d*a=b#". */
	private static final int[][] RING = {{0, 0}, {120, 0}, {90, 90}, {0, 120}, {-90, 90}, {-120, 0},
			{-90, -90}, {0, -120}, {90, -90}, {150, 150}, {0, 200}, {-150, 150}, {-220, 0},
			{-150, -150}, {0, -200}, {150, -150}, {220, 0}};

	private void slideTo(char key) {
		int[] m = RING["569874123c0d*a=b#".indexOf(key)];
		float x = m[0] < 0 ? 280 : m[0] > 0 ? 40 : 160, y = m[1] < 0 ? 440 : 250;
		slide(host, x, y, x + m[0], y + m[1]);
	}

	@Test
	public void theRingTypesItsSeventeenPositionsAndSwitchesTables() {
		// The settings screen's "touch" choice for punctuation, after Chinese in a text field.
		Speaker.getInstance().putInt("SymbolInputmode", 0);
		start(InputType.TYPE_CLASS_TEXT).spoken();
		slide(host, 160, 40, 160, 200);               // swipe down above the keyboard: next mode
		assertTrue(InputController.getInstance().getCurrentMode() instanceof PunctuationPanel);
		assertEquals(Arrays.asList("标点输入"), host.spoken());
		for (char key : "569874123cd*ab#".toCharArray()) {
			slideTo(key);
		}
		assertEquals(",?_ !.@%:)(#\"'*", host.text());
		host.spoken();
		slideTo('0');
		slideTo('#');
		slideTo('=');
		slideTo('#');
		// Each sliding touch is heard at the centre, at each position passed and where it lifts.
		assertEquals(Arrays.asList("英文逗号", "英文空格", "英文切换到上档符号", "英文切换到上档符号",
				"英文加号", "英文反斜杠", "英文大于号", "英文加号", "英文减号", "转换为中文符号输入", "转换为中文符号输入",
				"中文加号", "中文乘号", "中文右书名号"), host.spoken());
		assertEquals(",?_ !.@%:)(#\"'*>》", host.text());
	}
}
