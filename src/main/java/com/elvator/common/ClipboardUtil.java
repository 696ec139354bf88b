/*
 * Each helper is a static call, and the lazily built tone generator is the only state kept between
 * calls. playEffect is synchronized, so concurrent callers build and share a single generator.
 * getClipboardText, setClipboard, copy and appendClipboard only forward to getText, setText and
 * appendText, and appendText is itself a read through getText followed by a write through setText.
 */
package com.elvator.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.io.File;

/**
 * The system clipboard, short sound effects and small file and package helpers.
 */
public class ClipboardUtil {

    /** The short sounds of the keyboard. */
    public enum EffectType {
        EFFECT_TYPE_LINE_SWITCH,
        EFFECT_TYPE_ERROR,
        EFFECT_TYPE_TB_VIEW_CLICKED,
        EFFECT_TYPE_REACH_HEADER_OR_END
    }

    private static ToneGenerator toneGenerator;

    /** Plays the effect as a short system tone. */
    public static synchronized void playEffect(EffectType type) {
        if (toneGenerator == null) {
            try {
                // Volume 60 is on the 0 to 100 scale of the system stream. When construction
                // throws, nothing is cached, so the next call tries again.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
            } catch (RuntimeException e) {
                // No audio output is available.
                return;
            }
        }
        // Each effect maps to its own system tone and a duration in milliseconds, from 40 for a
        // line switch up to 150 for an error.
        switch (type) {
            case EFFECT_TYPE_LINE_SWITCH:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 40);
                break;
            case EFFECT_TYPE_ERROR:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 150);
                break;
            case EFFECT_TYPE_TB_VIEW_CLICKED:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 60);
                break;
            case EFFECT_TYPE_REACH_HEADER_OR_END:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 120);
                break;
        }
    }

    // ---- clipboard ----

    /** The clipboard's text, or "" when it holds none. */
    public static String getText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing service or an empty clipboard both yield "", so callers never receive null.
        if (cm == null || !cm.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns a URI or intent item into text; only the first item is read.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static String getClipboardText(Context context) {
        return getText(context);
    }

    public static void setText(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void setClipboard(String text, Context context) {
        setText(text, context);
    }

    public static void copy(String text, Context context) {
        setText(text, context);
    }

    /** Adds text after what the clipboard already holds. */
    public static void appendText(String text, Context context) {
        // With "ab" on the clipboard, appending "c" leaves "abc"; with nothing on it the result is
        // just "c", since getText returns "".
        setText(getText(context) + text, context);
    }

    public static void appendClipboard(String text, Context context) {
        appendText(text, context);
    }

    // ---- files and packages ----

    public static boolean deleteFile(String path) {
        // A null path gives false instead of throwing, as does a file that is missing or cannot be
        // deleted.
        return path != null && new File(path).delete();
    }

    /** The installed version code of packageName, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flag 0 requests no extra package details; only the integer versionCode is read.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
