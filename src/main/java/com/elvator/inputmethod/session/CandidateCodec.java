package com.elvator.inputmethod.session;

import android.content.Context;

import com.elvator.common.CommonUtils;
import com.elvator.common.TouchPoint;
import com.elvator.inputmethod.alpha.SpecialKeyboardMode;
import com.elvator.inputmethod.alpha.StrokeCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoders and speech texts for Chinese input.
 * <p>
 * Braille: Chinese input runs the engine in pinyin, so braille cells are decoded here into pinyin
 * segments (initials, finals and syllable ends) following the current Chinese braille (现行盲文):
 * one cell per initial, one per final, tones as their own cells, g/k/h cells also written for
 * j/q/x, one cell for o and e. PinyinHelper.buildPinyinString joins the segments.
 * <p>
 * Strokes: handwritten digits (one stroke) and letters (one or two strokes) are matched against
 * stroke templates by comparing their resampled point clouds, so the drawing direction and stroke
 * order do not matter. A stroke whose start and end points alone make a straight one-finger swipe
 * is taken by the caller as a gesture before it gets here. Gesture input (Inputmethod 3) writes a
 * braille cell as two handwritten digits, as keypad braille types it with two keys.
 */
public class CandidateCodec {

    /** Segment kind that closes the current syllable: a tone, a blank cell or the separator. */
    public static final int KIND_SEPARATOR = 0;
    public static final int KIND_INITIAL = 1;
    public static final int KIND_FINAL = 2;

    /**
     * One unit of pinyin input: an initial, a final or a syllable end, or for gesture input a
     * double tap ("dbclick") or a punctuation mark to commit directly.
     */
    public static class Segment {
        /** KIND_SEPARATOR, KIND_INITIAL or KIND_FINAL. */
        public final int kind;
        /** Pinyin of the unit: "zh", "iang", "v" (u-umlaut); the mark itself for a separator. */
        public final String spelling;
        /** How a final is written as a syllable of its own ("yang" for "iang"); null if as spelled. */
        public final String display;
        /** True for an initial: a final that follows joins it. */
        public final boolean takesFinal;
        /** True for the initials written alone for a whole syllable (zh for zhi, z for zi). */
        public final boolean alone;
        /** "dbclick", or the punctuation character to commit; null for pinyin units. */
        public final String gesture;

        Segment(int kind, String spelling, String display, boolean takesFinal, boolean alone, String gesture) {
            this.kind = kind;
            this.spelling = spelling;
            this.display = display;
            this.takesFinal = takesFinal;
            this.alone = alone;
            this.gesture = gesture;
        }
    }

    // ---- braille ----

    /** Cell dots (digits 1-6 in ascending order) of the initials. */
    private static final String[][] INITIAL_CELLS = {
            {"12", "b"}, {"1234", "p"}, {"134", "m"}, {"124", "f"}, {"145", "d"}, {"2345", "t"},
            {"1345", "n"}, {"123", "l"}, {"1245", "g"}, {"13", "k"}, {"125", "h"}, {"34", "zh"},
            {"12345", "ch"}, {"156", "sh"}, {"245", "r"}, {"1356", "z"}, {"14", "c"}, {"234", "s"}};

    /** Cell dots, final, and the final's spelling as a syllable of its own (null when the same). */
    private static final String[][] FINAL_CELLS = {
            {"35", "a", null}, {"26", "e", null}, {"24", "i", "yi"}, {"136", "u", "wu"},
            {"346", "v", "yu"}, {"1235", "er", null}, {"246", "ai", null}, {"235", "ao", null},
            {"2346", "ei", null}, {"12356", "ou", null}, {"1236", "an", null}, {"1346", "ang", null},
            {"356", "en", null}, {"3456", "eng", null}, {"256", "ong", "weng"}, {"1246", "ia", "ya"},
            {"345", "iao", "yao"}, {"15", "ie", "ye"}, {"1256", "iu", "you"}, {"146", "ian", "yan"},
            {"126", "in", "yin"}, {"46", "iang", "yang"}, {"16", "ing", "ying"}, {"1456", "iong", "yong"},
            {"123456", "ua", "wa"}, {"135", "uo", "wo"}, {"13456", "uai", "wai"}, {"2456", "ui", "wei"},
            {"12456", "uan", "wan"}, {"25", "un", "wen"}, {"2356", "uang", "wang"},
            {"23456", "ve", "yue"}, {"12346", "van", "yuan"}, {"456", "vn", "yun"}};

