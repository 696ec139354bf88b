/*
 * Holds a titled list of CandidateCodec.Segment items; the getters return the same list and title
 * references the constructor received.
 */
package com.elvator.inputmethod.session;

import java.util.List;

public class CandidateGroup {
    private List<CandidateCodec.Segment> items;
    private String title;

    public CandidateGroup(List<CandidateCodec.Segment> items, String title) {
        this.items = items;
        this.title = title;
    }

    public List<CandidateCodec.Segment> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

}
