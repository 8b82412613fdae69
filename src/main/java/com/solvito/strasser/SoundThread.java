package com.solvito.strasser;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sound file reader (raw sound file access) & playback class. Simulates
 * multi-channel support in Android.
 */
final class SoundThread extends Thread {
    /**
     * Name of the sound asset to play.
     */
	private String soundName;

	/**
	 * Player owning this thread; provides context and volume.
	 */
	private SoundPlayerImpl player;

	/**
	 * Set this to true when you wish sound to terminate.
	 */
	private volatile boolean stopped = false;

	/**
	 * Audiotrack for using Android audio functionality.
	 */
	private AudioTrack audioTrack = null;

	public SoundThread(final SoundPlayerImpl player, final String soundName) {
		super();
		this.player = player;
		this.soundName = soundName;
	}

	/**
	 * Call this method to communicate stop request off to playback thread.
	 */
	public synchronized final void requestStop() {
		stopped = true;
	}

	/**
	 * Plays the sound file in a loop until a stop is requested.
	 */
	@Override
	public final void run() {
	    try {
            // A sound name maps to the asset "harmonika_sounds/<name>.wav".
            final String file = "harmonika_sounds/" + soundName + ".wav";
            final AssetManager am = player.context.getAssets();
            // openFd needs an uncompressed asset. Otherwise it throws an IOException, and the
            // thread ends silently.
            final AssetFileDescriptor fd = am.openFd(file);
            final long size = fd.getLength();
            fd.close();

            //-- Read in file.
            byte[] buffer = new byte[4096];

            //-- Get audiotrack for sending data to soundcard.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer.length, AudioTrack.MODE_STREAM);
            // Volume is read once, so later changes affect only sounds started afterwards. The
            // files must be 22050 Hz, mono, 16-bit PCM.
            audioTrack.setStereoVolume(player.volume, player.volume);
            audioTrack.play();

            // The file is reopened on each pass, so the note loops until requestStop.
            while (!stopped) {
                InputStream stream = am.open(file);
                //-- Skip the 44 byte WAV header.
                stream.read(buffer, 0, 44);
                int bytesToWrite;
                long bytesLeftToRead = size;
                // Counts down from the file size and ends when 44 bytes remain. A 44,144-byte file
                // yields 44,100 bytes, which is one second at 22050 Hz mono 16-bit.
                while (!stopped && bytesLeftToRead > 44) {
                    bytesToWrite = stream.read(buffer, 0, buffer.length);
                    int written = audioTrack.write(buffer, 0, bytesToWrite);
                    bytesLeftToRead -= written;
                }
                stream.close();
            }
            // An IOException skips stop and release.
            audioTrack.stop();
            audioTrack.release();
        } catch(IOException e) {
	        e.printStackTrace();
        }
	}
}