    /** Tone cells, first to fourth tone. */
    private static final String[] TONE_CELLS = {"1", "2", "3", "23"};

    private static final String ALONE_INITIALS = ",z,c,s,zh,ch,sh,r,";

    /**
     * Decodes braille half-cell codes into pinyin segments. The input is what keypad braille builds
     * with StrokeCodes (each cell a left half of dots 1-3, or "0"/"9" for an empty one, then a right
     * half of dots 4-6 or "0") and what six-key braille types (dots 1-3, then dots 4-6, or "0" to end
     * a cell that has no right half). "'" is the separator key. A left half directly followed by
     * another left half or the separator has an empty right half.
     * <p>
     * Returns null when a cell is no braille sign. A left half still waiting for its right half, or
     * a last cell whose right half may still grow into a sign, is left out of the segments and
     * becomes the title (its dots, shown after the composing text); the title is null otherwise.
     * The segment list is a new mutable list.
     */
    public static CandidateGroup parseSequence(String codes) {
        List<Segment> items = new ArrayList<Segment>();
        String pending = null;
        int i = 0;
        int n = codes.length();
        while (i < n) {
            char c = codes.charAt(i);
            if (c == '\'') {
                items.add(new Segment(KIND_SEPARATOR, "'", null, false, false, null));
                i++;
                continue;
            }
            StringBuilder left = new StringBuilder();
            if (c == '0' || c == '9') {
                i++;
            } else {
                while (i < n && codes.charAt(i) >= '1' && codes.charAt(i) <= '3') {
                    left.append(codes.charAt(i++));
                }
            }
            if (i >= n) {
                pending = left.toString();
                break;
            }
            StringBuilder right = new StringBuilder();
            c = codes.charAt(i);
            if (c == '0') {
                i++;
            } else {
                while (i < n && codes.charAt(i) >= '4' && codes.charAt(i) <= '6') {
                    right.append(codes.charAt(i++));
                }
            }
            String dots = sortDots(left.toString() + right);
            Segment seg = decodeCell(dots);
            if (seg == null) {
                boolean last = i >= n && right.length() > 0;
                if (last && canGrow(dots)) {
                    pending = dots;
                    break;
                }
                return null;
            }
            items.add(seg);
        }
        return new CandidateGroup(items, pending);
    }

    /** Dots in ascending order without repeats, so "21" and "12" are the same half. */
    private static String sortDots(String dots) {
        StringBuilder sorted = new StringBuilder();
        for (char d = '1'; d <= '6'; d++) {
            if (dots.indexOf(d) >= 0) {
                sorted.append(d);
            }
        }
        return sorted.toString();
    }

