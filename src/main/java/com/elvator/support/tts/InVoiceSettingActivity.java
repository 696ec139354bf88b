/*
 * Opens InVoiceSettingFragment on the default shared preferences as soon as the activity is
 * created.
 */
package com.elvator.support.tts;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class InVoiceSettingActivity extends CommonListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InVoicePreference preference = new InVoicePreference(this);
		enter(new InVoiceSettingFragment(this, preference));
	}
}
