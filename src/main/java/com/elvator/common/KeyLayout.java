package com.elvator.common;

/**
 * Letters of the nine ring keys of the phone-pad layout, indexed by key - '1'. Character 1 of
 * each entry is the one at the key's centre, the others lie around it in ring order.
 */
public class KeyLayout {
    public static final String[] LOWER_CASE_KEYS = {
            ",_.?", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

    public static final String[] UPPER_CASE_KEYS = {
            ",_.?", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };

    /** Spelling keys: key 1 also offers the syllable separator '\''. */
    public static final String[] SPELL_KEYS = {
            ",'_.?", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

    public static final String[] rows = LOWER_CASE_KEYS;

    public static final String[] DEFAULT = LOWER_CASE_KEYS;

    public static final String[] ALTERNATE = SPELL_KEYS;
}
