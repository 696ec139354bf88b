/*
 * Reads and writes voice settings under configurable key names, backed by a SharedPreferences
 * instance or, when that is null, by the Speaker singleton's own storage. Every getter and putter
 * makes that same null check, so callers never pick the store themselves. Key names are public
 * mutable fields, and the key setters rename them; reads made afterwards, including
 * InVoiceHelper.reloadPrefix, use the new names. The selected engine is kept as an enum ordinal.
 */
package com.elvator.support.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvator.common.Speaker;

public class InVoicePreference {
	
	public String PRE_PACKAGE = "tts_engine_package";
	
	public String PRE_ROLE = "role";
	public String PRE_SEED = "speed";
	public String PRE_VOLUME = "volume";
	public String PRE_PITCH = "pitch";
	public String PRE_NUMBER = "number";
	public String PRE_WORD = "word";
	public String PRE_STYLE= "style";
	public String PRE_EFFECT = "effect";
	
	public String PRE_CN_ROLE = "cn_role";
	public String PRE_CN_SEED = "cn_speed";
	public String PRE_CN_VOLUME = "cn_volume";
	public String PRE_CN_PITCH = "cn_pitch";
	public String PRE_CN_NUMBER = "cn_number";
	public String PRE_CN_WORD = "cn_word";
	public String PRE_CN_STYLE= "cn_style";
	public String PRE_CN_EFFECT = "cn_effect";
	
	public String PRE_EN_ROLE = "en_role";
	public String PRE_EN_SEED = "en_speed";
	public String PRE_EN_VOLUME = "en_volume";
	public String PRE_EN_PITCH = "en_pitch";
	public String PRE_EN_NUMBER = "en_number";
	public String PRE_EN_WORD = "en_word";
	public String PRE_EN_STYLE= "en_style";
	public String PRE_EN_EFFECT = "en_effect";

	/**
	 * This key holds the InVoiceEngine ordinal that getInVoiceEngine reads back.
	 */
	public String PRE_INVOICE_ORDINAL = "InVoice_Ordinal";

	/**
	 * This is null only when null is passed to a SharedPreferences constructor, because the
	 * Context constructors use the default preferences.
	 */
	public final SharedPreferences sp;
	
	/**
	 * This flag controls whether the Off engine is offered in the engine list; the shorter
	 * constructors set it to true.
	 */
	private final boolean offEnable;
	
	public InVoicePreference(Context context) {
		this(context, true);
	}
	
	public InVoicePreference(Context context, boolean offEnable) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		this.offEnable = offEnable;
	}
	
	public InVoicePreference(SharedPreferences sharedPreferences) {
		this(sharedPreferences, true);
	}
	
	public InVoicePreference(SharedPreferences sharedPreferences, boolean offEnable) {
		sp = sharedPreferences;
		this.offEnable = offEnable;
	}

	public InVoiceEngine getInVoiceEngine() {
		// With nothing saved this reads 0, giving the first enum constant. A stored ordinal beyond
		// the enum's size throws ArrayIndexOutOfBoundsException, and reordering the enum changes
		// which engine a saved value means.
		return InVoiceEngine.values()[getInt(PRE_INVOICE_ORDINAL, 0)];
	}

	public int getInt(String key, int defaultValue) {
		if (sp != null) {
			return sp.getInt(key, defaultValue);
		} else {
			return Speaker.getInstance().getInt(key, defaultValue);
		}
	}

	public String getString(String key, String defaultValue) {
		if (sp != null) {
			return sp.getString(key, defaultValue);
		} else {
			return Speaker.getInstance().getString(key, defaultValue);
		}
	}

	public String getThirdTtsName() {
		return getString(PRE_PACKAGE, null);
	}

	public boolean isOffEnable() {
		return offEnable;
	}
	
	public void putInt(String key, int value) {
		if (sp != null) {
			// commit writes synchronously, so the value is persisted before the call returns.
			sp.edit().putInt(key, value).commit();
		} else {
			Speaker.getInstance().putInt(key, value);
		}
	}

	public void putString(String key, String value) {
		if (sp != null) {
			sp.edit().putString(key, value).commit();
		} else {
			Speaker.getInstance().putString(key, value);
		}
	}
	
	/**
	 * At least eight keys are needed, in the order role, speed, volume, pitch, number, word,
	 * style, effect. Fewer throw ArrayIndexOutOfBoundsException and extras are ignored; the two
	 * other key setters follow the same order.
	 */
	public void setDoubleCNVoiceKeys(String ... keys) {
		PRE_CN_ROLE = keys[0];
		PRE_CN_SEED = keys[1];
		PRE_CN_VOLUME = keys[2];
		PRE_CN_PITCH = keys[3];
		PRE_CN_NUMBER = keys[4];
		PRE_CN_WORD = keys[5];
		PRE_CN_STYLE = keys[6];
		PRE_CN_EFFECT = keys[7];
	}
	
	public void setDoubleENVoiceKeys(String ... keys) {
		PRE_EN_ROLE = keys[0];
		PRE_EN_SEED = keys[1];
		PRE_EN_VOLUME = keys[2];
		PRE_EN_PITCH = keys[3];
		PRE_EN_NUMBER = keys[4];
		PRE_EN_WORD = keys[5];
		PRE_EN_STYLE = keys[6];
		PRE_EN_EFFECT = keys[7];
	}
	
	public void setInVoiceEngine(InVoiceEngine inVoiceEngine) {
		setInVoiceEngine(inVoiceEngine, null);
	}

	/**
	 * Both values go into one editor commit, and a null name keeps whatever engine name was stored
	 * before.
	 */
	public void setInVoiceEngine(InVoiceEngine inVoiceEngine, String thirdTtsName) {
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(PRE_INVOICE_ORDINAL, inVoiceEngine.ordinal());
			if (thirdTtsName != null) {
				editor.putString(PRE_PACKAGE, thirdTtsName);
			}
			editor.commit();
		} else {
			Speaker.getInstance().putInt(PRE_INVOICE_ORDINAL, inVoiceEngine.ordinal());
			if (thirdTtsName != null) {
				Speaker.getInstance().putString(PRE_PACKAGE, thirdTtsName);
			}
		}
	}

	public void setPRE_INVOICE_ORDINAL(String PRE_INVOICE_ORDINAL) {
		this.PRE_INVOICE_ORDINAL = PRE_INVOICE_ORDINAL;
	}

	public void setPRE_PACKAGE(String PRE_PACKAGE) {
		this.PRE_PACKAGE = PRE_PACKAGE;
	}


	public void setSingleVoiceKeys(String... keys) {
		PRE_ROLE = keys[0];
		PRE_SEED = keys[1];
		PRE_VOLUME = keys[2];
		PRE_PITCH = keys[3];
		PRE_NUMBER = keys[4];
		PRE_WORD = keys[5];
		PRE_STYLE = keys[6];
		PRE_EFFECT = keys[7];
	}
}
