package com.elvator.support.tts;

/**
 * One choice of a voice setting: the id that is stored and sent in its tag, the name shown, and
 * the text spoken when the choice is reached in a list.
 */
public interface IVoiceSetting {

	int getId();

	String getName();

	String getSpeakingString();
}
