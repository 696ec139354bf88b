/*
 * A full-screen dialog that steps an integer setting up or down by scrolling and speaks each value
 * as a control tag, so the change is heard at once. The caller seeds the value with setValue,
 * shows the dialog, and reads getValue afterwards.
 */
package com.elvator.support.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.TextSwitcher;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.support.R;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.text.FontAwesomeText;

public class InVoiceSettingDialog extends FullScreenDialog {
	private TextSwitcher mText;

	/**
	 * The value starts at 0, not min, and onCreate displays whatever setValue stored before the
	 * dialog was shown.
	 */
	private int value = 0;
	private final int min;
	private final int max;
	private final String content;
	private final String prefix;

	public InVoiceSettingDialog(Context context, String prefix,
                                String content, int min, int max) {
		super(context);
		this.content = content;
		this.prefix = prefix;
		this.max = max;
		this.min = min;
	}

	private void promptValue() {
		mText.setText(String.valueOf(value));
		// For example, prefix "s" and value 5 speak "[s5]", and QUEUE_FLUSH drops speech still
		// queued so fast scrolling does not pile up.
		Speaker.getInstance().speak(TextToSpeech.QUEUE_FLUSH, "[" + prefix + value + "]");
	}

	public int getValue() {
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);

		mText = findViewById(R.id.title);
		mText.setFactory(this);
		mText.setText(String.valueOf(value));

		FontAwesomeText fontAwesomeText = findViewById(R.id.icon);
		fontAwesomeText.setIcon("fa-music");

		compatIceCream(R.id.RelativeLayout);
	}

	@Override
	public void onScrollDown(int y) {
		ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);

		// The value is clamped at max, but the sound, vibration and prompt still play at the
		// bound, so the user hears that it did not move.
		if (value < max) {
			value++;
		}

		CommonUtils.vibrate(getContext());
		promptValue();
	}

	@Override
	public void onScrollUp(int y) {
		ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);

		if (value > min) {
			value--;
		}

		CommonUtils.vibrate(getContext());
		promptValue();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		promptValue();
		return false;
	}

	@Override
	public String optCancelText() {
		return "左滑取消";
	}

	@Override
	public String optOkText() {
		return "右滑确认";
	}

	@Override
	public String optPromptText() {
		return this.content + ",当前为" + value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
