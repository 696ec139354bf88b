/*
 * Builds speech control prefixes from stored settings, keeps them in static fields for other code
 * to read, and opens the standalone settings screen. Until reloadPrefix runs, each prefix is the
 * empty string it starts as, so it must be called after settings change. One prefix serves single
 * voice mode, and one each serves the Chinese and English sides of double voice mode.
 */
package com.elvator.support.tts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elvator.support.Fusion;

public class InVoiceHelper {

	/**
	 * This is mutable static state shared across the process; reloadPrefix overwrites all three
	 * fields together.
	 */
	public static String Prefix = "";
	public static String CNPrefix = "";
	public static String ENPrefix = "";

	public static void enterInVoiceSetting(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(context, InVoiceSettingActivity.class);
		// The explicit intent is resolved first, so a host that has not declared
		// InVoiceSettingActivity in its manifest gets a spoken hint instead of an
		// ActivityNotFoundException.
		if (packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			context.startActivity(intent);
		} else {
			Fusion.syncTTS("请在Manifest中声明独立语音设置界面的activity!");
		}
	}

	public static String getCNPrefix() {
		return CNPrefix;
	}

	public static String getENPrefix() {
		return ENPrefix;
	}

	public static String getPrefix() {
		return Prefix;
	}

	/**
	 * 合成语音参数
	 */
	public static void reloadPrefix(InVoicePreference preference) {
		// 每项为 [标记+数值] 形式的语音控制参数
		String PREFIX_ROLE = "[m" + preference.getInt(preference.PRE_ROLE, 3) + "]";
		// Keys are read from the preference's current key fields, so any renaming through
		// setSingleVoiceKeys or the double voice setters must happen before this runs.
		String PREFIX_SPEED = "[s" + preference.getInt(preference.PRE_SEED, 4) + "]";
		String PREFIX_VOLUME = "[v" + preference.getInt(preference.PRE_VOLUME, 8) + "]";
		String PREFIX_PITCH = "[t" + preference.getInt(preference.PRE_PITCH, 5) + "]";
		String PREFIX_NUMBER = "[n" + preference.getInt(preference.PRE_NUMBER, 0) + "]";
		String PREFIX_WORD_SPLICE= "[h" + preference.getInt(preference.PRE_WORD, 0) + "]";
		String PREFIX_STYLE_CONSTELLATION= "[f" + preference.getInt(preference.PRE_STYLE, 1) + "]";
		String PREFIX_WORD_INTERVAL= "[e" + preference.getInt(preference.PRE_EFFECT, 0) + "]";

		// With nothing stored, the defaults give "[m3][s4][v8][t5][n0][h0][f1][e0]"; the segment
		// order is fixed by this concatenation.
		Prefix = PREFIX_ROLE +
				PREFIX_SPEED +
				PREFIX_VOLUME +
				PREFIX_PITCH +
				PREFIX_NUMBER +

				PREFIX_WORD_SPLICE +
				PREFIX_STYLE_CONSTELLATION +
				PREFIX_WORD_INTERVAL;

		//**************双语发音设置****************

		// 中文发音设置
		String PREFIX_CN_ROLE = "[m" + preference.getInt(
				preference.PRE_CN_ROLE, 3) + "]";
		String PREFIX_CN_SPEED = "[s" + preference.getInt(
				preference.PRE_CN_SEED, 4) + "]";
		String PREFIX_CN_VOLUME = "[v" + preference.getInt(
				preference.PRE_CN_VOLUME, 8) + "]";
		String PREFIX_CN_PITCH = "[t" + preference.getInt(
				preference.PRE_CN_PITCH, 5) + "]";
		String PREFIX_CN_NUMBER = "[n" + preference.getInt(
				preference.PRE_CN_NUMBER, 0) + "]";
		String PREFIX_CN_WORD_SPLICE= "[h" + preference.getInt(preference.PRE_CN_WORD, 0) + "]";
		String PREFIX_CN_STYLE_CONSTELLATION= "[f" + preference.getInt(preference.PRE_CN_STYLE, 1) + "]";
		String PREFIX_CN_WORD_INTERVAL= "[e" + preference.getInt(preference.PRE_CN_EFFECT, 0) + "]";

		// This uses the same defaults and order as the single voice prefix but reads the cn_ keys,
		// so the Chinese side can differ from single voice mode.
		CNPrefix = PREFIX_CN_ROLE +
				PREFIX_CN_SPEED +
				PREFIX_CN_VOLUME +
				PREFIX_CN_PITCH +
				PREFIX_CN_NUMBER +

				PREFIX_CN_WORD_SPLICE +
				PREFIX_CN_STYLE_CONSTELLATION +
				PREFIX_CN_WORD_INTERVAL;

		// 英文发音设置
		String PREFIX_EN_ROLE = "[m" + preference.getInt(
				preference.PRE_EN_ROLE, 3) + "]";
		String PREFIX_EN_SPEED = "[s" + preference.getInt(
				preference.PRE_EN_SEED, 4) + "]";
		String PREFIX_EN_VOLUME = "[v" + preference.getInt(
				preference.PRE_EN_VOLUME, 8) + "]";
		String PREFIX_EN_PITCH = "[t" + preference.getInt(
				preference.PRE_EN_PITCH, 5) + "]";
		String PREFIX_EN_NUMBER = "[n" + preference.getInt(
				preference.PRE_EN_NUMBER, 0) + "]";
		String PREFIX_EN_WORD_SPLICE= "[h" + preference.getInt(preference.PRE_EN_WORD, 0) + "]";
		String PREFIX_EN_STYLE_CONSTELLATION= "[f" + preference.getInt(preference.PRE_EN_STYLE, 1) + "]";
		String PREFIX_EN_WORD_INTERVAL= "[e" + preference.getInt(preference.PRE_EN_EFFECT, 0) + "]";

		// The English side is built the same way from the en_ keys; with nothing stored it equals
		// the other two prefixes.
		ENPrefix = PREFIX_EN_ROLE +
				PREFIX_EN_SPEED +
				PREFIX_EN_VOLUME +
				PREFIX_EN_PITCH +
				PREFIX_EN_NUMBER +

				PREFIX_EN_WORD_SPLICE +
				PREFIX_EN_STYLE_CONSTELLATION +
				PREFIX_EN_WORD_INTERVAL;

	}
}
