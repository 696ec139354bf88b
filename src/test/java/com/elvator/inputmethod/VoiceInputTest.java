/*
 * Drives voice input through the key code AI_KEY names, giving the recognizer a sentence in
 * advance, and checks the typed text, the speech, and whether the overlay or the listening state
 * remains. The helpers find the overlay through the window manager's views, read the listening
 * state from the shared recognizer and tap the overlay at a chosen height.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.tv.R;
import com.iflytek.cloud.SpeechRecognizer;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Voice input from the AI key (141): the iFlytek stand-in hears what setSpokenText was given. */
public class VoiceInputTest extends ImeCase {

	private static final int AI_KEY = 141;

	/** The speech overlay's view, or null when it is not shown. */
	private View speechOverlay() {
		// Scans each view the window manager holds and returns the mscText view from the first one
		// that contains it.
		WindowManager wm = (WindowManager) host.ime.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.mscText) != null) {
				return view.findViewById(R.id.mscText);
			}
		}
		return null;
	}

	private static boolean listening() {
		SpeechRecognizer recognizer = InputController.getSharedRecognizer();
		return recognizer != null && recognizer.isListening();
	}

	/**
	 * Needs the overlay to be shown, since speechOverlay() returns null otherwise; it sends a down
	 * and an up at x 100 with one timestamp and recycles each event after dispatch.
	 */
	private void tapOverlay(float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
			speechOverlay().dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void whatIsSaidIsTypedAndSpoken() {
		start(InputType.TYPE_CLASS_TEXT);
		SpeechRecognizer.setSpokenText("你好，世界。");
		host.key(AI_KEY);
		host.idle(1000);
		assertEquals("你好，世界。", host.text());
		assertTrue(host.spoken().contains("你好，世界。"));
		assertNull(speechOverlay());
	}

	@Test
	public void lowerHalfRestartsPunctuationFollowsTheSettingAndSilenceIsTold() {
		start(InputType.TYPE_CLASS_TEXT);
		Speaker.getInstance().putBoolean("MscHasSymbol", false);
		SpeechRecognizer.setSpokenText("说错了。");
		// Only the key-down is sent, so the key stays held; the loop runs main-looper tasks one at
		// a time, at most 100, until the recognizer reports that it is listening.
		host.ime.onKeyDown(AI_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, AI_KEY));
		// The hint is spoken, then listening starts: the user taps the lower half while it listens.
		for (int i = 0; i < 100 && !listening(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		SpeechRecognizer.setSpokenText("第二句，好。");
		// Three quarters of the screen height lies in the lower half, for example 600 on an
		// 800-pixel screen; the tap restarts listening, so the second sentence replaces the first.
		tapOverlay(host.ime.getResources().getDisplayMetrics().heightPixels * 3 / 4f);
		host.idle(1000);
		host.ime.onKeyUp(AI_KEY, new KeyEvent(KeyEvent.ACTION_UP, AI_KEY));
		host.idle(500);
		// With MscHasSymbol false, the comma and the full stop of 第二句，好。 are dropped.
		assertEquals("第二句好", host.text());
		assertTrue(host.spoken().containsAll(Arrays.asList("重新开始", "第二句好")));

		host.key(AI_KEY);
		host.idle(1000);
		// The second press types nothing and speaks the no-speech message.
		assertEquals("第二句好", host.text());
		assertTrue(host.spoken().contains("您没有说话哦"));
	}

	@Test
	public void huaweiEngineStopsAtItsHiddenCredentialsAndTheKeyboardGoesOn() {
		start(InputType.TYPE_CLASS_TEXT);
		// Selecting the other engine by ordinal makes the next press stop at the
		// missing-credentials message, with no recognizing and no overlay; switching back by
		// ordinal lets the following press type again.
		VoiceEngineRegistry.setCurrentEngine(VoiceEngine.HUAWEI.ordinal());
		host.key(AI_KEY);
		host.idle(1000);
		assertTrue(host.spoken().contains("语音识别不可用，缺少识别服务的账号凭据"));
		assertFalse(InputController.getInstance().isRecognizing());
		assertNull(speechOverlay());

		VoiceEngineRegistry.setCurrentEngine(VoiceEngine.IFLY.ordinal());
		SpeechRecognizer.setSpokenText("好");
		host.key(AI_KEY);
		host.idle(1000);
		assertEquals("好", host.text());
	}
}
