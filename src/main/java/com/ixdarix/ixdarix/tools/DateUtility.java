/*
 * Turns calendar month numbers into English names.
 */
package com.ixdarix.ixdarix.tools;

/**
 * Date text helpers for the English screens.
 */
public class DateUtility {

	private static final String[] ENG_MONTHS = { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };

	/** The English name of a Calendar.MONTH value (0 is January). */
	public static String convertEngMonth(int month) {
		// Only 0 to 11 are valid, for example 11 gives "December"; any other value throws
		// ArrayIndexOutOfBoundsException.
		return ENG_MONTHS[month];
	}
}
