/*
 * Checks the key grids of the special keyboard modes. tapKey and holdKey find a key of the current
 * mode by its label or one of its characters and touch its centre. The tests cover typing on the
 * grid, the punctuation language toggle, edit-panel keys, and a slow drag above the keys. Each
 * checks the field's text, its cursor and the spoken words after the actions.
 */
package com.elvator.inputmethod.alpha;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.KeyEvent;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.InputController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SpecialKeyboardModeTest extends ImeCase {

	/** Taps the key of the grid on screen whose character or label is s. */
	public static void tapKey(ExampleHost host, String s) {
		// Used by other test classes too, so it takes the host instead of reading a field.
		AlphaKey k = key(s);
		host.tap(k.bounds.centerX(), k.bounds.centerY());
	}

	/** Holds that key still for 2.5 s. */
	public static void holdKey(ExampleHost host, String s) {
		AlphaKey k = key(s);
		host.longPress(k.bounds.centerX(), k.bounds.centerY());
	}

	private static AlphaKey key(String s) {
		for (AlphaKey k : InputController.getInstance().getCurrentMode().keyAreas.getAreas()) {
			// The first key in area order wins. It matches on the whole label, or on the first
			// character of s against the key's letter or its English or Chinese symbol. An empty s
			// throws.
			if (s.equals(k.label) || s.charAt(0) == k.alpha || s.charAt(0) == k.enSymbolAlpha || s.charAt(0) == k.cnSymbolAlpha) {
				return k;
			}
		}
		throw new AssertionError("no key " + s);
	}

	@Test
	public void qwertyKeysSpeakOnTouchTypeOnLiftAndModeKeysSwitch() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Two downward swipes above the keys step on two modes to the grid used below.
		host.swipe(160, 50, 160, 150);
		host.swipe(160, 50, 160, 150);
		host.spoken();
		// The tab key turns on upper case for the next letter and then turns it off, the space key
		// types a space, and '\b' types a newline (heard as "回车"), giving "qA \n".
		for (String key : new String[] {"q", "\t", "a", "\t", " ", "\b"}) {
			tapKey(host, key);
		}
		tapKey(host, "数");
		tapKey(host, "9");
		assertEquals("qA \n9", host.text());
		assertEquals(Arrays.asList("q", "大写", "已切换为大写", "大写A", "小写", "已切换为小写", "空格", "回车", "回车", "数字输入", "数字输入",
				"9"), host.spoken());
	}

	@Test
	public void punctuationGridToggleSwitchesLanguageAndAMarkReturnsToTheMode() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		tapKey(host, "标");
		// The punctuation grid's starting language is read from the mode, so the test passes
		// whichever language it starts in.
		boolean english = PunctuationPanel.englishMode;
		String other = english ? "中文标点" : "英文标点";
		host.spoken();
		// The toggle only switches language and types nothing.
		tapKey(host, "\t");
		assertEquals("", host.text());
		assertEquals(other + "输入", host.modeTitle());
		String comma = english ? "，" : ",";
		// A mark typed from the grid returns to letter input.
		tapKey(host, comma);
		assertEquals(comma, host.text());
		assertEquals("字母输入", host.modeTitle());
		assertEquals(Arrays.asList(other, "已切换为" + other, "逗号"), host.spoken());
	}

	@Test
	public void editPanelKeysActOnTheField() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// The cursor starts at 5, after d.
		host.ime.getCurrentInputConnection().commitText("ab\ncd", 1);
		host.swipe(160, 50, 160, 150);
		tapKey(host, "编");
		host.spoken();
		// Delete removes d, select takes c, copy and paste leave "ab\ncc", and the two up-moves
		// put the cursor at 0.
		for (String key : new String[] {"删除", "选择", "复制", "粘贴", "上移", "上移"}) {
			tapKey(host, key);
		}
		assertEquals("ab\ncc", host.text());
		assertEquals(0, host.field.getSelectionStart());
		// Select-all then cut empties the field, the count reports zeros, and undo restores
		// "ab\ncc".
		for (String key : new String[] {"全选", "剪切", "字数", "撤销"}) {
			tapKey(host, key);
		}
		assertEquals("ab\ncc", host.text());
		assertEquals(Arrays.asList("删除", "删除d", "选择", "已选择c", "复制", "已复制:c", "粘贴", "已粘贴", "上移", "到行首", "ab",
				"全选", "已全选", "剪切", "已复制:ab\ncc", "已剪切", "字数", "0航，0字", "撤销", "已撤销!"), host.spoken());
	}

	/**
	 * Each step of the drag sends DPAD_RIGHT (Robolectric's text layout leaves the cursor where it is); its lift
	 * sends no SOFT_RIGHT. A quick flick left still deletes.
	 */
	@Test
	public void aSlowDragAboveTheKeysStepsTheCursorAndItsLiftIsNoSwipe() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		List<Integer> keys = new ArrayList<>();
		host.field.setOnKeyListener((v, code, event) -> event.getAction() == KeyEvent.ACTION_DOWN && keys.add(code) && false);
		host.ime.getCurrentInputConnection().commitText("one two three", 1);
		host.ime.getCurrentInputConnection().setSelection(0, 0);
		host.swipe(160, 50, 160, 150);
		host.spoken();
		// Twenty-one points from x = 60 to x = 260 in 10 px steps at y = 100.
		float[] drag = new float[42];
		for (int i = 0; i < 21; i++) {
			drag[2 * i] = 60 + 10 * i;
			drag[2 * i + 1] = 100;
		}
		host.stroke(40, drag);
		// The cursor is put at the end, 13, so the leftward flick deletes the final e.
		host.ime.getCurrentInputConnection().setSelection(13, 13);
		host.swipe(260, 100, 60, 100);
		assertEquals("one two thre", host.text());
		// Exactly three steps over the 200 px drag, and no SOFT_RIGHT from its lift.
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT), keys);
		assertEquals(Arrays.asList("o", "o", "o", "删除e"), host.spoken());
	}
}
