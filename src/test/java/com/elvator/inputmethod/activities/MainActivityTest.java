/*
 * Clicks through the MainActivity settings tree by row text and checks the values written to the
 * shared settings, the row subtitles and the spoken confirmations. Every getInt or getBoolean
 * default in these assertions differs from the expected value, so each check fails unless the
 * clicks wrote that key.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.session.InputSettings;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ScreenCase {

	/**
	 * Clicks the rows in order inside one activity, so each label must be on the screen the
	 * previous click left.
	 */
	private static Activity open(String... path) {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String row : path) {
			click(activity, row);
		}
		return activity;
	}

	@Test
	public void chineseMethodChosenInTheTreeReachesTheRunningKeyboard() {
		// The keyboard starts first, so InputSettings, read at the end, holds the running
		// keyboard's values: 双拼输入法 with 固定九宫格输入 gives inputMethod 2 and chineseInputMode 7.
		start(InputType.TYPE_CLASS_TEXT);
		Activity settings = open("键盘设置", "中文输入法", "双拼输入法", "固定九宫格输入");
		assertTrue(spoken(), spoken().endsWith("设置成功, 键盘设置界面]"));
		assertEquals("中文输入法\n双拼输入法,固定九宫格输入", row(settings, "中文输入法"));
		assertEquals(2, InputSettings.getInstance().inputMethod);
		assertEquals(7, InputSettings.getInstance().chineseInputMode);
	}

	@Test
	public void keyboardSettingsRowsWriteMethodsAndModes() {
		// 手写数字输入 is clicked twice: under 数字输入方式 it sets Inputmode to 1, and after 板方盲文输入法 it sets
		// BFChineseInputmode to 1.
		Activity settings = open("键盘设置", "数字输入方式", "手写数字输入", "中文输入法", "板方盲文输入法", "手写数字输入");
		assertEquals(1, Speaker.getInstance().getInt("Inputmode", 2));
		assertEquals("中文输入法\n板方盲文输入法,手写数字输入", row(settings, "中文输入法"));
		assertEquals(1, Speaker.getInstance().getInt("BFChineseInputmode", 2));
		click(settings, "中文输入法");
		click(settings, "现行盲文输入法");
		click(settings, "六点盲文输入");
		assertEquals(5, Speaker.getInstance().getInt("Inputmethod", 1));
		click(settings, "中文输入法");
		click(settings, "注音输入法");
		assertEquals(4, Speaker.getInstance().getInt("Inputmethod", 1));
		// Each row shows its name, a newline, then the current choice.
		assertEquals("[数字输入方式\n手写数字输入, 中文输入法\n注音输入法, 字母输入方式\n固定键盘输入, 标点输入方式\n固定键盘输入, 扩展键盘输入方式\n固定键盘输入]",
				ExampleHost.rows(settings).toString());
	}

	@Test
	public void promptSettingsToggleAndChoose() {
		Activity settings = open("提示设置", "拼音字母提示", "盲文点位提示", "汉字解释方式", "提示和解释", "英文字母播报方式", "大小写提示");
		assertEquals(1, Speaker.getInstance().getInt("letter_prompting", -1));
		assertEquals(false, Speaker.getInstance().getBoolean("MWPrompt", true));
		assertEquals(0, Speaker.getInstance().getInt("ExplanationChV1", 2));
		assertEquals(false, Speaker.getInstance().getBoolean("ExplainAlphaCaseSensitive", true));
		assertEquals("大小写提示\n关闭", row(settings, "大小写"));
		assertTrue(spoken(), spoken().contains("切换为字母提示, 已关闭, 汉字解释方式设置"));
		// Back returns from the letter submenu to the prompt list, where the explanation row shows
		// its new choice.
		settings.onBackPressed();
		assertEquals("汉字解释方式\n提示和解释", row(settings, "汉字解释方式"));
	}

	@Test
	public void voiceInputSettingsChooseLanguageAndPunctuation() {
		Activity settings = open("语音输入设置", "语音输入语言", "粤语", "语音输入标点");
		assertEquals(1, Speaker.getInstance().getInt("MscLanguage", 0));
		assertEquals(false, Speaker.getInstance().getBoolean("MscHasSymbol", true));
		assertEquals("[语音输入语言\n粤语, 语音输入标点\n无标点符号]", ExampleHost.rows(settings).toString());
		// Choosing 粤语 stores language 1, and a single click on the punctuation row switches it to
		// no punctuation.
		assertTrue(spoken(), spoken().endsWith("设置成功, 语音输入设置界面, 已切换为无标点符号]"));
	}

	@Test
	public void moreSettingsShowKeysAndChooseSelection() {
		Activity settings = open("更多设置", "按键显示设置", "删除键");
		assertEquals(true, Speaker.getInstance().getBoolean("DrawDelete", false));
		assertEquals("删除键\n显示", row(settings, "删除键"));
		settings.onBackPressed();
		click(settings, "候选词选择方式");
		click(settings, "汉字选择距离");
		click(settings, "中");
		// 中 under 汉字选择距离 stores 3, and the same path stores 1 for CandidateSelectMode.
		assertEquals(1, Speaker.getInstance().getInt("CandidateSelectMode", 2));
		assertEquals(3, Speaker.getInstance().getInt("CharacterSelectionDistance", 2));
		assertEquals("[自动打开输入法\n开启, 按键显示设置, 候选词选择方式\n滑动选择, 汉字选择距离\n中]", ExampleHost.rows(settings).toString());
	}
}
