package com.elvator.inputmethod;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elvator.common.Speaker;

/**
 * The voice-input engine chosen in the settings, stored by ordinal in the default preferences
 * (the store Speaker writes). iFlytek until another is chosen.
 */
public class VoiceEngineRegistry {
	private static final String KEY_ENGINE = "VoiceInputEngine";

	public static VoiceEngine getCurrentEngine(Context context) {
		int ordinal = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(KEY_ENGINE, VoiceEngine.IFLY.ordinal());
		VoiceEngine[] engines = VoiceEngine.values();
		if (ordinal < 0 || ordinal >= engines.length) {
			return VoiceEngine.IFLY;
		}
		return engines[ordinal];
	}

	public static void setCurrentEngine(int ordinal) {
		Speaker.getInstance().putInt(KEY_ENGINE, ordinal);
	}
}
