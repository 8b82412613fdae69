package com.solvito.strasser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * This class encapsulates all images we use in-game for the bellows.
 */
public final class BellowsImages
{
	/**
	 * @return Bitmap used for steps.
	 */
	public static Bitmap getStepsBitmap(final int rowCount, final Context context) {
		// Every call decodes a fresh bitmap. Any rowCount other than 3 gets the four-row image.
		return (rowCount == 3
			? BitmapFactory.decodeResource(context.getResources(), R.drawable.steps3)
			: BitmapFactory.decodeResource(context.getResources(), R.drawable.steps4));
	}

	/**
	 * Decodes anew on each call, with the same rowCount rule as the steps.
	 */
	public static Bitmap getMiddleBitmap(final int rowCount, final Context context) {
		return (rowCount == 3
			? BitmapFactory.decodeResource(context.getResources(), R.drawable.middle3)
			: BitmapFactory.decodeResource(context.getResources(), R.drawable.middle4));
	}
}