    /** True when adding right-column dots (4-6) can still turn these dots into a sign. */
    private static boolean canGrow(String dots) {
        String leftDots = dots.replaceAll("[456]", "");
        for (String[][] table : new String[][][]{INITIAL_CELLS, FINAL_CELLS}) {
            for (String[] entry : table) {
                if (entry[0].replaceAll("[456]", "").equals(leftDots) && containsAll(entry[0], dots)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean containsAll(String dots, String part) {
        for (int k = 0; k < part.length(); k++) {
            if (dots.indexOf(part.charAt(k)) < 0) {
                return false;
            }
        }
        return true;
    }

    /** The segment one braille cell stands for; a blank cell ends the syllable; null if no sign. */
    private static Segment decodeCell(String dots) {
        if (dots.length() == 0) {
            return new Segment(KIND_SEPARATOR, "'", null, false, false, null);
        }
        for (String[] entry : INITIAL_CELLS) {
            if (entry[0].equals(dots)) {
                return new Segment(KIND_INITIAL, entry[1], null, true,
                        ALONE_INITIALS.contains("," + entry[1] + ","), null);
            }
        }
        for (String[] entry : FINAL_CELLS) {
            if (entry[0].equals(dots)) {
                return new Segment(KIND_FINAL, entry[1], entry[2], false, false, null);
            }
        }
        for (int t = 0; t < TONE_CELLS.length; t++) {
            if (TONE_CELLS[t].equals(dots)) {
                return new Segment(KIND_SEPARATOR, String.valueOf(t + 1), null, false, false, null);
            }
        }
        return null;
    }

    /**
     * Gesture input: a braille cell drawn as two handwritten digits, the first for the left half
     * and the second for the right half, as keypad braille types them (StrokeCodes: 1-3 one dot,
     * 4 = 12, 5 = 13, 6 = 23, 7 = 123, 8 and 9 none; on the right half the same dots plus three;
     * 0 is the separator key there, no half). Two dots (taps) give "dbclick". A single stroke (second null) is a digit for a cell with an
     * empty right half, "0" for the separator, or '*' and '#' for the keys they stand for on the
     * braille keypad: '，' and '。' to commit. Returns null when nothing matches.
     */
    public static Segment matchSegment(List<TouchPoint> first, List<TouchPoint> second) {
        if (first == null || first.isEmpty()) {
            return null;
        }
        if (second != null && !second.isEmpty()) {
            if (isDot(first) && isDot(second)) {
                return new Segment(KIND_SEPARATOR, "'", null, false, false, "dbclick");
            }
            char leftDigit = recognize(first, null, 0);
            char rightDigit = recognize(second, null, 0);
            if (leftDigit < '1' || leftDigit > '9' || rightDigit < '1' || rightDigit > '9') {
                return null;
            }
            String left = StrokeCodes.getStrokeCode(0, leftDigit).replaceAll("[09]", "");
            String right = StrokeCodes.getStrokeCode(1, rightDigit).replace("0", "");
            return decodeCell(sortDots(left + right));
        }
        char digit = recognize(first, null, 0);
        if (digit == '*') {
            return new Segment(KIND_SEPARATOR, "，", null, false, false, "，");
        } else if (digit == '#') {
            return new Segment(KIND_SEPARATOR, "。", null, false, false, "。");
        } else if (digit == '0') {
            return new Segment(KIND_SEPARATOR, "'", null, false, false, null);
        } else if (digit >= '1' && digit <= '9') {
            return decodeCell(sortDots(StrokeCodes.getStrokeCode(0, digit).replaceAll("[09]", "")));
        }
        return null;
    }

    // ---- handwriting ----

    /** Result of the two-stroke letter recogniser that toggles letter case (a caret, "^"). */
    public static final char CASE_TOGGLE = (char) 269;

    /** classifyShape results. */
    public static final int SHAPE_STAR = 54;
    public static final int SHAPE_HASH = 28;

    /** A stroke whose bounding box stays under this many pixels each way is a dot. */
    private static final int DOT_SIZE = 40;
    /** Points each gesture is resampled to. */
    private static final int CLOUD_SIZE = 32;
    /** Every stroke keeps at least this many of them, so a dot still counts. */
    private static final int MIN_STROKE_POINTS = 4;
    /** Best match distance above which nothing is recognised. */
    private static final float MAX_DISTANCE = 1.3f;

    private static final class Template {
        final char symbol;
        final int strokeCount;
        final float[][] cloud;

        Template(char symbol, int[]... strokes) {
            this.symbol = symbol;
            this.strokeCount = strokes.length;
            List<float[]> pts = new ArrayList<float[]>();
            for (int s = 0; s < strokes.length; s++) {
                List<float[]> stroke = new ArrayList<float[]>();
                for (int k = 0; k + 1 < strokes[s].length; k += 2) {
                    stroke.add(new float[]{strokes[s][k], strokes[s][k + 1]});
                }
                pts.addAll(tagStroke(stroke, s));
            }
            this.cloud = normalize(pts, strokes.length);
        }
    }

    /** Points of an arc of an ellipse, angles in degrees counterclockwise on screen from 3 o'clock. */
    private static int[] arc(int cx, int cy, int rx, int ry, int fromDeg, int sweepDeg, int... tail) {
        int steps = Math.max(4, Math.abs(sweepDeg) / 20);
        int[] pts = new int[(steps + 1) * 2 + tail.length];
        for (int k = 0; k <= steps; k++) {
            double a = Math.toRadians(fromDeg + sweepDeg * (double) k / steps);
            pts[k * 2] = (int) Math.round(cx + rx * Math.cos(a));
            pts[k * 2 + 1] = (int) Math.round(cy - ry * Math.sin(a));
        }
        System.arraycopy(tail, 0, pts, (steps + 1) * 2, tail.length);
        return pts;
    }

    private static int[] join(int[] a, int... b) {
        int[] r = new int[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Digits and '*', '#' in one stroke (a box 100 wide, y growing downwards). */
    private static final Template[] DIGITS = {
            new Template('0', arc(50, 50, 35, 50, 90, 360)),
            new Template('1', new int[]{50, 0, 50, 100}),
            new Template('1', new int[]{25, 25, 55, 0, 55, 100}),
            new Template('1', new int[]{25, 25, 55, 0, 55, 100, 25, 100, 85, 100}),
            new Template('2', new int[]{15, 25, 30, 5, 55, 0, 80, 12, 85, 35, 70, 55, 10, 100, 90, 100}),
            new Template('3', new int[]{15, 10, 45, 0, 75, 8, 82, 25, 70, 42, 45, 50, 75, 58, 88, 75, 80, 92, 50, 100, 15, 92}),
            new Template('4', new int[]{70, 100, 70, 0, 10, 65, 90, 65}),
            new Template('4', new int[]{60, 0, 10, 65, 90, 65, 70, 65, 70, 35, 70, 100}),
            new Template('5', new int[]{80, 0, 25, 0, 20, 45, 50, 38, 78, 50, 85, 72, 72, 93, 45, 100, 15, 90}),
            new Template('6', new int[]{75, 0, 45, 15, 25, 40, 15, 70, 25, 92, 50, 100, 75, 90, 82, 70, 70, 52, 45, 48, 20, 62}),
            new Template('7', new int[]{10, 0, 90, 0, 40, 100}),
            new Template('8', new int[]{80, 12, 55, 0, 28, 5, 22, 22, 40, 40, 65, 55, 80, 75, 70, 95, 45, 100, 22, 90, 25, 68, 45, 52, 70, 35, 80, 12}),
            new Template('9', new int[]{80, 25, 65, 5, 40, 2, 20, 15, 18, 38, 35, 50, 60, 48, 80, 30, 82, 60, 80, 100}),
            new Template('*', new int[]{50, 0, 20, 100, 100, 35, 0, 35, 80, 100, 50, 0}),
            new Template('#', new int[]{0, 35, 100, 35, 65, 0, 65, 100, 100, 65, 0, 65, 35, 100, 35, 0}),
    };

    /** Lower-case letters in one or two strokes, and the two-stroke case toggle. */
    private static final Template[] LETTERS = {
            new Template('a', arc(50, 62, 30, 30, 30, 360, 80, 100)),
            new Template('b', new int[]{20, 0, 20, 100, 20, 75, 35, 55, 60, 50, 80, 65, 80, 85, 60, 100, 20, 95}),
            new Template('c', arc(55, 55, 40, 40, 45, 270)),
            new Template('d', arc(50, 65, 30, 30, 10, 360, 80, 0, 80, 100)),
            new Template('e', new int[]{20, 55, 80, 55, 78, 35, 60, 20, 40, 20, 20, 40, 20, 70, 40, 92, 65, 95, 85, 85}),
            new Template('f', new int[]{85, 10, 65, 0, 45, 10, 45, 100}, new int[]{15, 40, 75, 40}),
            new Template('g', arc(50, 35, 25, 25, 10, 360, 75, 110, 60, 130, 35, 130, 20, 115)),
            new Template('h', new int[]{20, 0, 20, 100, 20, 70, 40, 50, 65, 50, 80, 65, 80, 100}),
            new Template('i', new int[]{50, 35, 50, 100}, new int[]{50, 5, 50, 10}),
            new Template('j', new int[]{60, 35, 60, 110, 50, 128, 30, 130, 15, 118}, new int[]{60, 5, 60, 10}),
            new Template('k', new int[]{20, 0, 20, 100}, new int[]{75, 35, 22, 70, 80, 100}),
            new Template('k', new int[]{20, 0, 20, 100, 20, 70, 75, 35, 22, 70, 80, 100}),
            new Template('l', new int[]{50, 0, 50, 100}),
            new Template('l', new int[]{30, 80, 60, 30, 55, 0, 40, 15, 40, 100, 60, 100}),
            new Template('m', new int[]{10, 100, 10, 40, 25, 32, 40, 40, 45, 55, 45, 100, 45, 55, 55, 38, 70, 32, 85, 45, 85, 100}),
            new Template('n', new int[]{15, 100, 15, 40, 30, 32, 55, 30, 75, 40, 80, 60, 80, 100}),
            new Template('o', arc(50, 50, 40, 45, 90, 360)),
            new Template('p', new int[]{20, 30, 20, 130, 20, 45, 40, 30, 65, 30, 80, 45, 80, 65, 60, 80, 20, 75}),
            new Template('q', arc(50, 50, 30, 30, 10, 360, 80, 130, 90, 120)),
            new Template('r', new int[]{20, 100, 20, 35, 20, 55, 35, 38, 55, 32, 75, 38}),
            new Template('s', new int[]{80, 15, 60, 0, 35, 2, 20, 18, 28, 38, 50, 48, 72, 58, 82, 78, 70, 95, 45, 100, 15, 88}),
            new Template('t', new int[]{45, 0, 45, 90, 55, 100, 75, 95}, new int[]{15, 30, 80, 30}),
            new Template('u', new int[]{15, 30, 15, 75, 30, 95, 55, 98, 75, 85, 80, 30, 80, 100}),
            new Template('v', new int[]{10, 20, 50, 100, 90, 20}),
            new Template('w', new int[]{5, 20, 25, 100, 50, 45, 75, 100, 95, 20}),
            new Template('x', new int[]{15, 10, 85, 100}, new int[]{85, 10, 15, 100}),
            new Template('y', new int[]{15, 20, 50, 70}, new int[]{85, 20, 25, 130}),
            new Template('y', new int[]{15, 25, 18, 60, 35, 80, 60, 78, 80, 60, 80, 25, 80, 110, 65, 128, 40, 130, 20, 118}),
            new Template('z', new int[]{15, 10, 85, 10, 15, 100, 85, 100}),
            new Template(CASE_TOGGLE, new int[]{10, 100, 50, 0}, new int[]{50, 0, 90, 100}),
    };

    /**
     * Recognises a handwritten character from one stroke, or two when second is not null (the
     * strokes are matched together, in either order and direction).
     * mode 0: a digit '0'-'9', '*' or '#' from one stroke, or '.' for a dot.
     * mode 1: a lower-case letter; two strokes may also give CASE_TOGGLE (a caret, "^").
     * Returns 0 when nothing matches well enough.
     */
    public static char recognize(List<TouchPoint> first, List<TouchPoint> second, int mode) {
        if (first == null || first.isEmpty()) {
            return 0;
        }
        List<List<TouchPoint>> strokes = new ArrayList<List<TouchPoint>>();
        strokes.add(first);
        if (second != null && !second.isEmpty()) {
            strokes.add(second);
        }
        if (mode == 0) {
            if (strokes.size() == 1 && isDot(first)) {
                return '.';
            }
            return match(strokes, DIGITS);
        }
        return match(strokes, LETTERS);
    }

    /** The same recogniser as recognize. */
    public static char recognizeChar(List<TouchPoint> first, List<TouchPoint> second, int mode) {
        return recognize(first, second, mode);
    }

    /**
     * Tells a stroke drawn as '*' (SHAPE_STAR) or '#' (SHAPE_HASH) from others (0). The stroke's
     * larger side must be at least an eighth of refSize, so a small scribble is neither.
     */
    public static int classifyShape(List<TouchPoint> points, int refSize, int minX, int maxX, int minY, int maxY) {
        if (points == null || points.isEmpty() || Math.max(maxX - minX, maxY - minY) < refSize / 8) {
            return 0;
        }
        List<List<TouchPoint>> strokes = new ArrayList<List<TouchPoint>>();
        strokes.add(points);
        char c = match(strokes, DIGITS);
        if (c == '*') {
            return SHAPE_STAR;
        } else if (c == '#') {
            return SHAPE_HASH;
        }
        return 0;
    }

    private static boolean isDot(List<TouchPoint> stroke) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (TouchPoint p : stroke) {
            minX = Math.min(minX, p.getX());
            maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
        }
        return maxX - minX < DOT_SIZE && maxY - minY < DOT_SIZE;
    }

    /** The symbol of the closest template with the same number of strokes, or 0. */
    private static char match(List<List<TouchPoint>> strokes, Template[] templates) {
        List<float[]> pts = new ArrayList<float[]>();
        for (int s = 0; s < strokes.size(); s++) {
            List<float[]> stroke = new ArrayList<float[]>();
            for (TouchPoint p : strokes.get(s)) {
                stroke.add(new float[]{p.getX(), p.getY()});
            }
            pts.addAll(tagStroke(stroke, s));
        }
        float[][] cloud = normalize(pts, strokes.size());
        float best = Float.MAX_VALUE;
        char result = 0;
        for (Template t : templates) {
            if (t.strokeCount != strokes.size()) {
                continue;
            }
            float d = cloudMatch(cloud, t.cloud);
            if (d < best) {
                best = d;
                result = t.symbol;
            }
        }
        return best <= MAX_DISTANCE ? result : 0;
    }

    /** The points as {x, y, strokeIndex}. */
    private static List<float[]> tagStroke(List<float[]> stroke, int index) {
        List<float[]> tagged = new ArrayList<float[]>();
        for (float[] p : stroke) {
            tagged.add(new float[]{p[0], p[1], index});
        }
        return tagged;
    }

    /**
     * Resamples every stroke to evenly spaced points (CLOUD_SIZE in all, shared by path length,
     * at least MIN_STROKE_POINTS each), scales the whole to a unit box keeping its proportions
     * and moves its centroid to the origin.
     */
    private static float[][] normalize(List<float[]> pts, int strokeCount) {
        float[] lengths = new float[strokeCount];
        float total = 0;
        for (int k = 1; k < pts.size(); k++) {
            float[] a = pts.get(k - 1), b = pts.get(k);
            if (a[2] == b[2]) {
                float d = distance(a, b);
                lengths[(int) b[2]] += d;
                total += d;
            }
        }
        int[] counts = new int[strokeCount];
        int assigned = 0;
        for (int s = 0; s < strokeCount; s++) {
            int share = total > 0 ? Math.round((CLOUD_SIZE - MIN_STROKE_POINTS * strokeCount) * lengths[s] / total) : 0;
            counts[s] = MIN_STROKE_POINTS + share;
            assigned += counts[s];
        }
        counts[strokeCount - 1] += CLOUD_SIZE - assigned;
        List<float[]> out = new ArrayList<float[]>();
        for (int s = 0; s < strokeCount; s++) {
            List<float[]> stroke = new ArrayList<float[]>();
            for (float[] p : pts) {
                if ((int) p[2] == s) {
                    stroke.add(p);
                }
            }
            out.addAll(resample(stroke, lengths[s], counts[s], s));
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] p : out) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        float size = Math.max(Math.max(maxX - minX, maxY - minY), 1e-3f);
        float cx = 0, cy = 0;
        for (float[] p : out) {
            p[0] = (p[0] - minX) / size;
            p[1] = (p[1] - minY) / size;
            cx += p[0];
            cy += p[1];
        }
        cx /= out.size();
        cy /= out.size();
        float[][] cloud = new float[out.size()][];
        for (int k = 0; k < out.size(); k++) {
            float[] p = out.get(k);
            cloud[k] = new float[]{p[0] - cx, p[1] - cy, p[2]};
        }
        return cloud;
    }

    /** count points spaced evenly along one stroke of the given length. */
    private static List<float[]> resample(List<float[]> stroke, float length, int count, int index) {
        List<float[]> out = new ArrayList<float[]>();
        if (stroke.isEmpty()) {
            return out;
        }
        if (length <= 0 || stroke.size() == 1 || count == 1) {
            for (int k = 0; k < count; k++) {
                out.add(new float[]{stroke.get(0)[0], stroke.get(0)[1], index});
            }
            return out;
        }
        float step = length / (count - 1);
        float walked = 0;
        float[] prev = stroke.get(0);
        out.add(new float[]{prev[0], prev[1], index});
        int k = 1;
        while (k < stroke.size() && out.size() < count) {
            float[] cur = stroke.get(k);
            float d = distance(prev, cur);
            if (d > 0 && walked + d >= step) {
                float t = (step - walked) / d;
                float[] q = {prev[0] + t * (cur[0] - prev[0]), prev[1] + t * (cur[1] - prev[1]), index};
                out.add(q);
                prev = q;
                walked = 0;
            } else {
                walked += d;
                prev = cur;
                k++;
            }
        }
        float[] last = stroke.get(stroke.size() - 1);
        while (out.size() < count) {
            out.add(new float[]{last[0], last[1], index});
        }
        return out;
    }

    /** Greedy point-cloud distance, trying several start points in both directions. */
    private static float cloudMatch(float[][] a, float[][] b) {
        int n = Math.min(a.length, b.length);
        int step = Math.max(1, (int) Math.floor(Math.sqrt(n)));
        float min = Float.MAX_VALUE;
        for (int start = 0; start < n; start += step) {
            min = Math.min(min, Math.min(cloudDistance(a, b, start, n), cloudDistance(b, a, start, n)));
        }
        return min;
    }

    private static float cloudDistance(float[][] a, float[][] b, int start, int n) {
        boolean[] matched = new boolean[n];
        float sum = 0;
        int i = start;
        do {
            int index = -1;
            float min = Float.MAX_VALUE;
            for (int j = 0; j < n; j++) {
                if (!matched[j]) {
                    float d = distance(a[i], b[j]);
                    if (d < min) {
                        min = d;
                        index = j;
                    }
                }
            }
            matched[index] = true;
            float weight = 1 - ((i - start + n) % n) / (float) n;
            sum += weight * min;
            i = (i + 1) % n;
        } while (i != start);
        return sum;
    }

    private static float distance(float[] a, float[] b) {
        float dx = a[0] - b[0], dy = a[1] - b[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // ---- speech ----

    /**
     * The spoken name of a key character: the arrow key codes 19-22 as 上, 下, 左, 右, any other
     * character by CommonUtils.getCharName (punctuation by name, capitals as 大写X).
     */
    public static String getCharName(char c) {
        switch (c) {
            case 19:
                return "上";
            case 20:
                return "下";
            case 21:
                return "左";
            case 22:
                return "右";
            default:
                return CommonUtils.getCharName(c);
        }
    }

    /**
     * The spoken name of a key of the grid keyboards: the control keys (Enter '\b', delete, the
     * arrows, emoticon, done, space, the separator keys), the mode keys 数中英标编语, the edit
     * panel's keys by their labels, any other key as getCharName.
     */
    public static String getKeyName(Context context, char c) {
        switch (c) {
            case '\b':
                return "回车";
            case '\u0010':
            case '\u1b00':
                return "删除";
            case '\u0013':
                return "左移";
            case '\u0014':
                return "右移";
            case '\u0015':
                return "表情";
            case '\u0016':
                return "完成";
            case '\u0007':
                return "英";
            case '\u0001':
                return SpecialKeyboardMode.END_SEPARATOR_LABELS[0];
            case '\u0002':
                return SpecialKeyboardMode.END_SEPARATOR_LABELS[1];
            case ' ':
            case '\u3000':
                return "空格";
            case '\u1b16':
                return "粘贴";
            case '数':
                return "数字输入";
            case '中':
                return "中文输入";
            case '英':
                return "字母输入";
            case '标':
                return "标点输入";
            case '编':
                return "编辑面板";
            case '语':
                return "语音输入";
            default:
                break;
        }
        for (int row = 0; row < SpecialKeyboardMode.EDIT_ROWS.length - 1; row++) {
            for (int col = 0; col < SpecialKeyboardMode.EDIT_ROWS[row].length; col++) {
                if (SpecialKeyboardMode.EDIT_ROWS[row][col] == c) {
                    return SpecialKeyboardMode.EDIT_LABEL_ROWS[row][col];
                }
            }
        }
        return getCharName(c);
    }

    /** The name a grid key is announced by when touched; see getKeyName. */
    public static String touchedKeyName(Context context, char c) {
        return getKeyName(context, c);
    }

    /** The name a key of the Chinese key layouts is announced by; see getKeyName. */
    public static String spokenName(Context context, char c) {
        return getKeyName(context, c);
    }

    /** The name a recognised letter is announced by; see getCharName. */
    public static String spokenName(char c) {
        return getCharName(c);
    }

    /**
     * One character of text as spoken when it is typed, deleted or passed by the cursor. Ideographs,
     * digits and lower-case letters are themselves; capitals are 大写X, or X when
     * ExplainAlphaCaseSensitive is off; spaces, line breaks and symbols are named, with 中文 or
     * 英文 before full-width and ASCII punctuation when ExplainSymbolCnEnSensitive is on.
     */
    public static String charToSpeech(char c) {
        InputSettings settings = InputSettings.getInstance();
        if (c >= 'A' && c <= 'Z') {
            return settings.explainAlphaCaseSensitive ? CommonUtils.getCharName(c) : String.valueOf(c);
        }
        String name = CommonUtils.getCharName(c);
        if (name.equals(String.valueOf(c)) || !settings.explainSymbolCnEnSensitive) {
            return name;
        }
        if (c > ' ' && c < 0x7f) {
            return "英文" + name;
        } else if (isFullWidthPunctuation(c)) {
            return "中文" + name;
        }
        return name;
    }

    private static boolean isFullWidthPunctuation(char c) {
        return (c >= '\u3001' && c <= '\u303f') || (c >= '\uff01' && c <= '\uff5e')
                || (c >= '\u2018' && c <= '\u201d') || c == '\u2014' || c == '\u2026' || c == '\u00d7' || c == '\u00f7';
    }

    /** A handwritten character as spoken when it is committed; see charToSpeech. */
    public static String describe(char c) {
        return charToSpeech(c);
    }

    /** The character before the cursor as spoken when it is deleted; see charToSpeech. */
    public static String charToSpeakable(char c) {
        return charToSpeech(c);
    }

    /** A character as spoken when it is selected, deleted or read at the cursor; see charToSpeech. */
    public static String getCharSpeech(char c) {
        return charToSpeech(c);
    }

    /** The character the cursor moved over; see charToSpeech. */
    public static String getCursorCharSpeech(char c) {
        return charToSpeech(c);
    }

    /**
     * One character of a candidate, as its description is spoken: an ideograph as itself (there is
     * no character dictionary to explain it with), anything else as charToSpeech.
     */
    public static String describeChar(char c) {
        if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            return String.valueOf(c);
        }
        return charToSpeech(c);
    }

    /**
     * Text as it is read out whole: letters, digits, ideographs and, unless ExplainSymbol is on,
     * the common sentence marks stay as they are (the voice pauses at those marks); spaces, line
     * breaks and other symbols, which the voice would skip, are read by name.
     */
    public static String toSpeakable(String text) {
        boolean nameMarks = InputSettings.getInstance().explainSymbol;
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            if (Character.isLetterOrDigit(c) || (!nameMarks && "，。！？、；：,.!?;:".indexOf(c) >= 0)) {
                out.append(c);
            } else {
                out.append(CommonUtils.getCharName(c));
            }
        }
        return out.toString();
    }
}
