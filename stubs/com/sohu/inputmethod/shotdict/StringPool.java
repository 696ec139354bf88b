package com.sohu.inputmethod.shotdict;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Stand-in for the pinyin engine's Java helper of the same name: hands out StringBuilders for
 * the words the engine writes into a char buffer, and takes them back when a list drops them.
 */
public class StringPool {

    private final ArrayDeque<StringBuilder> free = new ArrayDeque<StringBuilder>();

    /**
     * The chars of buf from start up to the first '\0' (not included). A word that runs past the
     * end of buf throws IndexOutOfBoundsException, which tells the caller the buffer is done.
     */
    public StringBuilder allocStringCompact(char[] buf, int start) {
        StringBuilder word = free.isEmpty() ? new StringBuilder() : free.pop();
        word.setLength(0);
        for (int i = start; buf[i] != 0; i++) {
            word.append(buf[i]);
        }
        return word;
    }

    /** Removes the entries from..to-1 of the list, keeping their builders; returns how many. */
    public int collectGarbage(List<CharSequence> list, int from, int to) {
        int removed = 0;
        for (int i = Math.min(to, list.size()) - 1; i >= from; i--) {
            CharSequence s = list.remove(i);
            if (s instanceof StringBuilder) {
                free.push((StringBuilder) s);
            }
            removed++;
        }
        return removed;
    }

    public int collectGarbage(List<CharSequence> list) {
        return collectGarbage(list, 0, list.size());
    }
}
