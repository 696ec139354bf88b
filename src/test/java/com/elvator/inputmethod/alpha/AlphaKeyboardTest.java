package com.elvator.inputmethod.alpha;

import static com.elvator.inputmethod.alpha.Strokes.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.InputController;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class AlphaKeyboardTest extends ImeCase {

	@Test
	public void slidingToAKeyAndAlongItsLettersTypesTheLetterHeardLast() {
		// The settings screen's "touch" choice for English; an e-mail field opens on English.
		Speaker.getInstance().putInt("AlphaInputmode", 0);
		AlphaKeyboard.upperCase = false;
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		assertTrue(InputController.getInstance().getCurrentMode() instanceof AlphaKeyboard);
		host.spoken();
		slide(host, 160, 350, 30, 350, 90, 350);    // centre k, past j, key 4 "ghi": h, along to i
		assertEquals(Arrays.asList("k", "j", "h", "i", "i"), host.spoken());
		slide(host, 160, 350, 80, 270);              // key 1: '_', a space
		slide(host, 160, 350, 160, 170);             // up past key 2 to '=': upper case
		assertTrue(host.spoken().containsAll(Arrays.asList("英文空格", "转换为大写字母输入", "转换")));
		slide(host, 160, 350, 290, 350);             // key 6 "mno": N
		slide(host, 160, 350, 73, 263, 180, 263);    // key 1, along past '.' to '?'
		List<String> spoken = host.spoken();
		assertTrue(spoken.toString(), spoken.containsAll(Arrays.asList("n", "英文点号", "英文问号")));
		slide(host, 160, 350, 160, 170);             // '=': lower case again
		slide(host, 160, 350, 15, 263);              // key 1, back to ','
		slide(host, 160, 350, 160, 352);             // the centre key's k
		assertEquals("i N?,k", host.text());
	}
}
