// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechRecognizer (cloud dictation),
// standing in for both the microphone and the cloud service. What the user says is handed in
// beforehand with setSpokenText (by the host example or a test). startListening then reports, on
// the main looper as the SDK does: onBeginOfSpeech, onEndOfSpeech, then one final result in the
// SDK's dictation JSON ({"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]},...]}, one ws entry per
// word). With nothing said it reports onBeginOfSpeech, then onError with 10118 (no speech).
// Punctuation follows the "asr_ptt" parameter: "0" leaves it out, like the service.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    private static String spokenText;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private boolean listening;

    private SpeechRecognizer() {
    }

    /**
     * Sets what the user says to the next session that starts listening; null or blank means the
     * user says nothing. Each session takes the text once.
     */
    public static synchronized void setSpokenText(String text) {
        spokenText = text;
    }

    private static synchronized String takeSpokenText() {
        String text = spokenText;
        spokenText = null;
        return text;
    }

    /** A new recognizer; its InitListener, if any, is told 0 (success) on the main looper. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** Sets one session parameter; "params" with a null value clears all of them. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Starts a session on what the user says (see setSpokenText); 0 = started. */
    public int startListening(final RecognizerListener listener) {
        mainHandler.removeCallbacksAndMessages(null);
        listening = true;
        String text = takeSpokenText();
        if (text != null && "0".equals(parameters.get("asr_ptt"))) {
            text = withoutPunctuation(text);
        }
        final String said = text;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        if (said == null || said.trim().isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listening = false;
                    listener.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH));
                }
            });
            return 0;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listening = false;
                listener.onEndOfSpeech();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new RecognizerResult(dictationJson(said)), true);
            }
        });
        return 0;
    }

    /** Stops recording; the result of what was said still follows. */
    public void stopListening() {
        listening = false;
    }

    /** Ends the session with no further callbacks. */
    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private static boolean isPunctuation(int codePoint) {
        switch (Character.getType(codePoint)) {
        case Character.CONNECTOR_PUNCTUATION:
        case Character.DASH_PUNCTUATION:
        case Character.START_PUNCTUATION:
        case Character.END_PUNCTUATION:
        case Character.INITIAL_QUOTE_PUNCTUATION:
        case Character.FINAL_QUOTE_PUNCTUATION:
        case Character.OTHER_PUNCTUATION:
            return true;
        default:
            return false;
        }
    }

    private static String withoutPunctuation(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!isPunctuation(codePoint)) {
                out.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return out.toString();
    }

    /**
     * Splits the text into the words the service reports: each Chinese character and each
     * punctuation mark alone, other runs (Latin words, numbers) whole, with the spaces before a
     * word kept on it, so the words joined give the text back.
     */
    private static List<String> splitWords(String text) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inRun = false;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (Character.isWhitespace(codePoint)) {
                if (inRun) {
                    words.add(word.toString());
                    word.setLength(0);
                    inRun = false;
                }
                word.appendCodePoint(codePoint);
            } else if (isPunctuation(codePoint)
                    || Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                if (inRun) {
                    words.add(word.toString());
                    word.setLength(0);
                    inRun = false;
                }
                word.appendCodePoint(codePoint);
                words.add(word.toString());
                word.setLength(0);
            } else {
                word.appendCodePoint(codePoint);
                inRun = true;
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }

    private static String dictationJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (String w : splitWords(text)) {
                JSONObject cw = new JSONObject();
                cw.put("w", w);
                JSONObject entry = new JSONObject();
                entry.put("cw", new JSONArray().put(cw));
                ws.put(entry);
            }
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", true);
            result.put("ws", ws);
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
