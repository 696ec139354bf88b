/*
 * Stand-in for com.elvator.phoneapp.InputService, the JNI front of the companion screen-reader
 * app's native handwriting-stroke recogniser and "BF" dictionary (not part of this project). A
 * plain Java stand-in with the static methods this project calls:
 * - JniStokeProcess recognises one stroke by comparing it with single-stroke templates (digits,
 *   capital letters and some punctuation) after resampling and scaling; it answers '\b' when no
 *   template is close.
 * - The native dictionaries (prompts.dat, bfnew.dat) are not here, so JniGetCandidateBF knows no
 *   entries and answers null, which the callers read as "no extra candidates".
 */
package com.elvator.phoneapp;

import java.util.ArrayList;
import java.util.List;

public class InputService {

    private static int screenWidth;
    private static int screenHeight;

    /** The templates are built in; there is no native state to set up. */
    public static void JniInit(Object unused) {
    }

    /** The native dictionaries are not here (see the top of this file). */
    public static void JniInitDictoryData(String promptsPath, String bfPath) {
    }

    public static void JniStokeInit(int width, int height, String templatePath, String dictPath) {
        screenWidth = width;
        screenHeight = height;
    }

    public static String JniGetCandidateBF(String sequence) {
        return null;
    }

    /** Points a stroke is resampled to before comparing. */
    private static final int SAMPLES = 32;
    /** Largest mean distance (in a unit box) that still counts as a match. */
    private static final double MAX_DISTANCE = 0.22;

    private static final Object[][] DIGITS = {
            {'0', new double[]{0.5, 0, 0.15, 0.15, 0, 0.5, 0.15, 0.85, 0.5, 1, 0.85, 0.85, 1, 0.5, 0.85, 0.15, 0.5, 0}},
            {'1', new double[]{0.5, 0, 0.5, 1}},
            {'2', new double[]{0.1, 0.25, 0.3, 0.05, 0.7, 0.05, 0.9, 0.3, 0.6, 0.6, 0.1, 1, 0.9, 1}},
            {'3', new double[]{0.1, 0.1, 0.5, 0, 0.9, 0.2, 0.5, 0.5, 0.9, 0.8, 0.5, 1, 0.1, 0.9}},
            {'4', new double[]{0.6, 0, 0.05, 0.65, 1, 0.65}},
            {'5', new double[]{0.9, 0, 0.15, 0, 0.1, 0.45, 0.6, 0.4, 0.9, 0.65, 0.6, 1, 0.1, 0.9}},
            {'6', new double[]{0.8, 0, 0.3, 0.3, 0.05, 0.7, 0.3, 1, 0.7, 0.95, 0.8, 0.7, 0.5, 0.5, 0.1, 0.65}},
            {'7', new double[]{0, 0, 1, 0, 0.4, 1}},
            {'8', new double[]{0.85, 0.15, 0.5, 0, 0.15, 0.15, 0.5, 0.5, 0.85, 0.85, 0.5, 1, 0.15, 0.85, 0.5, 0.5, 0.85, 0.15}},
            {'9', new double[]{0.9, 0.25, 0.5, 0, 0.1, 0.25, 0.5, 0.5, 0.9, 0.25, 0.9, 1}},
    };

    private static final Object[][] LETTERS = {
            {'A', new double[]{0, 1, 0.5, 0, 1, 1}},
            {'B', new double[]{0, 0, 0, 1, 0, 0, 0.8, 0.15, 0.8, 0.4, 0.1, 0.5, 0.9, 0.65, 0.9, 0.9, 0.1, 1}},
            {'C', new double[]{1, 0.1, 0.5, 0, 0, 0.5, 0.5, 1, 1, 0.9}},
            {'D', new double[]{0, 0, 0, 1, 0, 0, 0.7, 0.1, 1, 0.5, 0.7, 0.9, 0, 1}},
            {'E', new double[]{1, 0.1, 0.3, 0, 0.1, 0.25, 0.5, 0.5, 0.1, 0.75, 0.3, 1, 1, 0.9}},
            {'F', new double[]{1, 0, 0, 0, 0, 1}},
            {'G', new double[]{1, 0.1, 0.5, 0, 0, 0.5, 0.5, 1, 1, 0.8, 1, 0.55, 0.6, 0.55}},
            {'H', new double[]{0, 0, 0, 1, 0, 0.6, 0.5, 0.4, 1, 0.6, 1, 1}},
            {'I', new double[]{0.5, 0, 0.5, 1}},
            {'J', new double[]{1, 0, 1, 0.8, 0.7, 1, 0.2, 1, 0, 0.8}},
            {'K', new double[]{1, 0, 0, 0.5, 1, 1}},
            {'L', new double[]{0, 0, 0, 1, 1, 1}},
            {'M', new double[]{0, 1, 0, 0, 0.5, 0.6, 1, 0, 1, 1}},
            {'N', new double[]{0, 1, 0, 0, 1, 1, 1, 0}},
            {'O', new double[]{0.5, 0, 0.15, 0.15, 0, 0.5, 0.15, 0.85, 0.5, 1, 0.85, 0.85, 1, 0.5, 0.85, 0.15, 0.5, 0}},
            {'P', new double[]{0, 1, 0, 0, 0.7, 0, 1, 0.25, 0.7, 0.5, 0, 0.5}},
            {'Q', new double[]{0.5, 0, 0.1, 0.2, 0, 0.5, 0.2, 0.8, 0.5, 0.85, 0.8, 0.8, 1, 0.5, 0.8, 0.15, 0.5, 0, 0.6, 0.6, 1, 1}},
            {'R', new double[]{0, 1, 0, 0, 0.7, 0, 1, 0.25, 0.7, 0.5, 0, 0.5, 1, 1}},
            {'S', new double[]{1, 0.1, 0.5, 0, 0, 0.2, 0.5, 0.5, 1, 0.8, 0.5, 1, 0, 0.9}},
            {'T', new double[]{0, 0, 1, 0, 0.95, 1}},
            {'U', new double[]{0, 0, 0, 0.7, 0.3, 1, 0.7, 1, 1, 0.7, 1, 0}},
            {'V', new double[]{0, 0, 0.5, 1, 1, 0}},
            {'W', new double[]{0, 0, 0.25, 1, 0.5, 0.3, 0.75, 1, 1, 0}},
            {'X', new double[]{0, 0, 1, 1, 1, 0, 0, 1}},
            {'Y', new double[]{0, 0, 0.5, 0.5, 1, 0, 0.5, 0.5, 0.5, 1}},
            {'Z', new double[]{0, 0, 1, 0, 0, 1, 1, 1}},
    };

