package com.solvito.strasser;

import android.content.Context;

import java.util.HashMap;

/**
 * Implementation for Android. We use file playback here.
 */
public final class SoundPlayerImpl extends SoundPlayerBase
{
	/**
	 * Holds the threads currently playing, keyed by sound name.
	 */
	private HashMap<String, SoundThread> players = null;

	/**
	 * Current volume.
	 */
	float volume = 1.0f;

	/**
	 * @param context Context used for retrieving sound files.
	 */
	public SoundPlayerImpl(final Context context) {
		super(context);
		players = new HashMap<>();
	}

	/**
	 * Update current volume. 1.0f is the default.
	 */
	@Override
	public final void setVolume(final float v) {
		// This applies only to sounds started after the call.
		volume = v;
	}

	/**
	 * Start playing sound file. If it is already playing, it will not be
	 * started.
	 */
	@Override
	public final void startSound(final String sound) {
		// At most one thread runs per sound name.
		if (!isSoundPlaying(sound)) {
			final SoundThread soundThread = new SoundThread(this, sound);
			soundThread.start();
			players.put(sound, soundThread);
		}
	}

	/**
	 * Stop a given sound by its file name. If there is no such sound, nothing
	 * will happen.
	 */
	@Override
	public final void stopSound(final String sound) {
		final SoundThread player = players.get(sound);
		if (player != null) {
			// The stop is only requested. The old thread may finish its current buffer after
			// removal, so an immediate restart can briefly overlap it.
			player.requestStop();
			players.remove(sound);
		}
	}

	/**
	 * @return If the given sound is currently playing or not.
	 */
	@Override
	public final boolean isSoundPlaying(final String sound) {
		// This reflects the map, not whether the thread is still running.
		return players.containsKey(sound);
	}
}
