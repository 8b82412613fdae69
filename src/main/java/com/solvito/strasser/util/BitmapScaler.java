/*
 * Scales bitmaps to a width and looks up fixed left margins for up to four key rows.
 */
package com.solvito.strasser.util;

import android.graphics.Bitmap;

/**
 * Bitmap scaling and the left margins of the key rows.
 */
public final class BitmapScaler
{
	/**
	 * Left margin of each key row, in pixels. Only the first row is set off from the edge.
	 */
	private static final int[] ROW_MARGINS = { 20, 0, 0, 0 };

	/**
	 * @return The bitmap scaled to the given width, keeping its aspect ratio.
	 */
	public static Bitmap scaleToWidth(final Bitmap bitmap, final int width) {
		// The float cast avoids integer division: a 200x100 bitmap scaled to width 300 gets height
		// round(100 * 300 / 200) = 150.
		final int height = Math.round(bitmap.getHeight() * (float)width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static int getRowMargin(final int row) {
		// Row must be 0 to 3, or the lookup throws ArrayIndexOutOfBoundsException.
		return ROW_MARGINS[row];
	}
}
