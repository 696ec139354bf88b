package com.elvator.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.elvator.common.Speaker;

import java.util.Collection;

/** Small helpers shared by the screens: network type, emptiness checks, speech and toasts. */
public class Fusion {

    /**
     * The type of the active connection (ConnectivityManager.TYPE_MOBILE is 0, Wi-Fi and the
     * others above 0), or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Speaks the text after what is being spoken. */
    public static void syncTTS(String text) {
        Speaker.getInstance().speakQueued(text);
    }

    /** Speaks the text at once, cutting off what is being spoken. */
    public static void syncForceTTS(String text) {
        Speaker.getInstance().speakNow(text);
    }

    /** Shows the text as a toast and speaks it. */
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        Speaker.getInstance().speak(text);
    }
}
