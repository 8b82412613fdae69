/*
 * Four counts that add up to 36 tuning indices.
 */
package com.solvito.strasser.util;

/**
 * How many tuning indices each key row uses, from the top row down.
 */
public final class ButtonRowSizes
{
	public static final int[] rowSizes = { 9, 10, 9, 8 };
}
