/*
 * Renders the activity under Robolectric at two screen sizes and writes each drawn window to a
 * PNG. Each test sets the size through its qualifiers. start builds the activity through setup,
 * runs pending main-looper work, then draws the decor view into a bitmap of the view's own size.
 */
package com.solvito.strasser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, as Android would, and saves each screen as a PNG
 * under target/. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	@Config(qualifiers = "w640dp-h400dp-land-mdpi")
	public void small() throws Exception {
		start("target/start-640x400.png");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void large() throws Exception {
		start("target/start-1280x800.png");
	}

	private void start(final String file) throws Exception {
		final StrasserHarmonikaActivity activity = Robolectric.buildActivity(StrasserHarmonikaActivity.class).setup().get();
		// Work posted to the main looper during setup runs here, so it shows in the drawing.
		shadowOf(getMainLooper()).idle();
		final View screen = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the decor view must already be laid out.
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target folder does not exist. The stream is closed even
		// when compress fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
