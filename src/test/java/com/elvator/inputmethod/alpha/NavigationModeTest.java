/*
 * Navigation modes are chosen by the extension-keyboard setting. startNavigation opens a two-line
 * field holding "ab\ncd", picks a choice in the settings tree, and swipes up to reach navigation.
 * The touch choice's slide areas and taps are checked through the field's text, the key codes the
 * field saw, a started home activity and the spoken words. The fixed-keyboard and handwriting
 * choices each get a short check of the cursor.
 */
package com.elvator.inputmethod.alpha;

import static com.elvator.inputmethod.alpha.SpecialKeyboardModeTest.tapKey;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.activities.MainActivity;
import com.elvator.inputmethod.activities.ScreenCase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationModeTest extends ImeCase {

	/**
	 * Codes of the key-downs the field receives, filled by the listener set in startNavigation.
	 */
	private final List<Integer> keys = new ArrayList<>();

	/**
	 * Opens a two-line field, chooses the extension-keyboard mode in the settings tree and goes back
	 * from the first mode to navigation.
	 */
	private void startNavigation(String choice) {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		host.field.setOnKeyListener((v, code, event) -> event.getAction() == KeyEvent.ACTION_DOWN && keys.add(code) && false);
		// The committed text leaves the cursor at its end, 5.
		host.ime.getCurrentInputConnection().commitText("ab\ncd", 1);
		Activity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String row : new String[] {"键盘设置", "扩展键盘输入方式", choice}) {
			ScreenCase.click(settings, row);
		}
		host.swipe(160, 150, 160, 20);
		host.spoken();
	}

	/** Slides from the middle of the swipe area towards (dx, dy) and lifts. */
	private void area(float dx, float dy) {
		// The stroke passes halfway before it reaches (dx, dy), so the mode sees a movement rather
		// than a jump.
		host.stroke(30, 160, 350, 160 + dx / 2, 350 + dy / 2, 160 + dx, 350 + dy);
	}

	@Test
	public void navigationAreasActOnTheField() {
		startNavigation("触摸输入");
		// Eight slides, the four straight and four diagonal directions, each paired with its
		// spoken action below.
		area(80, -80);
		area(0, -110);
		area(0, 110);
		area(110, 0);
		area(-110, 0);
		area(-80, -80);
		area(80, 80);
		area(-80, 80);
		// Two taps in the band above: "确定" is spoken and then the field is read out.
		host.tap(160, 60);
		host.tap(160, 60);
		// Only d is removed; the other slides move the cursor or send keys.
		assertEquals("ab\nc", host.text());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU), keys);
		Intent home = shadowOf(host.ime.getApplication()).getNextStartedActivity();
		// One slide started the home screen instead of sending a key.
		assertEquals(Intent.CATEGORY_HOME, home.getCategories().iterator().next());
		assertEquals(Arrays.asList("删除", "删除d", "移动光标到行首", "到开头", "移动光标到行尾", "到末尾", "光标后移", "已到末尾，共4个字符",
				"光标前移", "回车", "返回上一界面", "帮助", "返回青禾桌面", "确定", "ab回车c,4个字符"), host.spoken());
	}

	@Test
	public void theFixedKeyboardChoiceGivesTheNavigationGrid() {
		startNavigation("固定键盘输入");
		// From the cursor at 5 in "ab\ncd", the line-start key moves it to 3, the start of the
		// second line.
		tapKey(host, "行首");
		tapKey(host, "播报");
		assertEquals(3, host.field.getSelectionStart());
		assertEquals(Arrays.asList("移动光标到行首", "到行首", "播报内容", "回车"), host.spoken());
	}

	@Test
	public void theHandwritingChoiceGivesTheCornerMode() {
		startNavigation("手写数字输入");
		// A short stroke near the lower-left corner moves the cursor to the start of the field.
		host.stroke(30, 20, 460, 30, 450, 40, 440);
		assertEquals(0, host.field.getSelectionStart());
		assertEquals(Arrays.asList("移动光标到行首", "到开头"), host.spoken());
	}
}
