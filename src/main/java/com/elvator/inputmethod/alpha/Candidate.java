package com.elvator.inputmethod.alpha;

/**
 * One entry of the candidate list: the text shown and spoken, and its position in the engine's
 * candidate list.
 */
public class Candidate {
    public String text;
    /**
     * Position in the engine's list. Integer.MAX_VALUE marks a word the engine did not offer at a
     * known position; commitSelected then looks it up by text.
     */
    public int index;

    public Candidate(String text) {
        this(text, Integer.MAX_VALUE);
    }

    public Candidate(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
