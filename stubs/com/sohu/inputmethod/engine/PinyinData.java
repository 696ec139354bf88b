package com.sohu.inputmethod.engine;

import org.robolectric.annotation.internal.DoNotInstrument;
import android.icu.util.CharsTrie;
import android.icu.util.VersionInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Part of the stand-in for the native pinyin engine behind IMEInterface (its native library
 * cannot be had; see ShadowIMEInterface): the system lexicon, built once when first
 * used. Readings of the CJK characters come from pinyin4j. How common a character or word is
 * comes from the Chinese/Japanese word list that ICU ships for line breaking
 * (brkitr/cjdict.dict inside the Android runtime's ICU data: one cost per entry, lower is more
 * common). System words keep only GB2312 characters, i.e. simplified Chinese; characters outside
 * GB2312 (traditional, rare) come last, and GB2312 characters that list does not hold come after
 * the ones it does, level 1 before level 2.
 */
@DoNotInstrument
final class PinyinData {

    /** Extra cost of a character read with other than its main reading. */
    static final int SECOND_READING = 40;

    static final String[] SYL;
    static final Map<String, Integer> SYL_ID = new HashMap<String, Integer>();
    /** Syllable ids of each character, main reading first; null when it has none. */
    static final int[][] READINGS = new int[0x10000][];
    static final int[] CHAR_COST = new int[0x10000];
    /** GB2312 level of each character: 1, 2, or 0 when it is not in GB2312. */
    static final byte[] GB_LEVEL = new byte[0x10000];
    /** Per syllable: its characters, cheapest first, and their costs for that reading. */
    static final char[][] CHARS;
    static final int[][] CHAR_COSTS;
    /** System words, cheapest first, and their costs. */
    static final String[] WORDS;
    static final int[] WORD_COST;
    /** Per syllable: indexes into WORDS of the words whose first character has that reading. */
    static final int[][] WORDS_BY_SYL;
    /** Per syllable: its keys on a phone keypad, e.g. "64" for "ni". */
    static final String[] T9;

    private static final String T9_KEYS = "22233344455566677778889999";