    private static final Object[][] PUNCTUATION = {
            {'-', new double[]{0, 0.5, 1, 0.5}},
            {'|', new double[]{0.5, 0, 0.5, 1}},
            {'/', new double[]{1, 0, 0, 1}},
            {'\\', new double[]{0, 0, 1, 1}},
            {'(', new double[]{0.9, 0, 0.4, 0.2, 0.2, 0.5, 0.4, 0.8, 0.9, 1}},
            {')', new double[]{0.1, 0, 0.6, 0.2, 0.8, 0.5, 0.6, 0.8, 0.1, 1}},
            {'<', new double[]{1, 0, 0, 0.5, 1, 1}},
            {'>', new double[]{0, 0, 1, 0.5, 0, 1}},
            {'^', new double[]{0, 1, 0.5, 0, 1, 1}},
            {'~', new double[]{0, 0.6, 0.25, 0.4, 0.5, 0.5, 0.75, 0.6, 1, 0.4}},
            {'?', new double[]{0.1, 0.2, 0.5, 0, 0.9, 0.2, 0.5, 0.5, 0.5, 1}},
    };

    /**
     * Recognises the stroke xs/ys (n points, screen coordinates). mode 0: a digit '0'-'9';
     * mode 1: a capital 'A'-'Z'; mode 2: punctuation ('.' for a dot, ',' for a short stroke,
     * or one of the templates). Returns '\b' when nothing matches.
     */
    public static char JniStokeProcess(int[] xs, int[] ys, int n, int mode) {
        if (n <= 0) {
            return '\b';
        }
        int minX = xs[0], maxX = xs[0], minY = ys[0], maxY = ys[0];
        for (int i = 1; i < n; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        int size = Math.max(maxX - minX, maxY - minY);
        int screen = Math.min(screenWidth, screenHeight);
        if (mode == 2) {
            if (size < 20) {
                return '.';
            }
            if (screen > 0 && size < screen / 12) {
                return ',';
            }
        } else if (size < 20) {
            return '\b';
        }
        Object[][] templates = mode == 0 ? DIGITS : mode == 1 ? LETTERS : mode == 2 ? PUNCTUATION : null;
        if (templates == null) {
            return '\b';
        }
        List<double[]> stroke = new ArrayList<double[]>();
        for (int i = 0; i < n; i++) {
            stroke.add(new double[]{xs[i], ys[i]});
        }
        List<double[]> candidate = normalize(stroke);
        char best = '\b';
        double bestDistance = MAX_DISTANCE;
        for (Object[] template : templates) {
            double[] coords = (double[]) template[1];
            List<double[]> points = new ArrayList<double[]>();
            for (int i = 0; i + 1 < coords.length; i += 2) {
                points.add(new double[]{coords[i], coords[i + 1]});
            }
            double d = meanDistance(candidate, normalize(points));
            if (d < bestDistance) {
                bestDistance = d;
                best = (Character) template[0];
            }
        }
        return best;
    }

    /** Resamples to SAMPLES evenly spaced points, centres them and scales the longer side to 1. */
    private static List<double[]> normalize(List<double[]> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += dist(points.get(i - 1), points.get(i));
        }
        List<double[]> out = new ArrayList<double[]>();
        out.add(points.get(0).clone());
        if (length > 0) {
            double step = length / (SAMPLES - 1);
            double carried = 0;
            double[] prev = points.get(0).clone();
            int i = 1;
            while (i < points.size() && out.size() < SAMPLES) {
                double[] cur = points.get(i);
                double d = dist(prev, cur);
                if (carried + d >= step && d > 0) {
                    double t = (step - carried) / d;
                    double[] q = {prev[0] + t * (cur[0] - prev[0]), prev[1] + t * (cur[1] - prev[1])};
                    out.add(q);
                    prev = q;
                    carried = 0;
                } else {
                    carried += d;
                    prev = cur.clone();
                    i++;
                }
            }
        }
        while (out.size() < SAMPLES) {
            out.add(points.get(points.size() - 1).clone());
        }
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double cx = 0, cy = 0;
        for (double[] p : out) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
            cx += p[0];
            cy += p[1];
        }
        cx /= out.size();
        cy /= out.size();
        double scale = Math.max(maxX - minX, maxY - minY);
        if (scale <= 0) {
            scale = 1;
        }
        for (double[] p : out) {
            p[0] = (p[0] - cx) / scale;
            p[1] = (p[1] - cy) / scale;
        }
        return out;
    }

    private static double meanDistance(List<double[]> a, List<double[]> b) {
        double sum = 0;
        for (int i = 0; i < SAMPLES; i++) {
            sum += dist(a.get(i), b.get(i));
        }
        return sum / SAMPLES;
    }

    private static double dist(double[] p, double[] q) {
        double dx = p[0] - q[0], dy = p[1] - q[1];
        return Math.sqrt(dx * dx + dy * dy);
    }
}
