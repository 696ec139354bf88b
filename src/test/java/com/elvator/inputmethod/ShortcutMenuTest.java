/*
 * Opens the shortcut menu on the letter ring with a long press, walks it by vertical swipes or
 * D-pad keys, and triggers items by a double tap or Enter. Each test then checks what the item
 * spoke and what it did to the field, the clipboard, the editor's keys or the activity. The static
 * startOnLetterRing and pick helpers are also called from other test classes, so their gestures
 * and coordinates are shared.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import com.elvator.common.ClipboardUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The shortcut menu, opened by a long still touch on the letter ring and walked by swipes, taps and keys. */
public class ShortcutMenuTest extends ImeCase {

	/**
	 * Puts the cursor at 5, between hello and the space, which is where the copy-before,
	 * copy-after and paste items below split or insert text.
	 */
	private void startWithText(String packageName) {
		host = startOnLetterRing(packageName, "hello world");
		host.field.setSelection(5);
	}

	/** The letter ring (AlphaKeyboard), as the grid keyboards hide the selection and voice items. */
	public static ExampleHost startOnLetterRing(String packageName, String text) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("AlphaInputmode", 1).commit();
		ExampleHost host = ExampleHost.startOn(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, packageName);
		host.field.setText(text);
		host.spoken();
		return host;
	}

	private List<String> pick(String label) {
		return pick(host, label);
	}

	/** Opens the menu, swipes down to the item, double taps it; returns what that item spoke. */
	public static List<String> pick(ExampleHost host, String label) {
		host.longPress(150, 350);
		assertTrue(host.spoken().contains("快捷操作列表"));
		// Each round swipes down one item and compares only the first phrase spoken against the
		// prefix, so the first item whose text starts with the label is chosen; after 25 misses it
		// fails.
		for (int i = 0; i < 25; i++) {
			host.swipe(150, 250, 150, 350);
			if (host.spoken().get(0).startsWith(label)) {
				host.tap(150, 300);
				host.tap(150, 300);
				return host.spoken();
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** As pick, by the D-pad and Enter keys. */
	private List<String> pickByKeys(String label) {
		host.longPress(150, 350);
		host.spoken();
		// Same prefix rule as pick, so pickByKeys("复制") takes the first item walked whose text
		// begins with 复制, not an exact match.
		for (int i = 0; i < 25; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
			if (host.spoken().get(0).startsWith(label)) {
				host.key(KeyEvent.KEYCODE_ENTER);
				return host.spoken();
			}
		}
		throw new AssertionError("no item " + label);
	}

	private String clip() {
		return ClipboardUtil.getClipboardText(host.ime);
	}

	@Test
	public void swipesWalkTheSpokenListAndTheReadCopyAndPasteItemsAct() {
		startWithText(null);
		host.longPress(150, 350);
		host.spoken();
		List<String> walked = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			host.swipe(150, 250, 150, 350);
			walked.addAll(host.spoken());
		}
		// Three downward swipes from the freshly opened menu read these items in this order; the
		// upward swipe that follows steps back one item.
		assertEquals(Arrays.asList("全部删除", "常用短语", "复制全部"), walked);
		host.swipe(150, 350, 150, 250);
		assertEquals(Arrays.asList("常用短语"), host.spoken());
		host.swipe(250, 300, 100, 300); // left: back to the keyboard
		assertEquals(Arrays.asList("返回"), host.spoken());

		assertEquals(Arrays.asList("hello空格world,11个字符"), pick("播报当前内容"));
		assertEquals(Arrays.asList("已复制:hello"), pick("复制光标前内容"));
		assertEquals(Arrays.asList("已复制: world"), pick("复制光标后内容"));
		assertEquals(" world", clip());
		assertEquals(Arrays.asList(" world"), pick("播报剪切板内容"));
		host.longPress(150, 350);
		Paint paint = new Paint();
		paint.setTextSize(72); // the panel's rows at 160 dpi, below a one-row margin
		int lineHeight = (int) (paint.descent() - paint.ascent() + 10);
		// The target is the middle of the sixth row below an offset of 3: with, say, descent minus
		// ascent of 84, lineHeight is 94 and the tap lands at 3 + 470 + 47 = 520.
		int row4 = 3 + lineHeight * 5 + lineHeight / 2; // 粘贴, 全部删除, 常用短语, 剪切板, 复制全部
		host.tap(150, row4);
		host.idle(400);
		host.tap(150, row4); // a second tap on the chosen row acts
		// The list holds what the long press spoke, then the item the first tap landed on, then
		// the result of the second tap.
		assertEquals(Arrays.asList("k", "快捷操作列表", "复制全部", "已复制:hello world"), host.spoken());
		assertEquals("hello world", clip());
		assertEquals(Arrays.asList("已粘贴"), pick("粘贴：hello world"));
		// The clip goes in at the cursor, offset 5: hello, then hello world, then the space and
		// world.
		assertEquals("hellohello world world", host.text());
	}

	@Test
	public void anEmptyFieldsMenuReadsTheClipboard() {
		host = startOnLetterRing(null, "");
		ClipboardUtil.setText("abc", host.ime);
		assertEquals(Arrays.asList("abc"), pick("播报剪切板内容"));
	}

	@Test
	public void keysWalkTheListAndTheSelectionItemsCopyAppendAndCancel() {
		startWithText(null);
		host.field.setSelection(11);
		// With the cursor at the end, marking the start point and copying takes the last character
		// d; the append item adds to the clipboard instead of replacing it, which gives dd.
		assertEquals(Arrays.asList("已选择d"), pickByKeys("选择复制开始点"));
		assertEquals(Arrays.asList("已复制:d"), pickByKeys("复制"));
		pickByKeys("选择复制开始点");
		assertEquals(Arrays.asList("已追加复制:d"), pickByKeys("追加复制"));
		assertEquals("dd", clip());
		pickByKeys("选择复制开始点");
		assertEquals(Arrays.asList("已取消选择"), pickByKeys("取消选择"));
		assertEquals(Arrays.asList("已删除"), pickByKeys("全部删除"));
		assertEquals("", host.text());
	}

	@Test
	public void emoticonsSmsCodeAndVoiceInputStartFromTheMenu() {
		startWithText("com.tencent.mobileqq");
		assertTrue(pick("QQ表情符").get(0).startsWith("QQ表情选择界面"));
		// Two taps at one spot choose the emoticon under it, and its text goes in at the cursor,
		// right after hello.
		host.tap(40, 70);
		host.tap(40, 70);
		assertEquals(Arrays.asList("微笑", "已插入微笑表情"), host.spoken());
		assertEquals("hello/微笑 world", host.text());
		host.swipe(250, 300, 100, 300);

		// The menu item shows the stored code in its label, so the code and a current time are
		// written before the menu opens.
		Settings.System.putString(host.ime.getContentResolver(), "dm_verification_code", "42");
		Settings.System.putLong(host.ime.getContentResolver(), "dm_verification_time", System.currentTimeMillis());
		pick("粘贴短信验证码：42");
		// Polls up to 50 rounds of a 100 ms idle plus a 100 ms sleep, about 10 s in all, until 已插入
		// is spoken, because the typing runs off the main thread.
		for (int i = 0; i < 50 && !host.spoken().contains("已插入"); i++) {
			host.idle(100);
			try {
				Thread.sleep(100); // the code is typed on a thread, one character each 500 ms
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals("hello/微笑42 world", host.text());

		assertTrue(pick("语音输入").get(0).startsWith("语音输入界面")); // the voice view's first-use hint
	}

	@Test
	public void previousFieldAndBackSendTheirKeysToTheEditor() {
		startWithText(null);
		List<Integer> keys = new ArrayList<>();
		// The listener records each key code and always returns false, so the field still handles
		// every key it receives.
		host.field.setOnKeyListener((v, code, event) -> keys.add(code) && false);
		pick("返回上一输入框");
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_SOFT_LEFT), keys);
		assertEquals(Arrays.asList("返回"), pick("返回前一界面"));
		host.idle(200);
		assertTrue(host.activity.isFinishing());
	}
}
