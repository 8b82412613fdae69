package com.solvito.strasser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.strasser.ui.TouchHelper;
import com.solvito.strasser.util.BitmapScaler;
import com.solvito.strasser.util.ButtonRowSizes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Main activity.
 */
public class StrasserHarmonikaActivity extends Activity {
	/**
	 * Button drawable (to be shared) in normal mode.
	 */
	private static BitmapDrawable buttonBackground = null;

	/**
	 * Button drawable (to be shared) in normal mode, pressed.
	 */
	private static BitmapDrawable buttonPressedBackground = null;

	/**
	 * Button drawable (to be shared) in high contrast mode.
	 */
	private static BitmapDrawable highContrastBackground = null;

	/**
	 * Button drawable (to be shared) in high contrast mode, pressed.
	 */
	private static BitmapDrawable highContrastPressedBackground = null;

	/**
	 * Row count determines what type of accordion we render.
	 */
	private int rowCount = 0;

	/**
	 * DPI-independent width of button, in pixels (with small spacing).
	 */
	private int buttonWidth;

	/**
	 * DPI-independent height of button, in pixels (with small spacing).
	 */
	private int buttonHeight;

	/**
	 * Layout for keyboard (decoration and buttons).
	 */
	private LinearLayout keyboardLayout;

	/**
	 * Metrics about our window DPI.
	 */
	private DisplayMetrics metrics;

	/**
	 * Configuration used for tuning our harmonica.
	 */
	private TuningConfiguration tuningConfig = null;

	/**
	 * All currently active touch points.
	 */
	private ArrayList<Point> activePoints = null;

	/**
	 * Button list.
	 */
	private ArrayList<TextView> buttons = null;

	/**
	 * Helper class for events.
	 */
	private TouchHelper touchHelper;

	/**
	 * Bellows view.
	 */
	private static ImageView bellowsView = null;

	/**
	 * Tells if bellows currently are closed.
	 */
	private boolean bellowsClosed = false;

	/**
	 * Defines the area where the bellows start.
	 */
	private int splitX;

	/**
	 * Current sound player implementation.
	 */
	private SoundPlayer soundPlayer = null;

	/**
	 * Utility method used to create a button with the given text.
	 */
	private Button createButton(final int text) {
		final Button button = new Button(this);
		button.setBackgroundResource(R.drawable.ui_button);
		button.setText(text);
		// The tag holds the string resource id. Keyboard buttons instead hold a 1-based sound
		// index.
		button.setTag(new Integer(text));
		button.setTextColor(Color.LTGRAY);
		button.setOnTouchListener(touchHelper.getTouchListener());
		// The height is in raw pixels and is not scaled by density.
		button.setHeight(40);
		return button;
	}

	/**
	 * Utility method used to create a row.
	 */
	private LinearLayout createRow(float windowHeightRatio, boolean hasMargins) {
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final int left = rowCount == 3 ? 35 : 100;
		final int right = rowCount == 3 ? 57 : 115;
		// The row width is the middle image width minus both side margins. For three rows this
		// takes away 35 + 57 = 92 pixels.
		final int width = BellowsImages.getMiddleBitmap(rowCount, this).getWidth() - (left + right);
		// 40 pixels are held back for the 20-pixel top and bottom margins.
		final int height = getWindowFrame().height() - 40;
		// With a ratio of 0.5, each of the two inner rows takes half of this height.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			width, (int)(height * windowHeightRatio));
		if (hasMargins) {
			params.setMargins(left, 20, right, 20);
		}
		layout.setLayoutParams(params);
		return layout;
	}

