package com.elvator.inputmethod.session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation result, whose JSON holds the recognised words as
 * {"ws":[{"cw":[{"w":"..."}, ...]}, ...]}: one "ws" entry per word, each with its alternatives in
 * "cw", best first.
 */
public class ResultParser {

    /**
     * Joins the first alternative of every word. Returns "" for null, empty or malformed JSON, so
     * the caller can append the result as it is.
     */
    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        if (json == null || json.length() == 0) {
            return "";
        }
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.optJSONObject(i);
                JSONArray choices = word != null ? word.optJSONArray("cw") : null;
                if (choices == null || choices.length() == 0) {
                    continue;
                }
                JSONObject best = choices.optJSONObject(0);
                if (best != null) {
                    text.append(best.optString("w", ""));
                }
            }
        } catch (JSONException e) {
            return "";
        }
        return text.toString();
    }
}
