package com.solvito.strasser;

/**
 * Simplistic interface for playing sounds. There might be multiple
 * implementations as device involved may or may not support multiple
 * channels.
 */
public interface SoundPlayer {
	void setVolume(final float v);
	/**
	 * Sounds are keyed by name, and isSoundPlaying uses the same key.
	 */
	void startSound(final String sound);
	void stopSound(final String sound);
	boolean isSoundPlaying(final String sound);
}
