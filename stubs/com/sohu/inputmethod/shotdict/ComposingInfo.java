package com.sohu.inputmethod.shotdict;

/**
 * Stand-in for the pinyin engine's Java helper of the same name: only its interface for a source
 * of composing text is used.
 */
public class ComposingInfo {

    public interface ComposingSource {
        void updateText(StringBuilder candComposing, StringBuilder codeComposing);

        int getCommittedLength();

        boolean isComposingFull();

        int getCursor();

        void setCursor(int cursor);
    }
}
