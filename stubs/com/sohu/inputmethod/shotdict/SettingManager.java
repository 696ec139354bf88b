package com.sohu.inputmethod.shotdict;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the pinyin engine's Java helper of the same name: two flags kept in the app's
 * preferences file "engine_settings", both true until set otherwise.
 */
public class SettingManager {

    private static SettingManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SettingManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("engine_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new SettingManager(app);
        }
        return instance;
    }

    /** Whether the dictionary files must be copied from the assets again. */
    public boolean isNeedExtractDict() {
        return prefs.getBoolean("need_extract_dict", true);
    }

    public void setIsNeedExtractDict(boolean need) {
        prefs.edit().putBoolean("need_extract_dict", need).apply();
    }

    public boolean isFirstTimeToUseVoiceInput() {
        return prefs.getBoolean("first_time_voice_input", true);
    }

    public void setIsFirstTimeToUseVoiceInput(boolean first) {
        prefs.edit().putBoolean("first_time_voice_input", first).apply();
    }
}
