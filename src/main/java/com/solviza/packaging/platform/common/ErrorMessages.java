/*
 * Shared error message text as constants; PLUGIN_ERROR_PREFIX ends in a colon and space so text
 * can follow.
 */
package com.solviza.packaging.platform.common;

public final class ErrorMessages {
	public static final String PLUGIN_ERROR_PREFIX = "PLUGIN ERROR: ";
	public static final String VIBRATE_ERROR = "Error Using Phone Vibrate";
	public static final String LIGHT_ERROR = "Error Using Phone Light(s)";

}
