package com.utils;

/**
 * Set by WordSearchActivity before its layout inflates the grid fragment, which reads them.
 */
public class Constants {

	/** Cells per side of the letter grid: 9 or 10. */
	public static int dimension = 9;

	/** Colour of the found words. */
	public static int selectedColor;

	/** The words of the puzzle, at most 8. */
	public static String[] wordList;
}
