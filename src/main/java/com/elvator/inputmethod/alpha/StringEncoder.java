package com.elvator.inputmethod.alpha;

/**
 * Turns zhuyin (bopomofo) key input into the pinyin letters the engine takes, and names single
 * zhuyin keys for speech.
 */
public class StringEncoder {

    private static final String INITIALS = "\u3105\u3106\u3107\u3108\u3109\u310a\u310b\u310c\u310d\u310e\u310f"
            + "\u3110\u3111\u3112\u3113\u3114\u3115\u3116\u3117\u3118\u3119";
    private static final String[] INITIAL_PINYIN = {
            "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h",
            "j", "q", "x", "zh", "ch", "sh", "r", "z", "c", "s" };
    /** Index in INITIALS of the first initial that is spoken with "i" when it stands alone (zh). */
    private static final int FIRST_BARE_I_INITIAL = 14;
    /** Index in INITIALS of j; j, q and x write the medial u-umlaut as "u". */
    private static final int FIRST_JQX_INITIAL = 11;

    /** i, u and u-umlaut. */
    private static final String MEDIALS = "\u3127\u3128\u3129";

    private static final String FINALS = "\u311a\u311b\u311c\u311d\u311e\u311f\u3120\u3121\u3122\u3123\u3124\u3125\u3126";
    private static final String[] FINAL_PINYIN = {
            "a", "o", "e", "e", "ai", "ei", "ao", "ou", "an", "en", "ang", "eng", "er" };

    /** The four tone marks and the neutral-tone dot; each ends a syllable. */
    private static final String TONES = "\u02c9\u02ca\u02c7\u02cb\u02d9";

    /**
     * Pinyin for a whole zhuyin input. A syllable ends at a tone mark, at an apostrophe, or where
     * the next symbol cannot continue it (an initial, a medial after a medial or final, a final
     * after a final). Syllables are joined with the separator "'", so "ㄋㄧˇㄏㄠˇ" gives "ni'hao".
     * Other characters are passed through.
     */
    public static String encode(String zhuyin) {
        StringBuilder out = new StringBuilder();
        int initial = -1, medial = -1, fin = -1;
        for (int k = 0; k < zhuyin.length(); k++) {
            char c = zhuyin.charAt(k);
            int i = INITIALS.indexOf(c);
            int m = MEDIALS.indexOf(c);
            int f = FINALS.indexOf(c);
            if (i >= 0) {
                appendSyllable(out, initial, medial, fin);
                initial = i;
                medial = -1;
                fin = -1;
            } else if (m >= 0) {
                if (medial >= 0 || fin >= 0) {
                    appendSyllable(out, initial, medial, fin);
                    initial = -1;
                    fin = -1;
                }
                medial = m;
            } else if (f >= 0) {
                if (fin >= 0) {
                    appendSyllable(out, initial, medial, fin);
                    initial = -1;
                    medial = -1;
                }
                fin = f;
            } else {
                appendSyllable(out, initial, medial, fin);
                initial = medial = fin = -1;
                if (TONES.indexOf(c) < 0 && c != '\'') {
                    out.append(c);
                }
            }
        }
        appendSyllable(out, initial, medial, fin);
        return out.toString();
    }

    /**
     * The spoken name of one zhuyin key, as the zhuyin keyboard labels it (ㄅ is "玻", ˇ is
     * "上声"); any other character is returned as it is.
     */
    public static String spokenName(char zhuyin) {
        char[][] rows = {SpecialKeyboardMode.ZHUYIN_ROW_1, SpecialKeyboardMode.ZHUYIN_ROW_2,
                SpecialKeyboardMode.ZHUYIN_ROW_3, SpecialKeyboardMode.ZHUYIN_ROW_4};
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] == zhuyin) {
                    return SpecialKeyboardMode.ZHUYIN_KEY_NAMES[r][c];
                }
            }
        }
        return String.valueOf(zhuyin);
    }

    private static void appendSyllable(StringBuilder out, int initial, int medial, int fin) {
        if (initial < 0 && medial < 0 && fin < 0) {
            return;
        }
        if (out.length() > 0 && out.charAt(out.length() - 1) != '\'') {
            out.append('\'');
        }
        out.append(toPinyin(initial, medial, fin));
    }

    /** Standard spelling of one syllable, with y/w for syllables that have no initial. */
    private static String toPinyin(int initial, int medial, int fin) {
        String ini = initial >= 0 ? INITIAL_PINYIN[initial] : "";
        String f = fin >= 0 ? FINAL_PINYIN[fin] : "";
        if (medial < 0) {
            if (fin < 0) {
                return initial >= FIRST_BARE_I_INITIAL ? ini + "i" : ini;
            }
            return ini + f;
        }
        String body;
        if (medial == 0) {
            if (f.length() == 0) {
                body = "i";
            } else if (f.equals("ou")) {
                body = "iu";
            } else if (f.equals("en")) {
                body = "in";
            } else if (f.equals("eng")) {
                body = "ing";
            } else {
                body = "i" + f;
            }
            if (ini.length() > 0) {
                return ini + body;
            }
            if (body.equals("i") || body.equals("in") || body.equals("ing")) {
                return "y" + body;
            }
            return body.equals("iu") ? "you" : "y" + body.substring(1);
        }
        if (medial == 1) {
            if (f.length() == 0) {
                body = "u";
            } else if (f.equals("ei")) {
                body = "ui";
            } else if (f.equals("en")) {
                body = "un";
            } else if (f.equals("eng")) {
                body = ini.length() > 0 ? "ong" : "ueng";
            } else {
                body = "u" + f;
            }
            if (ini.length() > 0) {
                return ini + body;
            }
            if (body.equals("u")) {
                return "wu";
            } else if (body.equals("ui")) {
                return "wei";
            } else if (body.equals("un")) {
                return "wen";
            }
            return "w" + body.substring(1);
        }
        if (f.length() == 0) {
            body = "v";
        } else if (f.equals("en")) {
            body = "vn";
        } else if (f.equals("eng")) {
            body = "iong";
        } else {
            body = "v" + f;
        }
        if (ini.length() == 0) {
            return body.equals("iong") ? "yong" : "yu" + body.substring(1);
        }
        if (initial >= FIRST_JQX_INITIAL && initial < FIRST_JQX_INITIAL + 3) {
            return ini + body.replace('v', 'u');
        }
        return ini + body;
    }
}
