package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.accessibility.AccessibilityManager;

import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.PhoneService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The shared speech and settings object. Speech goes to the companion screen reader's
 * ISpeakService while one is bound, otherwise to Android's TextToSpeech. Settings live in the
 * default SharedPreferences of the context given to init.
 */
public class Speaker {

    public interface PrefsListener {
        void onPrefsChanged();
    }

    /**
     * The speech-engine tags the texts carry: [n1], [p1000], [h1], [s5] (a lowercase letter and a
     * number), and pronunciation hints such as [=de1]. TextToSpeech would read them out.
     */
    private static final Pattern ENGINE_TAGS = Pattern.compile("\\[(?:[a-z]\\d+|=[a-z]+\\d?)\\]");

    private static Speaker instance;

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private TextToSpeech tts;
    private ISpeakService speakService;
    private PhoneService phoneService;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pendingDone = new HashMap<String, Runnable>();
    private int utteranceCount = 0;
    private final List<PrefsListener> prefsListeners = new ArrayList<PrefsListener>();
    private int width;
    private int height;
    private int densityDpi;

    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    notifyPrefsChanged();
                }
            };

    public static synchronized Speaker getInstance() {
        if (instance == null) {
            instance = new Speaker();
        }
        return instance;
    }

    /** Opens the settings store and the local speech engine; calling it again rebinds them. */
    public void init(Context ctx) {
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (tts != null && appContext != context) {
            tts.shutdown();
            tts = null;
        }
        context = appContext;
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(changeListener);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.CHINA);
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    runDone(utteranceId);
                }

                @Override
                public void onStop(String utteranceId, boolean interrupted) {
                    runDone(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    runDone(utteranceId);
                }
            });
        }
    }

    /** Reopens the store after something outside may have changed it, and tells the listeners. */
    public void refresh(Context ctx) {
        init(ctx);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyPrefsChanged();
            }
        });
    }

    /** Hands over the companion's speech service, or null when it went away. */
    public void setSpeakService(ISpeakService service, Context ctx, ServiceConnection connection) {
        speakService = service;
        phoneService = null;
        if (context == null) {
            init(ctx);
        }
    }

    /** The companion's sound-effect service while the companion is bound, otherwise null. */
    public PhoneService getPhoneService() {
        if (phoneService == null && speakService != null) {
            try {
                phoneService = PhoneService.Stub.asInterface(speakService.getPhoneService());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return phoneService;
    }

    public void addPrefsListener(PrefsListener listener) {
        if (!prefsListeners.contains(listener)) {
            prefsListeners.add(listener);
        }
    }

    private void notifyPrefsChanged() {
        for (PrefsListener listener : new ArrayList<PrefsListener>(prefsListeners)) {
            listener.onPrefsChanged();
        }
    }

    // ---- speech ----

    /**
     * Speaks text. queueMode is TextToSpeech.QUEUE_FLUSH (0, cut off what is being spoken) or
     * QUEUE_ADD (1, speak after it). onDone, when not null, runs on the main thread once the
     * utterance has ended.
     */
    private void speak(int queueMode, String text, final Runnable onDone) {
        if (text == null) {
            text = "";
        }
        if (speakService != null) {
            try {
                speakService.speak(text, queueMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The companion does not report the end of an utterance.
            if (onDone != null) {
                mainHandler.post(onDone);
            }
            return;
        }
        String plain = ENGINE_TAGS.matcher(text).replaceAll("");
        int result = TextToSpeech.ERROR;
        if (tts != null) {
            String utteranceId = "speaker" + (++utteranceCount);
            if (onDone != null) {
                synchronized (pendingDone) {
                    pendingDone.put(utteranceId, onDone);
                }
            }
            result = tts.speak(plain, queueMode, new Bundle(), utteranceId);
            if (result != TextToSpeech.SUCCESS) {
                synchronized (pendingDone) {
                    pendingDone.remove(utteranceId);
                }
            }
        }
        if (result != TextToSpeech.SUCCESS && onDone != null) {
            mainHandler.post(onDone);
        }
    }

    private void runDone(String utteranceId) {
        Runnable onDone;
        synchronized (pendingDone) {
            onDone = pendingDone.remove(utteranceId);
        }
        if (onDone != null) {
            mainHandler.post(onDone);
        }
    }

    public void speak(int queueMode, String text) {
        speak(queueMode, text, null);
    }

    public void speak(String text) {
        speak(TextToSpeech.QUEUE_FLUSH, text, null);
    }

    public void speak(String text, Runnable onDone) {
        speak(TextToSpeech.QUEUE_FLUSH, text, onDone);
    }

    public void speakQueued(String text) {
        speak(TextToSpeech.QUEUE_ADD, text, null);
    }

    public void speakNow(String text) {
        speak(text);
    }

    public void announce(String text) {
        speak(text);
    }

    public void say(String text) {
        speak(text);
    }

    public void stop() {
        synchronized (pendingDone) {
            pendingDone.clear();
        }
        if (speakService != null) {
            try {
                speakService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (tts != null) {
            tts.stop();
        }
    }

    // ---- settings: one store, several names ----

    public boolean getBoolean(String key, boolean defValue) {
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public boolean getBooleanSetting(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public boolean getFlag(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public boolean getFlagValue(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public boolean getFlagSetting(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public boolean getSwitch(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs == null ? defValue : prefs.getInt(key, defValue);
    }

    public int getIntValue(String key, int defValue) {
        return getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public String getText(String key, String defValue) {
        return getString(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    /** Each put is visible to the getters at once; commit() also writes the store to disk. */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setFlagSetting(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public boolean commit() {
        return editor.commit();
    }

    // ---- screen and accessibility ----

    public void setScreenSize(int w, int h) {
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public boolean isTouchExplorationEnabled() {
        if (context == null) {
            return false;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isTouchExplorationEnabled();
    }

    public boolean isTouchExploring() {
        return isTouchExplorationEnabled();
    }
}
