package com.elvator.support.app;

/** Checks the text of an InputDialog. */
public interface Validator {
    /** null when the input is acceptable, otherwise the message to speak. */
    String isValid(String input);

    /** Spoken after the prompt to tell the limits of the input; may be empty. */
    String getLimitString();

    boolean isMultiLine();

    /** The longest input allowed, or -1 for no limit. */
    int getMaxLength();
}
