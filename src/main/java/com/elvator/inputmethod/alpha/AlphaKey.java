/*
 * Describes one on-screen key: its bounds, the character it enters, and optional spoken text,
 * hint, label and symbol characters. Each constructor fills a different subset of fields. The rest
 * keep their defaults: '\0' for spaceAlpha and both symbol characters, null for the strings,
 * visible true and selectable false.
 */
package com.elvator.inputmethod.alpha;

import android.graphics.RectF;

public class AlphaKey {
    public RectF bounds;
    public char alpha;
    public char spaceAlpha = '\0';
    public String label = null;
    public String speech = null;
    public String hint = null;
    public boolean visible = true;
    public boolean selectable = false;

    public char enSymbolAlpha = '\0';
    public char cnSymbolAlpha = '\0';

    private AlphaKey() {
    }

    public AlphaKey(RectF bounds, char alpha, boolean selectable) {
        this();
        this.bounds = bounds;
        this.alpha = alpha;
        this.selectable = selectable;
    }

    public AlphaKey(RectF bounds, char alpha, String speech) {
        this();
        this.bounds = bounds;
        this.alpha = alpha;
        this.speech = speech;
    }

    public AlphaKey(RectF bounds, char alpha, String hint, String speech) {
        this();
        this.bounds = bounds;
        this.alpha = alpha;
        this.hint = hint;
        this.speech = speech;
    }

    public AlphaKey(RectF bounds, char alpha) {
        this();
        this.bounds = bounds;
        this.alpha = alpha;
    }

    public AlphaKey(RectF bounds, char alpha, char spaceAlpha, String label, boolean visible) {
        this();
        this.bounds = bounds;
        this.alpha = alpha;
        this.spaceAlpha = spaceAlpha;
        this.label = label;
        this.visible = visible;
    }

    /**
     * This constructor leaves alpha at '\0' and sets only enSymbolAlpha and cnSymbolAlpha.
     */
    public AlphaKey(RectF bounds, char enSymbolAlpha, char cnSymbolAlpha) {
        this();
        this.bounds = bounds;
        this.enSymbolAlpha = enSymbolAlpha;
        this.cnSymbolAlpha = cnSymbolAlpha;
    }

    public String getDisplayLabel() {
        if (alpha == '\u1b09' && BaseGestureHandler.selectionStart != -1) {
            return "取消选择";
        }
        return label;
    }

    /**
     * Prints each character both as its numeric code and as itself, so a '\0' field shows as 0.
     */
    @Override
    public String toString() {
        return "mAlpha:" + (int) alpha + "[" + alpha + "]" +
                ",mEnSymbolAlpha:" + (int) enSymbolAlpha + "[" + enSymbolAlpha + "]" +
                ",mCnSymbolAlpha:" + (int) cnSymbolAlpha + "[" + cnSymbolAlpha + "]";
    }

}
