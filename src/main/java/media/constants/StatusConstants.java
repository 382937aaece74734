/*
 * Declares ten int constants, STATUS_1 to STATUS_10, each one less than its suffix, running
 * consecutively from 0 through 9.
 */
package media.constants;

public interface StatusConstants {
	public static final int STATUS_1 = 0;
	public static final int STATUS_2 = 1;
	public static final int STATUS_3 = 2;
	public static final int STATUS_4 = 3;
	public static final int STATUS_5 = 4;
	public static final int STATUS_6 = 5;
	public static final int STATUS_7 = 6;
	public static final int STATUS_8 = 7;
	public static final int STATUS_9 = 8;
	public static final int STATUS_10 = 9;
}
