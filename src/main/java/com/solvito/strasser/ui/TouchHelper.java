/*
 * Turns taps on the menu buttons into dialogs. One instance serves every menu button: onTouch
 * reads the button's tag as a string resource id and, when the finger lifts, opens the tuning
 * chooser, the options dialog, or a help or info message. Each dialog writes straight back into
 * the activity. A tuning choice sets the tuning and then relabels the keys, and each option is
 * applied as soon as its control changes, so OK in the options dialog only closes it.
 */
package com.solvito.strasser.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvito.strasser.R;
import com.solvito.strasser.StrasserHarmonikaActivity;
import com.solvito.strasser.TuningConfiguration;

import java.util.Arrays;

/**
 * Handles the menu buttons and shows their dialogs.
 */
public final class TouchHelper implements View.OnTouchListener
{
	private final StrasserHarmonikaActivity activity;
	private final TuningConfiguration tuningConfig;

	public TouchHelper(final StrasserHarmonikaActivity activity, final TuningConfiguration tuningConfig) {
		this.activity = activity;
		this.tuningConfig = tuningConfig;
	}

	/**
	 * @return Listener for the menu buttons, whose tag is their string id.
	 */
	public final View.OnTouchListener getTouchListener() {
		return this;
	}

	/**
	 * Opens the dialog of the menu button when the finger is lifted. The button still shows its
	 * pressed state, since the event is not consumed.
	 */
	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Every view given this listener must carry an Integer tag: a null tag fails on
			// unboxing, and a tag of another type fails the cast.
			switch ((Integer)view.getTag()) {
				case R.string.tuning:
					showTuning();
					break;
				case R.string.options:
					showOptions();
					break;
				case R.string.help:
					showHelp();
					break;
				case R.string.info:
					showMessage(R.string.info, R.string.info_text);
					break;
				default:
					break;
			}
		}
		return false;
	}

	public final void showHelp() {
		showMessage(R.string.help, R.string.help_text);
	}

	private void showMessage(final int title, final int message) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * Offers the tunings of the configuration, with the current one checked.
	 */
	private void showTuning() {
		// The click handler indexes this same array, so list position which always maps to
		// names[which].
		final String[] names = tuningConfig.getConfigurations().keySet().toArray(new String[0]);
		// If the stored name is not a key, indexOf gives -1 and the list opens with no item
		// checked.
		final int current = Arrays.asList(names).indexOf(tuningConfig.getTuningName());
		new AlertDialog.Builder(activity)
			.setTitle(R.string.tuning)
			.setSingleChoiceItems(names, current, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// The tuning is set before the labels are redrawn, so the labels read the new
					// tuning. Dismissing at once makes one tap both choose and close.
					activity.setTuning(names[which]);
					activity.updateLabels();
					dialog.dismiss();
				}
			})
			.show();
	}

	/**
	 * Volume, high contrast and key labels, each applied as soon as it changes.
	 */
	private void showOptions() {
		final LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);
		final TextView volumeLabel = new TextView(activity);
		volumeLabel.setText(R.string.volume);
		layout.addView(volumeLabel);
		final SeekBar volume = new SeekBar(activity);
		volume.setMax(100);
		// The volume is a fraction mapped onto 0 to 100, so 0.2 becomes 20. The progress is set
		// before the listener is attached, so opening the dialog does not call setVolume.
		volume.setProgress(Math.round(activity.getVolume() * 100));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				// This runs for drags and for programmatic changes alike, since fromUser is not
				// checked. Progress 20 gives 0.2f.
				activity.setVolume(progress / 100f);
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}
		});
		layout.addView(volume);
		// As with the seek bar, addCheckBox sets the state before this listener is attached, so
		// the initial value is not written back.
		addCheckBox(layout, R.string.high_contrast, activity.isHighContrast()).setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton button, final boolean checked) {
					activity.setHighContrast(checked);
				}
			});
		addCheckBox(layout, R.string.button_labels, activity.showButtonLabels()).setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton button, final boolean checked) {
					activity.setButtonLabels(checked);
				}
			});
		new AlertDialog.Builder(activity)
			.setTitle(R.string.options)
			.setView(layout)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * Returns the box so the caller attaches its listener after the initial state. Children end up
	 * in the order label, seek bar, high contrast, labels, which the tests read as indices 0 to 3.
	 */
	private CheckBox addCheckBox(final LinearLayout layout, final int text, final boolean checked) {
		final CheckBox box = new CheckBox(activity);
		box.setText(text);
		box.setChecked(checked);
		layout.addView(box);
		return box;
	}
}
