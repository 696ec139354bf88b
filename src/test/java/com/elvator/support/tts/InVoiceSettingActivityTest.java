package com.elvator.support.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.activities.ScreenCase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InVoiceSettingActivityTest extends ScreenCase {

	/**
	 * Opens the settings the way the app does, from a host activity, and returns the settings
	 * activity that this launched.
	 */
	private static Activity open() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		InVoiceHelper.enterInVoiceSetting(app);
		return started(app, InVoiceSettingActivity.class);
	}

	/** Opens the row's value dialog, presses the keys on it and confirms. */
	private static void step(Activity settings, String row, int... keys) {
		click(settings, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int key : keys) {
			dialog.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// Enter confirms whatever value the preceding keys reached.
		dialog.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void engineVoiceSpeedAndVolumeAreChosenAndHdVoicesAreUnavailable() {
		Activity settings = open();
		click(settings, "语音引擎");
		click(settings, "单语音");
		click(settings, "发音人");
		click(settings, "晓燕（高清女声）");
		// The companion is not installed here, so an HD voice only says what it needs.
		assertTrue(spoken(), spoken().matches(".*发音人选择界面, 晓燕（高清女声）,请安装最新版[^,]*后再试!]"));
		click(settings, "宇峰（男声）");
		// Two presses down set speed to the 6 read back below; one press up sets volume to 7.
		step(settings, "语速", KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		step(settings, "音量", KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("[语音引擎\n单语音, 发音人\n宇峰（男声）, 语速\n6, 音量\n7, 音调\n5, 数字读法\n0, 单词拼读\n0, 朗读风格\n1, 字间隔\n0]",
				ExampleHost.rows(settings).toString());
		// After m4, the bracketed values match the rows from speed onwards, in order: 6, 7, 5, 0,
		// 0, 1, 0.
		assertEquals("[m4][s6][v7][t5][n0][h0][f1][e0]", InVoiceHelper.getPrefix());
	}

	@Test
	public void anInstalledVoiceEngineCanBeChosen() {
		ResolveInfo engine = new ResolveInfo();
		engine.serviceInfo = new ServiceInfo();
		engine.serviceInfo.packageName = "org.example.tts";
		engine.serviceInfo.name = "org.example.tts.Engine";
		engine.serviceInfo.nonLocalizedLabel = "示例语音";
		engine.serviceInfo.applicationInfo = new ApplicationInfo();
		// The resolve info answers queries for the text-to-speech service intent, so the screen
		// can list this service among third-party engines.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
		Activity settings = open();
		click(settings, "语音引擎");
		click(settings, "第三方语音库");
		click(settings, "示例语音");
		// The row shows the engine choice followed by the selected service's package name.
		assertEquals("语音引擎\n第三方语音库,org.example.tts", row(settings, "语音引擎"));
	}
}
