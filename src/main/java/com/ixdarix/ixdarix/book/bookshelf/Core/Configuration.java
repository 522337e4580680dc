/*
 * Holds shared constants: animation and release durations, a preference file name with keys for
 * night mode, text size, text color and background color, and names for the descriptor file, temp
 * directory and thumbnail folder.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

public class Configuration {
	public static final int ANIMATION_DURATION = 350;
	public static final int RELEASE_DURATION = 250;
	
	public static final String PREF_NAME = "IXDARIX_PDF_BOOK";
	public static final String PREF_NIGHT_MODE = "PREF_NIGHT_MODE";
	public static final String PREF_TEXT_SIZE = "PREF_TEXT_SIZE";
	public static final String PREF_TEXT_COLOR = "PREF_TEXT_COLOR";
	public static final String PREF_BG_COLOR = "PREF_BG_COLOR";
	public static final String DESCRIPTOR_PATH = "descriptor.plist";
	public static final String TEMP_DIR_NAME = "temp";
	public static final String THUMB_PATH = "Thumb/";
}
