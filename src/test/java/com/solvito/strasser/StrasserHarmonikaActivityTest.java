/*
 * Drives the activity under Robolectric with synthetic touches and checks labels, dialogs, stored
 * settings and the audio written to AudioTrack. A ShadowAudioTrack listener records each track's
 * first written buffer. awaitTrack polls for the n-th track and compares those bytes with the wav
 * asset. Notes play on SoundThread threads, so every test ends by stopping and joining them.
 * Calling start() a second time builds a fresh activity that reads what the first one stored,
 * which is how kept settings are checked.
 */
package com.solvito.strasser;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioTrack;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class StrasserHarmonikaActivityTest {
	/** Every AudioTrack written to, with its first bytes. */
	private final List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
	/**
	 * These collections are filled from the sound threads while the test thread polls them, hence
	 * the concurrent types.
	 */
	private final Map<AudioTrack, byte[]> firstBytes = new ConcurrentHashMap<>();
	private StrasserHarmonikaActivity activity;

	@Before
	public void listen() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// putIfAbsent returns null only on a track's first write, so tracks lists each track
			// once, in order of first write, which is the n that awaitTrack counts. The clone
			// keeps the bytes as they were at that write.
			if (firstBytes.putIfAbsent(track, data.clone()) == null) {
				tracks.add(track);
			}
		});
	}

	@After
	public void stopSounds() throws InterruptedException {
		// Each sound thread is stopped and joined so that none outlives the test and writes into
		// the next test's listener.
		for (final Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SoundThread) {
				((SoundThread)thread).requestStop();
				thread.join();
			}
		}
		// The shadow is reset only after every writer has ended.
		ShadowAudioTrack.resetTest();
	}

	@Test
	public void startShowsThreeRowsAndHelpOnFirstStartOnly() {
		start();
		assertEquals(3, activity.getRowCount());
		// A key label ends in one space; a held key shows a second one, as in "a  " further down.
		assertEquals("a ", key(35).getText().toString());
		assertEquals("c' ", key(34).getText().toString());
		final AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.help_text), shadowOf(help).getMessage().toString());
		start();
		// The second start opens no new dialog, so the latest dialog is still the first one.
		assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void startShowsFourRowsOnLargeScreen() {
		start();
		assertEquals(4, activity.getRowCount());
		assertEquals("fis ", key(36).getText().toString());
		assertEquals("d'' ", key(22).getText().toString());
	}

	@Test
	public void tuningChoiceRelabelsKeysAndIsKept() {
		start();
		click(activity.getTuningButton());
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "G-C-F-B", "A-D-G-C" }, shadowOf(dialog).getItems());
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// Picking the second tuning changes key 35 from "a " to "h ", and the restarted activity
		// keeps it.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("h ", key(35).getText().toString());
		start();
		assertEquals("h ", key(35).getText().toString());
	}

	@Test
	public void optionsAreAppliedAndKept() {
		start();
		click(activity.getOptionsButton());
		// Children are indexed in the order showOptions adds them: 1 is the seek bar, 2 high
		// contrast, 3 key labels.
		final ViewGroup options = (ViewGroup)shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		final Object background = key(35).getBackground();
		((SeekBar)options.getChildAt(1)).setProgress(20);
		((CheckBox)options.getChildAt(2)).setChecked(true);
		final Object highContrast = key(35).getBackground();
		assertNotSame(background, highContrast);
		((CheckBox)options.getChildAt(3)).setChecked(false);
		assertEquals("", key(35).getText().toString());
		// With labels off a held key shows only the held mark.
		touch(MotionEvent.ACTION_DOWN, center(key(35)));
		assertEquals(" ", key(35).getText().toString());
		touch(MotionEvent.ACTION_UP, center(key(35)));

		start();
		// Reads the private player's volume by reflection. The delta 0 is enough because 20 / 100f
		// rounds to exactly 0.2f.
		assertEquals(0.2f, ((SoundPlayerImpl)ReflectionHelpers.getField(activity, "soundPlayer")).volume, 0f);
		// Checks for the very object seen before the restart, not just an equal one.
		assertSame(highContrast, key(35).getBackground());
		assertEquals("", key(35).getText().toString());
	}

	@Test
	public void helpAndInfoShowTheirTexts() {
		start();
		click(activity.getInfoButton());
		assertEquals(activity.getString(R.string.info_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(activity.getHelpButton());
		assertEquals(activity.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void touchPlaysKeyUntilLifted() throws Exception {
		start();
		// The asset manager's reference count is taken before the note, to compare with once the
		// note has stopped.
		final int assetsOpen = ReflectionHelpers.getField(activity.getAssets(), "mNumRefs");
		final Object background = key(35).getBackground();
		touch(MotionEvent.ACTION_DOWN, center(key(35)));
		assertEquals("a  ", key(35).getText().toString());
		assertNotSame(background, key(35).getBackground());
		final AudioTrack track = awaitTrack(0, "a0");
		touch(MotionEvent.ACTION_UP, center(key(35)));
		assertEquals("a ", key(35).getText().toString());
		assertSame(background, key(35).getBackground());
		// The test waits for the stop before checking counts, so the sound thread has finished
		// closing its asset.
		awaitStopped(track);
		// Each pass of the loop closes the asset it opened, and the file descriptor is closed too.
		// Other streams left to the garbage collector may close meanwhile, so the count may drop.
		assertTrue((int)ReflectionHelpers.getField(activity.getAssets(), "mNumRefs") <= assetsOpen);
		// Unclosed objects from other code are tolerated; only those created in SoundThread fail
		// the test.
		for (final Throwable unclosed : ShadowCloseGuard.getErrors()) {
			assertFalse(Log.getStackTraceString(unclosed).contains("SoundThread"));
		}
	}

	@Test
	public void slideMovesNoteToNextKey() throws Exception {
		start();
		touch(MotionEvent.ACTION_DOWN, center(key(35)));
		final AudioTrack first = awaitTrack(0, "a0");
		// Moving the single pointer onto key 34 releases key 35 and starts c1 as the second track.
		touch(MotionEvent.ACTION_MOVE, center(key(34)));
		assertEquals("a ", key(35).getText().toString());
		assertEquals("c'  ", key(34).getText().toString());
		awaitStopped(first);
		awaitTrack(1, "c1");
	}

	@Test
	public void bellowsSwitchLabelsAndHeldSound() throws Exception {
		start();
		final Point held = center(key(35));
		final Point bellows = new Point(600, 200);
		touch(MotionEvent.ACTION_DOWN, held);
		final AudioTrack released = awaitTrack(0, "a0");
		// The second pointer's index is shifted into the action: ACTION_POINTER_DOWN 5 | (1 << 8)
		// = 261. While it is down, the labels switch and the held a0 gives way to g0.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), held, bellows);
		assertEquals("g ", key(35).getText().toString());
		assertEquals("h ", key(34).getText().toString());
		awaitStopped(released);
		final AudioTrack pressed = awaitTrack(1, "g0");
		// Lifting the second pointer restores the labels and plays a0 again, as the third track.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), held, bellows);
		assertEquals("c' ", key(34).getText().toString());
		awaitStopped(pressed);
		awaitTrack(2, "a0");
	}

	@Test
	public void soundAlreadyPlayingIsNotStartedAgain() {
		// The player is built without an activity, so only its own thread bookkeeping is
		// exercised.
		final SoundPlayerImpl player = new SoundPlayerImpl(RuntimeEnvironment.getApplication());
		player.startSound("g1");
		player.startSound("g1");
		// Counting all SoundThreads in the JVM works because the After step leaves none alive from
		// earlier tests.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof SoundThread).count());
		assertTrue(player.isSoundPlaying("g1"));
		player.stopSound("g1");
		assertFalse(player.isSoundPlaying("g1"));
	}

	@Test
	public void unknownTuningThrowsNullPointerExceptionAndEndsTheStart() {
		// The unknown tuning is stored before start. commit writes synchronously, so the activity
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("StrasserHarmonikaActivity", Context.MODE_PRIVATE).edit().putString("tuning", "X-Y").commit();
		start();
		assertTrue(activity.isFinishing());
		final TuningConfiguration config = new TuningConfiguration(activity.getResources().openRawResource(R.raw.configuration));
		try {
			config.setTuning("X-Y");
			fail();
		} catch (NullPointerException e) {
			assertEquals("could not retrieve tuning X-Y", e.getMessage());
		}
	}

	private void start() {
		// setup runs the activity through create, start and resume. idle then runs the work posted
		// meanwhile.
		activity = Robolectric.buildActivity(StrasserHarmonikaActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
	}

	private TextView key(final int tag) {
		// findViewWithTag compares with equals, so a boxed Integer matches the keys' Integer tags.
		return (TextView)activity.getWindow().getDecorView().findViewWithTag(Integer.valueOf(tag));
	}

	private static Point center(final View view) {
		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
	}

	private static void click(final View view) {
		// DOWN then UP at (1, 1) go straight to the view with no hit test, and TouchHelper acts on
		// the UP. idle lets the dialog show.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(getMainLooper()).idle();
	}

	private void touch(final int action, final Point... points) {
		final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indices, so pointer index 1 in a shifted action is the
			// second point.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i].x;
			coords[i].y = points[i].y;
		}
		// Dispatching to the activity lets the window hit-test the screen coordinates that center
		// gives.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, properties, coords,
			0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Waits for the n-th AudioTrack written to and checks that it streams the given sound.
	 */
	private AudioTrack awaitTrack(final int n, final String sound) throws Exception {
		// Polls 500 times at 10 ms, about 5 seconds. If the track never appears, tracks.get(n)
		// throws.
		for (int i = 0; i < 500 && tracks.size() <= n; i++) {
			Thread.sleep(10);
		}
		final AudioTrack track = tracks.get(n);
		final byte[] written = firstBytes.get(track);
		// Only as many bytes as the first write held are compared. Skipping 44 bytes passes over a
		// canonical WAV header to the samples.
		final byte[] expected = new byte[written.length];
		try (InputStream asset = activity.getAssets().open("harmonika_sounds/" + sound + ".wav")) {
			asset.skip(44);
			asset.read(expected);
		}
		assertArrayEquals(expected, written);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		return track;
	}

	private static void awaitStopped(final AudioTrack track) throws Exception {
		// Same bound of about 5 seconds; the assertion after the loop reports a timeout.
		for (int i = 0; i < 500 && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED; i++) {
			Thread.sleep(10);
		}
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
	}
}
