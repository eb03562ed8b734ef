package com.wily.util;

/**
 * Stand-in for the host monitoring agent's API, not shipped: string helpers.
 */
public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Replaces every occurrence of tag in text with value. */
	public static String replace(String text, String tag, String value) {
		return text.replace(tag, value);
	}
}
