package com.sohu.inputmethod.shotdict;

import java.util.List;

/**
 * Stand-in for the pinyin engine's Java helper of the same name: only its interface for a source
 * of candidates that a candidate list pages through is used.
 */
public class CandidatesInfo {

    public interface CandidatesSource {
        int remove(List<CharSequence> container, int start, int end);

        int addTail(List<CharSequence> container, int end);

        int addHead(List<CharSequence> container, int length);

        int insert(List<CharSequence> container, int end, int length);
    }
}
