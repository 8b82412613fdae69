package com.solvito.strasser;

import android.content.Context;

/**
 * Common basis for sound players.
 */
public abstract class SoundPlayerBase implements SoundPlayer
{
	protected Context context;

	/**
	 * @param context Context used for retrieving sound files.
	 */
	public SoundPlayerBase(final Context context) {
		// SoundThread reads this context to open the sound assets.
		this.context = context;
	}
}