    static {
        Charset gb = Charset.forName("GB2312");
        for (int hi = 0xB0; hi <= 0xF7; hi++) {
            for (int lo = 0xA1; lo <= 0xFE; lo++) {
                String s = new String(new byte[]{(byte) hi, (byte) lo}, gb);
                if (s.length() == 1 && s.charAt(0) != '\uFFFD') {
                    GB_LEVEL[s.charAt(0)] = (byte) (hi <= 0xD7 ? 1 : 2);
                }
            }
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        String[][] raw = new String[0x10000][];
        TreeSet<String> all = new TreeSet<String>();
        for (char c = 0x3400; c <= 0x9FFF; c++) {
            String[] r;
            try {
                r = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                r = null;
            }
            if (r == null) {
                continue;
            }
            List<String> keep = new ArrayList<String>();
            for (String s : r) {
                s = normalize(s);
                if (s != null && !keep.contains(s)) {
                    keep.add(s);
                }
            }
            if (!keep.isEmpty()) {
                raw[c] = keep.toArray(new String[0]);
                all.addAll(keep);
            }
        }
        SYL = all.toArray(new String[0]);
        T9 = new String[SYL.length];
        for (int i = 0; i < SYL.length; i++) {
            SYL_ID.put(SYL[i], i);
            StringBuilder t = new StringBuilder();
            for (int k = 0; k < SYL[i].length(); k++) {
                t.append(T9_KEYS.charAt(SYL[i].charAt(k) - 'a'));
            }
            T9[i] = t.toString();
        }
        for (int c = 0; c < 0x10000; c++) {
            if (raw[c] != null) {
                READINGS[c] = new int[raw[c].length];
                for (int k = 0; k < raw[c].length; k++) {
                    READINGS[c][k] = SYL_ID.get(raw[c][k]);
                }
            }
        }

        // the break dictionary: single characters give character costs, longer entries words
        int[] single = new int[0x10000];
        Arrays.fill(single, -1);
        List<String> words = new ArrayList<String>();
        List<Integer> costs = new ArrayList<Integer>();
        CharsTrie trie = loadBreakDictionary();
        if (trie != null) {
            for (CharsTrie.Entry e : trie) {
                String w = e.chars.toString();
                if (w.length() == 1) {
                    single[w.charAt(0)] = e.value;
                } else if (isSimplifiedWord(w)) {
                    words.add(w);
                    costs.add(e.value);
                }
            }
        }
        for (int c = 0; c < 0x10000; c++) {
            CHAR_COST[c] = GB_LEVEL[c] == 0 ? 250 : single[c] >= 0 ? single[c] : GB_LEVEL[c] == 1 ? 180 : 220;
        }

        List<List<long[]>> bySyl = new ArrayList<List<long[]>>();
        for (int i = 0; i < SYL.length; i++) {
            bySyl.add(new ArrayList<long[]>());
        }
        for (int c = 0; c < 0x10000; c++) {
            if (READINGS[c] != null) {
                for (int k = 0; k < READINGS[c].length; k++) {
                    bySyl.get(READINGS[c][k]).add(new long[]{c, CHAR_COST[c] + (k == 0 ? 0 : SECOND_READING)});
                }
            }
        }
        CHARS = new char[SYL.length][];
        CHAR_COSTS = new int[SYL.length][];
        for (int i = 0; i < SYL.length; i++) {
            List<long[]> l = bySyl.get(i);
            l.sort((a, b) -> a[1] != b[1] ? Long.compare(a[1], b[1]) : Long.compare(a[0], b[0]));
            CHARS[i] = new char[l.size()];
            CHAR_COSTS[i] = new int[l.size()];
            for (int k = 0; k < l.size(); k++) {
                CHARS[i][k] = (char) l.get(k)[0];
                CHAR_COSTS[i][k] = (int) l.get(k)[1];
            }
        }

        Integer[] order = new Integer[words.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> costs.get(a).compareTo(costs.get(b)));
        WORDS = new String[order.length];
        WORD_COST = new int[order.length];
        int[] count = new int[SYL.length];
        for (int i = 0; i < order.length; i++) {
            WORDS[i] = words.get(order[i]);
            WORD_COST[i] = costs.get(order[i]);
            for (int s : distinct(READINGS[WORDS[i].charAt(0)])) {
                count[s]++;
            }
        }
        WORDS_BY_SYL = new int[SYL.length][];
        for (int s = 0; s < SYL.length; s++) {
            WORDS_BY_SYL[s] = new int[count[s]];
            count[s] = 0;
        }
        for (int i = 0; i < WORDS.length; i++) {
            for (int s : distinct(READINGS[WORDS[i].charAt(0)])) {
                WORDS_BY_SYL[s][count[s]++] = i;
            }
        }
    }

    private PinyinData() {
    }

    /** A pinyin4j reading as a syllable of this lexicon, or null (bare consonants, e^). */
    static String normalize(String s) {
        if (s == null || !s.matches("[a-z]*[aeiouv][a-z]*")) {
            return null;
        }
        if (s.equals("lue") || s.equals("nue")) {
            return s.charAt(0) + "ve";
        }
        return s;
    }

    static int id(String syllable) {
        Integer i = SYL_ID.get(normalize(syllable));
        return i == null ? -1 : i;
    }

    private static boolean isSimplifiedWord(String w) {
        for (int i = 0; i < w.length(); i++) {
            char c = w.charAt(i);
            if (GB_LEVEL[c] == 0 || READINGS[c] == null) {
                return false;
            }
        }
        return true;
    }

    private static int[] distinct(int[] a) {
        return Arrays.stream(a).distinct().toArray();
    }

    /** Syllables that start with the letters given. */
    static BitSet withPrefix(String prefix) {
        BitSet b = new BitSet();
        for (int i = 0; i < SYL.length; i++) {
            if (SYL[i].startsWith(prefix)) {
                b.set(i);
            }
        }
        return b;
    }

    /** Syllables whose keypad keys equal the digits given, or start with them when prefix is set. */
    static BitSet withKeys(String digits, boolean prefix) {
        BitSet b = new BitSet();
        for (int i = 0; i < SYL.length; i++) {
            if (prefix ? T9[i].startsWith(digits) : T9[i].equals(digits)) {
                b.set(i);
            }
        }
        return b;
    }

    static boolean isPrefixOfSyllable(String s) {
        for (String y : SYL) {
            if (y.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /** The main reading of each character, joined by "'"; null when one has none. */
    static String pinyinOf(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int[] r = READINGS[text.charAt(i)];
            if (r == null) {
                return null;
            }
            b.append(i > 0 ? "'" : "").append(SYL[r[0]]);
        }
        return b.toString();
    }

    /**
     * ICU's break dictionary: after the ICU data header, eight int32 indexes (0 the trie's offset,
     * 3 the total size, 4 the trie type: 1 = a UChar trie), then the trie.
     */
    private static CharsTrie loadBreakDictionary() {
        String name = "android/icu/impl/data/icudt" + VersionInfo.ICU_VERSION.getMajor() + "b/brkitr/cjdict.dict";
        ClassLoader loader = PinyinData.class.getClassLoader();
        try (InputStream in = loader != null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            ByteBuffer b = ByteBuffer.wrap(out.toByteArray());
            b.order(b.get(8) != 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            int header = b.getShort(0) & 0xffff;
            int offset = b.getInt(header);
            int total = b.getInt(header + 12);
            if ((b.getInt(header + 16) & 7) != 1) {
                return null;
            }
            char[] chars = new char[(total - offset) / 2];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = b.getChar(header + offset + 2 * i);
            }
            return new CharsTrie(new String(chars), 0);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
