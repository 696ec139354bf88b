package com.sohu.inputmethod.engine;

import org.robolectric.annotation.internal.DoNotInstrument;
import android.icu.text.Transliterator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the native pinyin engine behind IMEInterface (its native library
 * cannot be had): one engine, plain Java, that ShadowIMEInterface hands the reached
 * natives to. It splits the keys typed into syllables (full pinyin with ' separators, phone-keypad
 * digits, or double pinyin in one of three layouts), lists candidates in pages of 32 (a composed
 * sentence, whole-input words, words for the first syllables, single characters), keeps composing
 * what a partial choice leaves, offers follow-up words after a full choice, and learns what is
 * chosen into a user dictionary file. Words come from PinyinData (system), the user dictionary
 * and the cell dictionaries that buildCellDict merges from .scel files.
 */
@DoNotInstrument
final class PinyinEngine {

    // status bits and values as IMEInterface declares them
    static final int COMPOSING_TEXT = 1;
    static final int CANDIDATE_WORD = 2;
    static final int CANDIDATE_CODE = 4;
    static final int COMMITTED_TEXT = 8;
    static final int PAGE_CHANGED = 18;
    static final int LAST_PAGE = 32;
    static final int FIRST_PAGE = 64;
    static final int KEYBOARD_PHONE = 1;
    static final int KEYBOARD_SP_QWERTY = 4;
    static final int KEYBOARD_SP_PHONE = 5;
    static final int DICT_SYS = 1;
    static final int DICT_USER = 5;
    static final int DICT_CELL = 7;
    static final int DICT_SENTENCE = 9;

    static final int PAGE = 32;
    static final int MAX_CANDIDATES = 1024;
    static final int MAX_INPUT = 64;
    static final int MAX_LEARNED = 8;
    static final int CELL_COST = 100;
    static final String USER_FILE = "user_words.txt";
    static final String CELL_FILE = "cell_words.txt";

    /** Double pinyin layouts: the finals on each key; a, e, i, u stand for themselves. */
    private static final String[] SCHEMES = {
            // 0 Ziranma
            "q=iu w=ia,ua r=uan,van t=ue,ve y=ing,uai o=uo,o p=un,vn s=ong,iong d=iang,uang f=en g=eng"
                    + " h=ang j=an k=ao l=ai z=ei x=ie c=iao v=ui,v b=ou n=in m=ian",
            // 1 Xiaohe
            "q=iu w=ei r=uan,van t=ue,ve y=un,vn o=uo,o p=ie s=ong,iong d=ai f=en g=eng h=ang j=an"
                    + " k=ing,uai l=iang,uang z=ou x=ia,ua c=ao v=ui,v b=in n=iao m=ian",
            // Microsoft (every other number, the default 6 among them): o starts a syllable
            // without initial, ' is the ; key (ing)
            "q=iu w=ia,ua r=uan,er t=ue,ve y=uai,v o=uo,o p=un,vn s=ong,iong d=iang,uang f=en g=eng"
                    + " h=ang j=an k=ao l=ai z=ei x=ie c=iao v=ui,v b=ou n=in m=ian '=ing"
    };
    private static final String[] PHONE_LETTERS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    private static final String CONSONANTS = "bpmfdtnlgkhjqxrzcsyw";

    /** What one position of the input may stand for: syllables, or nothing for a literal. */
    static final class Pos {
        final String raw;
        final BitSet syl;
        final boolean partial;

        Pos(String raw, BitSet syl, boolean partial) {
            this.raw = raw;
            this.syl = syl;
            this.partial = partial;
        }

        boolean literal() {
            return syl.isEmpty();
        }
    }

    /** A candidate: its text, how many positions it covers and the syllable it read at each. */
    static final class Cand {
        final String text;
        final int span;
        final int[] syl;
        final int cost;
        final int type;

        Cand(String text, int span, int[] syl, int cost, int type) {
            this.text = text;
            this.span = span;
            this.syl = syl;
            this.cost = cost;
            this.type = type;
        }

        boolean learnable() {
            for (int s : syl) {
                if (s < 0) {
                    return false;
                }
            }
            return syl.length == text.length();
        }
    }

    /** A word list with readings: the user's learned words, or the merged cell dictionaries. */
    static final class Lexicon {
        static final class Entry {
            final String text;
            final int[] syl;
            int count;

            Entry(String text, int[] syl, int count) {
                this.text = text;
                this.syl = syl;
                this.count = count;
            }
        }

