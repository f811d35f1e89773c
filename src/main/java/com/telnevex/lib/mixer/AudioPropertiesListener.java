package com.telnevex.lib.mixer;

/**
 * Told when the chosen speaker/microphone settings change.
 */
public interface AudioPropertiesListener {

	public void audioPropertiesChanged(AudioProperties properties);
}