	/**
	 * @param p
	 *            Screen coordinates.
	 * @return Button at position p, or null if no button can be found.
	 */
	private TextView findButtonAt(final Point p) {
		// This is a linear scan, and the first button whose on-screen rectangle holds p wins.
		for (final Iterator<TextView> iterator = buttons.iterator(); iterator.hasNext();) {
			final TextView view = iterator.next();
			if (contains(p, view)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * @param p
	 *            Position used for finding button.
	 * @param pressed
	 *            Tells if button should be pressed or not in method.
	 */
	private void activateButtonAt(final Point p, final boolean pressed) {
		// Points at or right of splitX belong to the bellows and never hit a button.
		if (p.x < splitX) {
			final TextView button = findButtonAt(p);
			if (button != null) {
				updateButton(button, pressed);
			}
		}
	}

	/**
	 * Updates text and background for a given button.
	 */
	private void updateButton(final TextView button, final boolean pressed) {
		// Tags are 1-based and tuning indices are 0-based, so tag 1 reads entry 0.
		int index = (Integer)button.getTag();
		// Closed bellows play the pressed sound, and open bellows play the released sound.
		String sound = (bellowsClosed
			? tuningConfig.getPressedSound(index - 1)
			: tuningConfig.getReleasedSound(index - 1));
		if (pressed) {
			// A sound is started only when it is not already playing, so a second touch on the
			// same note does not restart it.
			if (!soundPlayer.isSoundPlaying(sound)) {
				setButtonBackground(button, true);
				soundPlayer.startSound(sound);
			}
			// The trailing space makes the label of a held button differ from its idle label.
			button.setText(formatLabel(sound) + " ");
		}
		else {
			setButtonBackground(button, false);
			soundPlayer.stopSound(sound);
			button.setText(formatLabel(sound));
		}
	}

	/**
	 * @return Formatted label for sound.
	 */
	private String formatLabel(final String sound) {
		String label = "";
		if (showButtonLabels()) {
			// The last character of a sound name must be a digit that gives the number of
			// apostrophes, so "c2" becomes "c'' ". Any other ending throws NumberFormatException,
			// and so does an empty name.
			label = sound.substring(0, sound.length() - 1);
			int count = Integer.parseInt(sound.substring(sound.length() - 1));
			for (int i = 0; i < count; i++) {
				label += "'";
			}
			return label + " ";
		}
		return label;
	}

	/**
	 * Render keyboard using estimated physical size.
	 * 
	 * @param physicalHeight Physical height of the window, in centimeters.
	 */
	private void buildButtons(float physicalHeight) {
		buttons = new ArrayList<>();
		activePoints = new ArrayList<>();
		// physicalHeight is the window height in centimetres, with one button per 2 cm. For
		// example, 12.7 cm gives 6.
		final int numberInRowHint = (int)Math.floor(physicalHeight / 2.0f);
		// Adding this back to buttonWidth gives buttonHeight, which is the vertical pitch of one
		// button.
		final int buttonSpacing = buttonHeight - buttonWidth;
		final int heightUsedByButtons = ((buttonWidth + buttonSpacing) * (numberInRowHint));
		final Rect frame = getWindowFrame();
		// Centres the column of buttons vertically in the window.
		final int topMargin = (frame.height() - heightUsedByButtons) / 2;
		// Indices count down from the highest button: 35 for three rows, 36 for four.
		int currentIndex = (rowCount == 3 ? 35 : 36);
		for (int row = 0; row < rowCount; ++row) {
			int buttonCount = 0;
			int offset = 0;
			// Rows 0 and 2 hold one button fewer and are shifted by half a pitch. Row 3 holds two
			// fewer and is shifted by a full pitch, which gives the staggered layout. With a hint
			// of 6, the rows get 5, 6, 5 and 4 buttons.
			switch (row) {
				case 0:
				case 2:
					buttonCount = numberInRowHint - 1;
					offset = (buttonWidth + buttonSpacing) / 2;
					break;
				case 1:
					buttonCount = numberInRowHint;
					break;
				case 3:
					buttonCount = numberInRowHint - 2;
					offset = (buttonWidth + buttonSpacing);
					break;
				default:
					break;
			}
			//-- Buttons of this row that do not fit are skipped.
			final int skippedButtons = ButtonRowSizes.rowSizes[row] - buttonCount;

			final LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				buttonWidth, LinearLayout.LayoutParams.FILL_PARENT);
			// The left margin comes from the row table. The top margin adds the stagger to the
			// centring offset.
			params.setMargins(BitmapScaler.getRowMargin(row), offset + topMargin, 0, 0);
			buttonLayout.setLayoutParams(params);

			for (int i = 0; i < buttonCount; ++i) {
				final TextView button = new TextView(this);
				// Labels start with released sounds, which matches the open-bellows state.
				final String sound = tuningConfig.getReleasedSound(currentIndex - 1);
				final int w = buttonWidth;
				final int h = w + buttonSpacing;
				button.setMinimumHeight(h);
				button.setMinimumWidth(w);
				// The 1-based tuning index used by every sound lookup for this button.
				button.setTag(Integer.valueOf(currentIndex));
				button.setText(formatLabel(sound));
				button.setTextSize(18f);
				button.setGravity(Gravity.CENTER);
				setButtonBackground(button, false);
				buttonLayout.addView(button);
				buttons.add(button);
				--currentIndex;
			}
			// Skips the indices of buttons that did not fit, so each row uses exactly
			// rowSizes[row] indices and the next row stays aligned with the tuning. If 5 of 11
			// fit, 6 indices are skipped.
			currentIndex -= skippedButtons;
			keyboardLayout.addView(buttonLayout);
		}

		//-- Since we've been adding buttons to the top first, we update our list.
		Collections.reverse(buttons);
	}

	/**
	 * Picks one of the four static drawables, so all buttons share the same instances.
	 */
	private void setButtonBackground(final TextView button, final boolean pressed) {
		@SuppressWarnings("deprecation")
		Drawable drawable = isHighContrast()
			? (pressed ? highContrastPressedBackground : highContrastBackground)
			: (pressed ? buttonPressedBackground : buttonBackground);
		button.setBackgroundDrawable(drawable);
	}

	/**
	 * Update labels for all buttons.
	 */
	public final void updateLabels() {
		// Labels here always use released sounds, whatever the bellows state. With labels off,
		// every button gets an empty label.
		for (final TextView view : buttons) {
			String label = "";
			if (showButtonLabels()) {
				label = formatLabel(tuningConfig.getReleasedSound(((Integer)view.getTag()).intValue() - 1));
			}
			view.setText(label);
		}
	}

	/**
	 * Update labels for all buttons and switch the sounds of held buttons to
	 * the current bellows direction.
	 */
	private void refreshButtons() {
		TextView view;
		// First relabels every button for the current direction, then switches the sound of each
		// held button.
		for (final TextView button : buttons) {
			final int index = (Integer)button.getTag();
			String sound = (bellowsClosed
				? tuningConfig.getPressedSound(index - 1)
				: tuningConfig.getReleasedSound(index - 1));
			button.setText(formatLabel(sound));
		}
		String newSound;
		String oldSound;
		for (final Point point : activePoints) {
			view = findButtonAt(point);
			if (view == null) {
				continue;
			}
			final int index = (Integer)view.getTag();
			if (bellowsClosed) {
				newSound = tuningConfig.getPressedSound(index - 1);
				oldSound = tuningConfig.getReleasedSound(index - 1);
			}
			else {
				newSound = tuningConfig.getReleasedSound(index - 1);
				oldSound = tuningConfig.getPressedSound(index - 1);
			}
			// The old sound is stopped before the new one starts, so a held button never plays
			// both directions.
			soundPlayer.stopSound(oldSound);
			soundPlayer.startSound(newSound);
		}
	}

	/**
	 * @return True if any active point fullfills <code>p.x >= splitX</code>.
	 */
	private boolean anyPointOnBellows() {
		for (final Point activePoint : activePoints) {
			if (activePoint.x >= splitX) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Tuning used for playing keyboard.
	 */
	private String getTuning() {
		// This default must match a configuration name, or setTuning throws.
		return preferences.getString("tuning", "G-C-F-B");
	}

	/**
	 * Callback method used for setting current volume.
	 */
	public final void setVolume(final float v) {
		if (v != getVolume()) {
			// Each setter stores only on change. commit writes synchronously.
			preferences.edit().putFloat("volume", v).commit();
			soundPlayer.setVolume(v);
		}
	}

	/**
	 * @param newTuning Used for tuning our keyboard.
	 */
	public final void setTuning(final String newTuning) {
		if (!getTuning().equals(newTuning)) {
			preferences.edit().putString("tuning", newTuning).commit();
			tuningConfig.setTuning(newTuning);
		}
	}

	/**
	 * @param b If <code>true</code>, labels will be shown.
	 */
	public final void setButtonLabels(final boolean b) {
		if (b != showButtonLabels()) {
			preferences.edit().putBoolean("button_labels", b).commit();
			updateLabels();
		}
	}

	public final DisplayMetrics getDisplayMetrics() {
		return metrics;
	}

	/**
	 * @param b Tells if high contrast should be used for our keyboard.
	 */
	public final void setHighContrast(final boolean b) {
		if (b != isHighContrast()) {
			preferences.edit().putBoolean("high_contrast", b).commit();
			// Held buttons are reset to the unpressed background as well.
			for (final TextView button : buttons) {
				setButtonBackground(button, false);
			}
		}
	}

	private Button tuningButton = null;
	private Button optionsButton = null;
	private Button infoButton;
	private Button helpButton;

	public final Button getTuningButton() {
		return tuningButton;
	}

	public final Button getOptionsButton() {
		return optionsButton;
	}

	public final Button getInfoButton() {
		return infoButton;
	}

	public final Button getHelpButton() {
		return helpButton;
	}

	/**
	 * @return Volume settings of our soundplayer.
	 */
	public final float getVolume() {
		return preferences.getFloat("volume", 0.5f);
	}

	/**
	 * @return Tells if labels should be shown for buttons.
	 */
	public final boolean showButtonLabels() {
		return preferences.getBoolean("button_labels", true);
	}

	/**
	 * This is null until onCreate assigns it, so none of the preference getters or setters may run
	 * before then.
	 */
	private SharedPreferences preferences = null;

	public final boolean isHighContrast() {
		return preferences.getBoolean("high_contrast", false);
	}

	/**
	 * @return Row count (3 or 4 types of keyboards).
	 */
	public final int getRowCount() { return rowCount; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			metrics = new DisplayMetrics();
			requestWindowFeature(Window.FEATURE_NO_TITLE );
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// 0.5905512 in is 1.5 cm and 0.78740156 in is 2 cm. At 160 dpi these give 94 and 126
			// pixels.
			buttonWidth = Math.round(0.5905512f * metrics.xdpi);
			buttonHeight = Math.round(0.78740156f * metrics.xdpi);
			// Screens narrower than 768 pixels get the three-row layout.
			rowCount = (metrics.widthPixels < 768 ? 3 : 4);
			keyboardLayout = new LinearLayout(this);
			keyboardLayout.setOrientation(LinearLayout.HORIZONTAL);
			final Rect frame = getWindowFrame();
			final int windowWidth = frame.width();
			final int windowHeight = frame.height();

			//-- Reserve space for buttons and build steps placeholder,
			//-- taking DPI into account.
			//-- Since button widths are actually given in physical units,
			//-- we have to compute it out using the DPI.
			int spaceWidth = BitmapScaler.getRowMargin(0);
			int buttonWidthSum = (buttonWidth * rowCount);
			int stepsWidth = (spaceWidth + buttonWidthSum);
			Bitmap tmpStepsBitmap = BellowsImages.getStepsBitmap(rowCount, this);
			Bitmap steps = BitmapScaler.scaleToWidth(tmpStepsBitmap, stepsWidth);
			Bitmap middle = BellowsImages.getMiddleBitmap(rowCount, this);
			Bitmap logo = (rowCount == 3
				? BitmapFactory.decodeResource(getResources(), R.drawable.logo3)
				: BitmapFactory.decodeResource(getResources(), R.drawable.logo4));
			// Touches at x >= splitX count as on the bellows. The 10 pixels extend the keyboard
			// side past the steps image.
			splitX = (steps.getWidth() + 10);
			int logoOffset = (rowCount == 3 ? 47 : 107);

			//-- Once we're committed to building, no step back. Fail or render ;)
			Bitmap result = Bitmap.createBitmap(windowWidth, windowHeight, steps.getConfig());
			Matrix m;
			// Composes the background: steps at the left, the middle part bottom-aligned to its
			// right, and the logo centred vertically over the middle part.
			Canvas c = new Canvas(result);
			m = new Matrix();
			c.drawBitmap(steps, m, null);
			m = new Matrix();
			m.postTranslate(steps.getWidth(), windowHeight - middle.getHeight());
			c.drawBitmap(middle, m, null);
			m = new Matrix();
			m.postTranslate(logoOffset + steps.getWidth(), (windowHeight - logo.getHeight()) / 2);
			c.drawBitmap(logo, m, null);
			keyboardLayout.setBackgroundDrawable(new BitmapDrawable(result));
			setContentView(keyboardLayout);

			//-- Read preferences and apply them instantly.
			preferences = getPreferences(MODE_PRIVATE);
			// Each value here equals its stored one, so these setters write nothing and leave the
			// still-null soundPlayer and buttons untouched.
			// The player gets the stored volume where it is created, below.
			setVolume(getVolume());
			setHighContrast(isHighContrast());
			setButtonLabels(showButtonLabels());

			//-- Set up required components.
			final InputStream stream = getResources().openRawResource(R.raw.configuration);
			tuningConfig = new TuningConfiguration(stream);
			// If the stored tuning name is absent from the configuration, this throws
			// NullPointerException.
			tuningConfig.setTuning(getTuning());
			soundPlayer = new SoundPlayerImpl(this);
			soundPlayer.setVolume(getVolume());
			// touchHelper must exist before createButton runs, since createButton asks it for the
			// listener.
			touchHelper = new TouchHelper(this, tuningConfig);

            //-- Init button background drawables if necessary.
            if (buttonBackground == null) {
                // The static drawables are built once per process and scaled to the first
                // activity's buttonWidth. Later activities reuse them.
                buttonBackground = new BitmapDrawable(BitmapScaler.scaleToWidth(
                    ((BitmapDrawable)getResources().getDrawable(R.drawable.button)).getBitmap(), buttonWidth));
                buttonBackground.setGravity(Gravity.CENTER);
            }
            if (buttonPressedBackground == null) {
                buttonPressedBackground = new BitmapDrawable(BitmapScaler.scaleToWidth(
                    ((BitmapDrawable)getResources().getDrawable(R.drawable.button_pressed)).getBitmap(), buttonWidth));
                buttonPressedBackground.setGravity(Gravity.CENTER);
            }
            if (highContrastBackground == null) {
                highContrastBackground = new BitmapDrawable(BitmapScaler.scaleToWidth(
                    ((BitmapDrawable)getResources().getDrawable(R.drawable.button_highcontrast)).getBitmap(), buttonWidth));
                highContrastBackground.setGravity(Gravity.CENTER);
            }
            if (highContrastPressedBackground == null) {
                highContrastPressedBackground = new BitmapDrawable(BitmapScaler.scaleToWidth(
                    ((BitmapDrawable)getResources().getDrawable(R.drawable.button_pressed_highcontrast)).getBitmap(), buttonWidth));
                highContrastPressedBackground.setGravity(Gravity.CENTER);
            }

			//-- Build buttons.
			final float physicalHeight = ((getWindowFrame().height() / metrics.ydpi) * 2.54f);
			// The height is converted to centimetres: 720 pixels at 240 dpi is 3 in, or 7.62 cm.
			buildButtons(physicalHeight);

			//-- Build button row
			tuningButton = createButton(R.string.tuning);
			optionsButton = createButton(R.string.options);
			helpButton = createButton(R.string.help);
			infoButton = createButton(R.string.info);

			//-- Render actual layout out.
			LinearLayout menuLayout = createRow(1, true);
			LinearLayout topMenuLayout = createRow(0.5f, false);
			LinearLayout bottomMenuLayout = createRow(0.5f, false);
			bottomMenuLayout.setGravity(Gravity.BOTTOM);

			// menuLayout spans the full height with margins. topMenuLayout holds the top two
			// buttons, and bottomMenuLayout is bottom-aligned.
			topMenuLayout.addView(tuningButton);
			topMenuLayout.addView(optionsButton);
			bottomMenuLayout.addView(helpButton);
			bottomMenuLayout.addView(infoButton);

			menuLayout.addView(topMenuLayout);
			menuLayout.addView(bottomMenuLayout);

			keyboardLayout.addView(menuLayout);
			bellowsView = new ImageView(this);
			bellowsView.setBackgroundResource(R.drawable.bellows_close);

			// The width left for the bellows after the steps and middle images. The bellows layout
			// takes the smaller of this and the bellows image width.
			int bellowsSpace = getWindowFrame().width() - (BellowsImages.getStepsBitmap(rowCount, this).getWidth() + BellowsImages.getMiddleBitmap(rowCount, this).getWidth());
			int bellowsWidth = BitmapFactory.decodeResource(getResources(), R.drawable.balg_0).getWidth();
			int bellowsLayoutWidth = (bellowsWidth < bellowsSpace ? bellowsWidth : bellowsSpace);
			bellowsView.setLayoutParams(new LinearLayout.LayoutParams(bellowsWidth, LinearLayout.LayoutParams.FILL_PARENT));
			final LinearLayout bellowsLayout = new LinearLayout(this);
			bellowsLayout.setOrientation(LinearLayout.VERTICAL);
			bellowsLayout.setLayoutParams(new LinearLayout.LayoutParams(bellowsLayoutWidth, LinearLayout.LayoutParams.FILL_PARENT));
			bellowsLayout.addView(bellowsView);
			keyboardLayout.addView(bellowsLayout);

			// Help is shown on the first start only, after which the flag is stored as false.
			if (preferences.getBoolean("show_help", true)) {
				touchHelper.showHelp();
				preferences.edit().putBoolean("show_help", false).commit();
			}
		} catch (Exception e) {
		    // Any setup failure is printed, and the activity finishes rather than run half-built.
		    e.printStackTrace();
		    finish();
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The pointer index comes from the action bits. activePoints is kept in pointer-index
		// order.
		int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int x = (int)event.getX(index);
		int y = (int)event.getY(index);
		Point currentPoint = null;
		Point p0 = null;
		Point p1 = null;
		TextView button = null;
		TextView button2 = null;
		currentPoint = new Point(x, y);

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Removing by position also shifts later pointers down to their new indices.
				activePoints.remove(index);
				activateButtonAt(currentPoint, false);
			break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				activePoints.add(index, currentPoint);
				activateButtonAt(currentPoint, true);
			break;
			case MotionEvent.ACTION_MOVE:
				// For each pointer, the previous point p0 and the new point p1 are compared
				// against splitX.
				for (int i = 0; i < event.getPointerCount(); ++i) {
					int currentX = (int)event.getX(i);
					int currentY = (int)event.getY(i);
					p1 = new Point(currentX, currentY);
					p0 = activePoints.get(i);

					// A finger moving from the bellows onto the keys presses the button under it.
					if (p0.x >= splitX && p1.x < splitX) {
						button2 = findButtonAt(p1);
						if (button2 != null) {
							updateButton(button2, true);
						}
					}
					else if (p0.x < splitX && p1.x >= splitX) {
						// A finger leaving the keys for the bellows releases the button it left.
						button2 = findButtonAt(p0);
						if (button2 != null) {
							updateButton(button2, false);
						}
					}
					else if (p0.x < splitX || p1.x < splitX) {
						// When sliding within the keys, the old button is released and the new one
						// pressed, but only if they differ.
						button = findButtonAt(p0);
						button2 = findButtonAt(p1);
						if (button2 != null && button != null) {
							if (!button.equals(button2)) {
								activateButtonAt(p0, false);
								activateButtonAt(p1, true);
							}
						}
						else if (button2 == null && button != null) {
							activateButtonAt(p0, false);
						}
						else if (button2 != null && button == null) {
							activateButtonAt(p1, true);
						}
					}

					// The new point replaces p0 at the same index.
					activePoints.remove(p0);
					activePoints.add(i, p1);
				}
			break;
			default:
			break;
		}

		//-- Determine if bellows should be shown in closed state, refresh if necessary.
		boolean anyOnBellow = anyPointOnBellows();
		// Any finger on the bellows counts as closed. A change restarts the animation and switches
		// the sounds of held buttons.
		if (bellowsClosed != anyOnBellow) {
			bellowsClosed = anyOnBellow;
			if (bellowsClosed) {
				// Both bellows drawables must be animation lists, since the background is cast to
				// AnimationDrawable.
				bellowsView.setBackgroundResource(R.drawable.bellows_close);
			} else {
				bellowsView.setBackgroundResource(R.drawable.bellows_open);
			}
			((AnimationDrawable)bellowsView.getBackground()).start();
			refreshButtons();
		}
		return true;
	}

	private boolean contains(final Point p, final View view) {
		final int[] location = new int[2];
		// Bounds are taken on screen, so p must be in screen coordinates.
		view.getLocationOnScreen(location);
		final int left = location[0];
		final int top = location[1];
		return new Rect(
			left,
			top,
			left + view.getWidth(),
			top + view.getHeight()).contains(p.x, p.y);
	}

	private Rect getWindowFrame() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame;
	}
}