        final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
        final Map<Integer, List<Entry>> bySyl = new HashMap<Integer, List<Entry>>();

        Entry add(String text, int[] syl, int count) {
            String key = text + "\t" + spell(syl);
            Entry e = entries.get(key);
            if (e == null) {
                e = new Entry(text, syl, 0);
                entries.put(key, e);
                List<Entry> l = bySyl.get(syl[0]);
                if (l == null) {
                    bySyl.put(syl[0], l = new ArrayList<Entry>());
                }
                l.add(e);
            }
            e.count += count;
            return e;
        }

        void clear() {
            entries.clear();
            bySyl.clear();
        }

        /** Lines of "pinyin TAB word TAB count", pinyin syllables joined by '. */
        void load(File f) {
            if (!f.isFile()) {
                return;
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    String[] p = line.split("\t");
                    int[] syl = p.length >= 2 ? parse(p[0]) : null;
                    if (syl != null && syl.length == p[1].length()) {
                        add(p[1], syl, p.length > 2 ? Integer.parseInt(p[2].trim()) : 0);
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        void save(File f) throws IOException {
            File dir = f.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            File tmp = new File(f.getPath() + ".tmp");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                for (Entry e : entries.values()) {
                    w.write(spell(e.syl) + "\t" + e.text + "\t" + e.count + "\n");
                }
            }
            if (!tmp.renameTo(f)) {
                throw new IOException("cannot replace " + f);
            }
        }
    }

    // settings
    private int keyboard = IMEInterface.IME_KEYBOARD_QWERTY;
    private int scheme = 6;
    private int fuzzy;
    private boolean prediction = true;
    private boolean traditional;
    private boolean rareWords = true;
    private boolean hardStroke;
    private Transliterator toTraditional;

    // dictionaries
    private String userDir;
    private String cellDir;
    private final Lexicon user = new Lexicon();
    private final Lexicon cell = new Lexicon();
    private boolean userDirty;

    // input and its state
    private final StringBuilder input = new StringBuilder();
    private final List<Pos> pos = new ArrayList<Pos>();
    private boolean built = true;
    private int consumed;
    private final List<Cand> parts = new ArrayList<Cand>();
    /** The text chosen when the input was used up (or an association chosen), else null. */
    private String done;
    private int[] doneSyl;
    private final List<Cand> cands = new ArrayList<Cand>();
    private int page;
    private boolean pastEnd;

    // ---------------------------------------------------------------- dictionaries

    int open(String userDir, String cellDir) {
        this.userDir = userDir;
        this.cellDir = cellDir;
        user.clear();
        cell.clear();
        userDirty = false;
        loadDictionaries();
        return 0;
    }

    void init() {
        user.clear();
        cell.clear();
        loadDictionaries();
    }

    private void loadDictionaries() {
        if (userDir != null) {
            user.load(new File(userDir, USER_FILE));
        }
        if (cellDir != null) {
            cell.load(new File(cellDir, CELL_FILE));
        }
    }

    void release(boolean abandon) {
        if (!abandon) {
            saveUserDict();
        }
        user.clear();
        cell.clear();
        userDirty = false;
        reset();
    }

    synchronized void saveUserDict() {
        if (!userDirty || userDir == null) {
            return;
        }
        try {
            user.save(new File(userDir, USER_FILE));
            userDirty = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Adds a word under its pinyin (syllables joined by '); -1 when they do not fit together. */
    int learnWord(String code, String phrase) {
        int[] syl = code == null ? null : parse(code);
        if (syl == null || phrase == null || syl.length != phrase.length()) {
            return -1;
        }
        user.add(phrase, syl, 1);
        userDirty = true;
        return 0;
    }

    static String textPinyin(String text) {
        return text == null || text.isEmpty() ? null : PinyinData.pinyinOf(text);
    }

    /**
     * Merges the words of the .scel files named by the paths (bytes of the path, maybe ending in
     * 0) into the cell dictionary file in outDir; returns the number of words, -1 when no file
     * could be read or the result not written.
     */
    static int buildCellDict(byte[][] paths, int n, String outDir) {
        Lexicon merged = new Lexicon();
        int read = 0;
        for (int i = 0; i < n && i < paths.length; i++) {
            int len = paths[i].length;
            while (len > 0 && paths[i][len - 1] == 0) {
                len--;
            }
            List<String[]> words = ScelReader.read(new File(new String(paths[i], 0, len, StandardCharsets.UTF_8)));
            if (words == null) {
                continue;
            }
            read++;
            for (String[] w : words) {
                int[] syl = parse(w[0]);
                if (syl != null && syl.length == w[1].length()) {
                    merged.add(w[1], syl, 0);
                }
            }
        }
        if (read == 0) {
            return -1;
        }
        try {
            merged.save(new File(outDir, CELL_FILE));
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return merged.entries.size();
    }

    // ---------------------------------------------------------------- settings

    int setMode(int mode) {
        keyboard = (mode >> 16) & 0xff;
        reset();
        return 0;
    }

    void setScheme(int value) {
        scheme = value;
        built = false;
    }

    int setHardStroke(boolean enable) {
        hardStroke = enable;
        return 0;
    }

    int setParameter(int type, int value) {
        switch (type) {
            case IMEInterface.IME_PARAM_FUZZY:
                fuzzy = value;
                break;
            case IMEInterface.IME_PARAM_PREDICTION:
                prediction = value != 0;
                break;
            case IMEInterface.IME_PARAM_ENABLE_CHT:
                traditional = value != 0;
                break;
            case IMEInterface.IME_PARAM_RARE_WORDS_SHOW:
                rareWords = value != 0;
                break;
            default:
                return 0;
        }
        built = false;
        return 0;
    }

    // ---------------------------------------------------------------- keys

    void reset() {
        input.setLength(0);
        pos.clear();
        parts.clear();
        cands.clear();
        consumed = page = 0;
        pastEnd = false;
        done = null;
        doneSyl = null;
        built = true;
    }

    int handleKey(int key, int extra) {
        switch (key) {
            case -221:
                ensureBuilt();
                return cands.isEmpty() && input.length() == 0 ? 0 : COMPOSING_TEXT | CANDIDATE_WORD;
            case -222:
                ensureBuilt();
                if ((page + 1) * PAGE < cands.size()) {
                    page++;
                    pastEnd = false;
                    return PAGE_CHANGED | ((page + 1) * PAGE >= cands.size() ? LAST_PAGE : 0);
                }
                pastEnd = true;
                return 0;
            case -223:
                ensureBuilt();
                pastEnd = false;
                if (page > 0) {
                    page--;
                    return PAGE_CHANGED | (page == 0 ? FIRST_PAGE : 0);
                }
                return 0;
            case -254:
                ensureBuilt();
                return input.length() > 0 || done != null ? COMPOSING_TEXT : 0;
            case -255:
                ensureBuilt();
                return choose(extra & 0xffff);
            default:
                if (key < 0 || key > 0xffff) {
                    return 0;
                }
                if (done != null) {
                    reset();
                }
                if (input.length() >= MAX_INPUT) {
                    return 0;
                }
                input.append((char) key);
                built = false;
                return COMPOSING_TEXT | CANDIDATE_WORD;
        }
    }

    private void ensureBuilt() {
        if (built) {
            return;
        }
        built = true;
        if (done != null) {
            return;
        }
        segment();
        parts.clear();
        consumed = 0;
        build(0);
    }

    private int choose(int index) {
        if (index >= cands.size()) {
            return 0;
        }
        Cand c = cands.get(index);
        if (done != null) {
            // a follow-up word: the word it came from is learned, and it is followed up in turn
            if (doneSyl != null && c.learnable()) {
                learn(done + c.text, concat(doneSyl, c.syl));
            }
            done = c.text;
            doneSyl = c.learnable() ? c.syl : null;
            associate();
            return COMMITTED_TEXT | (cands.isEmpty() ? 0 : CANDIDATE_WORD);
        }
        parts.add(c);
        consumed += c.span;
        if (consumed < pos.size()) {
            build(consumed);
            return COMPOSING_TEXT | CANDIDATE_WORD;
        }
        StringBuilder text = new StringBuilder();
        int[] syl = new int[0];
        boolean whole = true;
        for (Cand p : parts) {
            text.append(p.text);
            if (p.learnable()) {
                learn(p.text, p.syl);
                syl = concat(syl, p.syl);
            } else {
                whole = false;
            }
        }
        if (whole && parts.size() > 1) {
            learn(text.toString(), syl);
        }
        done = text.toString();
        doneSyl = whole ? syl : null;
        associate();
        return COMMITTED_TEXT | (cands.isEmpty() ? 0 : CANDIDATE_WORD);
    }

    private void learn(String text, int[] syl) {
        if (text.length() <= MAX_LEARNED) {
            user.add(text, syl, 1);
            userDirty = true;
        }
    }

    // ---------------------------------------------------------------- output

    /** kind 2: the words of the current page; kind 4: the spellings of the next syllable. */
    int candidates(char[] buf, int maxLen, int maxCount, int kind) {
        ensureBuilt();
        List<String> out = new ArrayList<String>();
        if (kind == CANDIDATE_WORD) {
            if (!pastEnd) {
                for (int i = page * PAGE; i < cands.size() && i < (page + 1) * PAGE; i++) {
                    out.add(show(cands.get(i).text));
                }
            }
        } else if (kind == CANDIDATE_CODE && done == null && consumed < pos.size()) {
            Pos p = pos.get(consumed);
            for (int s = p.syl.nextSetBit(0); s >= 0; s = p.syl.nextSetBit(s + 1)) {
                String code = spelling(p, s);
                if (!out.contains(code)) {
                    out.add(code);
                }
            }
            if (p.literal()) {
                out.add(p.raw);
            }
        }
        int at = 0;
        int count = 0;
        for (String t : out) {
            if (count >= maxCount) {
                break;
            }
            if (maxLen > 1 && t.length() > maxLen - 1) {
                t = t.substring(0, maxLen - 1);
            }
            if (at + t.length() + 1 > buf.length) {
                break;
            }
            t.getChars(0, t.length(), buf, at);
            at += t.length();
            buf[at++] = 0;
            count++;
        }
        return count;
    }

    int composingText(char[] buf, int len) {
        ensureBuilt();
        String s = composing();
        int n = Math.min(s.length(), Math.min(len, buf.length));
        s.getChars(0, n, buf, 0);
        return n;
    }

    int unCommittedLength() {
        ensureBuilt();
        return done != null ? 0 : remaining().length();
    }

    int candidateInfo(int index, int type) {
        ensureBuilt();
        if (type == 1 && index >= 0 && index < cands.size()) {
            return cands.get(index).type;
        }
        return 0;
    }

    private String composing() {
        if (done != null) {
            return show(done);
        }
        StringBuilder b = new StringBuilder();
        for (Cand p : parts) {
            b.append(p.text);
        }
        return show(b.toString()) + remaining();
    }

    /** The part not chosen yet as the keys read: "ni'hao", on the keypad by the first candidate. */
    private String remaining() {
        StringBuilder b = new StringBuilder();
        Cand first = cands.isEmpty() ? null : cands.get(0);
        for (int j = consumed; j < pos.size(); j++) {
            Pos p = pos.get(j);
            if (b.length() > 0) {
                b.append('\'');
            }
            boolean typedLetters = keyboard != KEYBOARD_PHONE && !isDouble();
            int s = first != null && j - consumed < first.span && first.span == first.syl.length ? first.syl[j - consumed] : -1;
            if (s < 0 && !p.literal()) {
                s = p.syl.nextSetBit(0);
            }
            b.append(typedLetters || p.literal() || s < 0 ? p.raw : spelling(p, s));
        }
        return b.toString();
    }

    private String spelling(Pos p, int s) {
        String y = PinyinData.SYL[s];
        if (!p.partial) {
            return y;
        }
        if (!isDouble()) {
            return y.substring(0, Math.min(y.length(), p.raw.length()));
        }
        String ini = initial(y);
        return ini.isEmpty() ? p.raw : ini;
    }

    private boolean isDouble() {
        return keyboard == KEYBOARD_SP_QWERTY || keyboard == KEYBOARD_SP_PHONE;
    }

    private String show(String text) {
        if (!traditional) {
            return text;
        }
        if (toTraditional == null) {
            toTraditional = Transliterator.getInstance("Hans-Hant");
        }
        return toTraditional.transliterate(text);
    }

    // ---------------------------------------------------------------- segmentation

    private void segment() {
        pos.clear();
        String in = input.toString();
        if (isDouble()) {
            segmentDouble(in, keyboard == KEYBOARD_SP_PHONE);
            return;
        }
        boolean phone = keyboard == KEYBOARD_PHONE;
        int start = 0;
        for (int i = 0; i <= in.length(); i++) {
            char c = i < in.length() ? in.charAt(i) : '\'';
            boolean key = phone ? c >= '2' && c <= '9' : c >= 'a' && c <= 'z';
            if (key) {
                continue;
            }
            if (i > start) {
                segmentRun(in.substring(start, i), phone);
            }
            if (c != '\'') {
                pos.add(new Pos(String.valueOf(c), new BitSet(), false));
            }
            start = i + 1;
        }
    }

    /**
     * Splits a run of letters (or keypad digits) into syllables: fewest unfinished syllables, then
     * fewest syllables, then fewest syllables after the first that start with a vowel ("fan'gan").
     */
    private void segmentRun(String run, boolean phone) {
        int n = run.length();
        long[] best = new long[n + 1];
        int[] from = new int[n + 1];
        int[] kind = new int[n + 1];
        java.util.Arrays.fill(best, Long.MAX_VALUE);
        best[0] = 0;
        for (int i = 1; i <= n; i++) {
            for (int j = Math.max(0, i - 6); j < i; j++) {
                if (best[j] == Long.MAX_VALUE) {
                    continue;
                }
                String sub = run.substring(j, i);
                long add;
                int k;
                if (phone ? !PinyinData.withKeys(sub, false).isEmpty() : PinyinData.id(sub) >= 0) {
                    add = 10 + (!phone && j > 0 && "aeo".indexOf(sub.charAt(0)) >= 0 ? 1 : 0);
                    k = 0;
                } else if (phone ? !PinyinData.withKeys(sub, true).isEmpty() : PinyinData.isPrefixOfSyllable(sub)) {
                    add = 1010;
                    k = 1;
                } else if (i - j == 1) {
                    add = 1000000;
                    k = 2;
                } else {
                    continue;
                }
                if (best[j] + add < best[i]) {
                    best[i] = best[j] + add;
                    from[i] = j;
                    kind[i] = k;
                }
            }
        }
        List<Pos> out = new ArrayList<Pos>();
        for (int i = n; i > 0; i = from[i]) {
            String sub = run.substring(from[i], i);
            BitSet set;
            if (kind[i] == 2) {
                set = new BitSet();
            } else if (phone) {
                set = PinyinData.withKeys(sub, kind[i] == 1);
            } else if (kind[i] == 0) {
                set = new BitSet();
                set.set(PinyinData.id(sub));
            } else {
                set = PinyinData.withPrefix(sub);
            }
            out.add(0, new Pos(sub, fuzz(set), kind[i] == 1));
        }
        pos.addAll(out);
    }

    /** Double pinyin: two keys a syllable, initial key then final key; a last lone key is an initial. */
    private void segmentDouble(String in, boolean phone) {
        String table = SCHEMES[scheme == 0 || scheme == 1 ? scheme : 2];
        boolean semicolon = table.contains("'=");
        int i = 0;
        while (i < in.length()) {
            char c = in.charAt(i);
            if (c == '\'') {
                i++;
                continue;
            }
            if (!isKey(c, phone)) {
                pos.add(new Pos(String.valueOf(c), new BitSet(), false));
                i++;
                continue;
            }
            char d = i + 1 < in.length() ? in.charAt(i + 1) : 0;
            if (d != 0 && (isKey(d, phone) || (!phone && semicolon && d == '\''))) {
                BitSet set = new BitSet();
                for (char a : letters(c, phone)) {
                    for (char b : letters(d, phone)) {
                        int s = PinyinData.id(decode(table, a, b));
                        if (s >= 0) {
                            set.set(s);
                        }
                    }
                }
                pos.add(new Pos(in.substring(i, i + 2), fuzz(set), false));
                i += 2;
            } else {
                BitSet set = new BitSet();
                for (char a : letters(c, phone)) {
                    set.or(initialSet(table, a));
                }
                pos.add(new Pos(String.valueOf(c), fuzz(set), true));
                i++;
            }
        }
    }

    private static boolean isKey(char c, boolean phone) {
        return phone ? c >= '2' && c <= '9' : c >= 'a' && c <= 'z';
    }

    private static char[] letters(char c, boolean phone) {
        return phone ? PHONE_LETTERS[c - '0'].toCharArray() : new char[]{c};
    }

    private static String[] finals(String table, char key) {
        int at = table.indexOf(key + "=");
        if (at >= 0 && (at == 0 || table.charAt(at - 1) == ' ')) {
            int end = table.indexOf(' ', at);
            return table.substring(at + 2, end < 0 ? table.length() : end).split(",");
        }
        return "aeiu".indexOf(key) >= 0 ? new String[]{String.valueOf(key)} : new String[0];
    }

    /** The syllable of a key pair, or "" when the pair spells none. */
    private static String decode(String table, char a, char b) {
        boolean microsoft = table.contains("'=");
        if (!microsoft && "aeo".indexOf(a) >= 0) {
            if (a == b || PinyinData.id("" + a + b) >= 0) {
                return a == b ? String.valueOf(a) : "" + a + b;
            }
            for (String f : finals(table, b)) {
                if (f.charAt(0) == a) {
                    return f;
                }
            }
            return "";
        }
        String ini = microsoft && a == 'o' ? "" : initialOfKey(a);
        if (ini == null) {
            return "";
        }
        for (String f : finals(table, b)) {
            String s = ini + f;
            if ("jqxy".contains(ini) && !ini.isEmpty() && f.startsWith("v")) {
                s = ini + "u" + f.substring(1);
            }
            if (PinyinData.id(s) >= 0) {
                return s;
            }
        }
        return "";
    }

    private static String initialOfKey(char a) {
        if (a == 'v' || a == 'i' || a == 'u') {
            return a == 'v' ? "zh" : a == 'i' ? "ch" : "sh";
        }
        return CONSONANTS.indexOf(a) >= 0 ? String.valueOf(a) : null;
    }

    /** The syllables a lone initial key may begin. */
    private static BitSet initialSet(String table, char a) {
        boolean microsoft = table.contains("'=");
        BitSet b = new BitSet();
        for (int s = 0; s < PinyinData.SYL.length; s++) {
            String ini = initial(PinyinData.SYL[s]);
            if (microsoft && a == 'o' ? ini.isEmpty()
                    : !microsoft && "aeo".indexOf(a) >= 0 ? ini.isEmpty() && PinyinData.SYL[s].charAt(0) == a
                    : ini.equals(initialOfKey(a))) {
                b.set(s);
            }
        }
        return b;
    }

    static String initial(String syl) {
        if (syl.length() > 1 && syl.charAt(1) == 'h' && "zcs".indexOf(syl.charAt(0)) >= 0) {
            return syl.substring(0, 2);
        }
        return CONSONANTS.indexOf(syl.charAt(0)) >= 0 ? syl.substring(0, 1) : "";
    }

    /**
     * Fuzzy pinyin, bit i of the setting: 0 z=zh, 1 c=ch, 2 s=sh, 3 n=l, 4 f=h, 5 r=l, 6 an=ang,
     * 7 en=eng, 8 in=ing, 9 ian=iang, 10 uan=uang.
     */
    private BitSet fuzz(BitSet set) {
        if (fuzzy == 0 || set.isEmpty()) {
            return set;
        }
        String[][] initials = {{"z", "zh"}, {"c", "ch"}, {"s", "sh"}, {"n", "l"}, {"f", "h"}, {"r", "l"}};
        String[][] finals = {{"an", "ang"}, {"en", "eng"}, {"in", "ing"}, {"ian", "iang"}, {"uan", "uang"}};
        BitSet out = (BitSet) set.clone();
        for (int s = set.nextSetBit(0); s >= 0; s = set.nextSetBit(s + 1)) {
            String y = PinyinData.SYL[s];
            String ini = initial(y);
            String fin = y.substring(ini.length());
            Set<String> inis = new HashSet<String>();
            Set<String> fins = new HashSet<String>();
            inis.add(ini);
            fins.add(fin);
            for (int k = 0; k < initials.length; k++) {
                if ((fuzzy & (1 << k)) != 0) {
                    if (ini.equals(initials[k][0])) {
                        inis.add(initials[k][1]);
                    } else if (ini.equals(initials[k][1])) {
                        inis.add(initials[k][0]);
                    }
                }
            }
            for (int k = 0; k < finals.length; k++) {
                if ((fuzzy & (1 << (6 + k))) != 0) {
                    if (fin.equals(finals[k][0])) {
                        fins.add(finals[k][1]);
                    } else if (fin.equals(finals[k][1])) {
                        fins.add(finals[k][0]);
                    }
                }
            }
            for (String a : inis) {
                for (String b : fins) {
                    int id = PinyinData.id(a + b);
                    if (id >= 0) {
                        out.set(id);
                    }
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- candidates

    /** The candidate list for the positions from "from" on, page 0. */
    private void build(int from) {
        cands.clear();
        page = 0;
        pastEnd = false;
        int n = pos.size();
        if (from >= n) {
            return;
        }
        List<Cand> words = wordsAt(from, n);
        Set<String> seen = new HashSet<String>();
        if (n - from >= 2) {
            add(sentence(from, words), seen);
        }
        words.sort(Comparator.comparingInt((Cand c) -> -c.span).thenComparingInt(c -> c.cost));
        for (Cand c : words) {
            add(c, seen);
        }
        if (pos.get(from).literal()) {
            add(new Cand(pos.get(from).raw, 1, new int[]{-1}, 0, 0), seen);
        } else {
            for (Cand c : charsAt(from)) {
                add(c, seen);
            }
        }
    }

    private void add(Cand c, Set<String> seen) {
        if (c != null && cands.size() < MAX_CANDIDATES && seen.add(c.text)) {
            cands.add(c);
        }
    }

    /** The cheapest way through all positions from "from" on, word by word. */
    private Cand sentence(int from, List<Cand> wordsAtFrom) {
        int n = pos.size();
        long[] best = new long[n + 1];
        Cand[] step = new Cand[n + 1];
        best[n] = 0;
        for (int j = n - 1; j >= from; j--) {
            best[j] = Long.MAX_VALUE;
            Pos p = pos.get(j);
            List<Cand> options = new ArrayList<Cand>(j == from ? wordsAtFrom : wordsAt(j, n));
            List<Cand> chars = p.literal() ? new ArrayList<Cand>() : charsAt(j);
            if (!chars.isEmpty()) {
                options.add(chars.get(0));
            } else {
                options.add(new Cand(p.raw, 1, new int[]{-1}, 0, 0));
            }
            for (Cand c : options) {
                if (best[j + c.span] != Long.MAX_VALUE && c.cost + best[j + c.span] < best[j]) {
                    best[j] = c.cost + best[j + c.span];
                    step[j] = c;
                }
            }
        }
        if (step[from] != null && step[from].span == n - from) {
            return step[from];
        }
        StringBuilder text = new StringBuilder();
        int[] syl = new int[0];
        for (int j = from; j < n; j += step[j].span) {
            text.append(step[j].text);
            syl = concat(syl, step[j].syl);
        }
        return new Cand(text.toString(), n - from, syl, (int) Math.min(best[from], Integer.MAX_VALUE), DICT_SENTENCE);
    }

    /** Words of two or more characters that start at position j and end by position end. */
    private List<Cand> wordsAt(int j, int end) {
        Map<String, Cand> found = new HashMap<String, Cand>();
        BitSet first = pos.get(j).syl;
        for (int s = first.nextSetBit(0); s >= 0; s = first.nextSetBit(s + 1)) {
            for (int w : PinyinData.WORDS_BY_SYL[s]) {
                String t = PinyinData.WORDS[w];
                if (j + t.length() > end) {
                    continue;
                }
                int[] syl = new int[t.length()];
                int penalty = readAt(t, j, syl);
                if (penalty >= 0) {
                    keep(found, new Cand(t, t.length(), syl, PinyinData.WORD_COST[w] + penalty, DICT_SYS));
                }
            }
            lexiconAt(cell, s, j, end, found, DICT_CELL);
            lexiconAt(user, s, j, end, found, DICT_USER);
        }
        return new ArrayList<Cand>(found.values());
    }

    private void lexiconAt(Lexicon lex, int s, int j, int end, Map<String, Cand> found, int type) {
        List<Lexicon.Entry> l = lex.bySyl.get(s);
        if (l == null) {
            return;
        }
        outer:
        for (Lexicon.Entry e : l) {
            if (e.syl.length < 2 || j + e.syl.length > end) {
                continue;
            }
            for (int k = 1; k < e.syl.length; k++) {
                if (!pos.get(j + k).syl.get(e.syl[k])) {
                    continue outer;
                }
            }
            keep(found, new Cand(e.text, e.syl.length, e.syl, type == DICT_USER ? userCost(e.count) : CELL_COST, type));
        }
    }

    private static void keep(Map<String, Cand> found, Cand c) {
        Cand old = found.get(c.text);
        if (old == null || c.cost < old.cost) {
            found.put(c.text, c);
        }
    }

    /** Reads text from position j on; fills syl and returns the cost of unusual readings, or -1. */
    private int readAt(String text, int j, int[] syl) {
        int penalty = 0;
        for (int k = 0; k < text.length(); k++) {
            int[] r = PinyinData.READINGS[text.charAt(k)];
            BitSet want = pos.get(j + k).syl;
            int hit = -1;
            for (int m = 0; r != null && m < r.length && hit < 0; m++) {
                if (want.get(r[m])) {
                    hit = m;
                }
            }
            if (hit < 0) {
                return -1;
            }
            syl[k] = r[hit];
            penalty += hit == 0 ? 0 : PinyinData.SECOND_READING;
        }
        return penalty;
    }

    /** Single characters for position j, cheapest first (rare ones only when they are shown). */
    private List<Cand> charsAt(int j) {
        BitSet set = pos.get(j).syl;
        Map<Character, Cand> found = new HashMap<Character, Cand>();
        for (int s = set.nextSetBit(0); s >= 0; s = set.nextSetBit(s + 1)) {
            char[] chars = PinyinData.CHARS[s];
            for (int k = 0; k < chars.length; k++) {
                if (!rareWords && PinyinData.GB_LEVEL[chars[k]] == 0) {
                    continue;
                }
                Cand c = new Cand(String.valueOf(chars[k]), 1, new int[]{s}, PinyinData.CHAR_COSTS[s][k], DICT_SYS);
                Cand old = found.get(chars[k]);
                if (old == null || c.cost < old.cost) {
                    found.put(chars[k], c);
                }
            }
            List<Lexicon.Entry> mine = user.bySyl.get(s);
            for (int k = 0; mine != null && k < mine.size(); k++) {
                Lexicon.Entry e = mine.get(k);
                Cand old = found.get(e.text.charAt(0));
                if (e.syl.length == 1 && (old == null || userCost(e.count) < old.cost)) {
                    found.put(e.text.charAt(0), new Cand(e.text, 1, e.syl, userCost(e.count), DICT_USER));
                }
            }
        }
        List<Cand> out = new ArrayList<Cand>(found.values());
        out.sort(Comparator.comparingInt((Cand c) -> c.cost).thenComparing(c -> c.text));
        return out;
    }

    private static int userCost(int count) {
        return 30 - 2 * Math.min(count, 10);
    }

    /** Follow-up words: what longer words that begin with the chosen text go on with. */
    private void associate() {
        cands.clear();
        page = 0;
        pastEnd = false;
        if (!prediction || done.isEmpty()) {
            return;
        }
        Map<String, Cand> found = new HashMap<String, Cand>();
        int[] r = PinyinData.READINGS[done.charAt(0)];
        for (int s = 0; r != null && s < r.length; s++) {
            for (int w : PinyinData.WORDS_BY_SYL[r[s]]) {
                String t = PinyinData.WORDS[w];
                if (t.length() > done.length() && t.startsWith(done)) {
                    String rest = t.substring(done.length());
                    int[] syl = parse(PinyinData.pinyinOf(rest));
                    keep(found, new Cand(rest, rest.length(), syl, PinyinData.WORD_COST[w], DICT_SYS));
                }
            }
        }
        for (Lexicon lex : new Lexicon[]{cell, user}) {
            for (Lexicon.Entry e : lex.entries.values()) {
                if (e.text.length() > done.length() && e.text.startsWith(done)) {
                    int cut = done.length();
                    int[] syl = java.util.Arrays.copyOfRange(e.syl, cut, e.syl.length);
                    keep(found, new Cand(e.text.substring(cut), syl.length, syl,
                            lex == user ? userCost(e.count) : CELL_COST, lex == user ? DICT_USER : DICT_CELL));
                }
            }
        }
        List<Cand> out = new ArrayList<Cand>(found.values());
        out.sort(Comparator.comparingInt((Cand c) -> c.cost).thenComparing(c -> c.text));
        for (int i = 0; i < out.size() && i < MAX_CANDIDATES; i++) {
            cands.add(out.get(i));
        }
    }

    // ---------------------------------------------------------------- helpers

    static int[] parse(String pinyin) {
        if (pinyin == null || pinyin.isEmpty()) {
            return null;
        }
        String[] p = pinyin.split("'");
        int[] syl = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            syl[i] = PinyinData.id(p[i]);
            if (syl[i] < 0) {
                return null;
            }
        }
        return syl;
    }

    static String spell(int[] syl) {
        StringBuilder b = new StringBuilder();
        for (int s : syl) {
            b.append(b.length() > 0 ? "'" : "").append(PinyinData.SYL[s]);
        }
        return b.toString();
    }

    private static int[] concat(int[] a, int[] b) {
        int[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
