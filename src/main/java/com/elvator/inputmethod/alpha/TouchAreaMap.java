/*
 * Holds a keyboard's touch areas as AlphaKey entries and resolves a touch point to one of them.
 * The static paste area is tested first, then the overall bounds, then the list in insertion
 * order, so the earliest containing key wins. It also stores a keyboard top value; the mode, index
 * and selection callbacks do nothing.
 */
package com.elvator.inputmethod.alpha;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 触摸区域映射
 */
public class TouchAreaMap {

    /**
     * Starts inverted, so it is empty and contains no point until a caller sets it; addArea does
     * not grow it.
     */
    private final Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

    private final ArrayList<AlphaKey> areas = new ArrayList<AlphaKey>();

    private int keyboardTop;

    public void onModeChanged(int mode_) {
    }

    public ArrayList<AlphaKey> getAreas() {
        return areas;
    }

    public void addArea(AlphaKey area) {
        areas.add(area);
    }

    public Rect getBounds() {
        return bounds;
    }

    public AlphaKey findAreaAt(int x, int y) {
        // 粘贴区域独立
        if (pasteArea.visible && pasteArea.bounds.contains(x, y)) {
            return pasteArea;
        }

        if (!bounds.contains(x, y)) {
            return null;
        }

        for (int i = 0, size = areas.size(); i < size; i++) {
            AlphaKey ak = areas.get(i);
            if (ak.bounds.contains(x, y)) {
                return ak;
            }
        }

        return null;
    }

    /**
     * Static, so every map shares one paste area and its visibility.
     */
    private static final AlphaKey pasteArea = new AlphaKey(new RectF(), '\u1b16');

    public AlphaKey getPasteArea() {
        return pasteArea;
    }

    public void setPasteArea(float left, float top, float right, float bottom, String content) {
        pasteArea.bounds.set(left, top, right, bottom);
        pasteArea.label = "粘贴";
        pasteArea.speech = "粘贴:" + content;
        // Visible only for non-empty content that differs from the previous hint. The hint is
        // updated after the comparison, so the same content passed twice hides the area the second
        // time.
        pasteArea.visible = !TextUtils.isEmpty(content) && !TextUtils.equals(content, pasteArea.hint);
        pasteArea.hint = content;
    }

    public void onIndexChanged(int idx) {
    }

    public void onSelectionChanged(int mode_) {
    }

    public int getKeyboardTop() {
        return keyboardTop;
    }

    public void setKeyboardTop(int keyboardTop) {
        this.keyboardTop = keyboardTop;
    }
}
