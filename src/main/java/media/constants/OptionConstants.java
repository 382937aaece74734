/*
 * Declares nine int constants, OPTION_1 to OPTION_9, each one less than its suffix, running
 * consecutively from 0 up to 8.
 */
package media.constants;

public interface OptionConstants {
	public static final int OPTION_1 = 0;
	public static final int OPTION_2 = 1;
	public static final int OPTION_3 = 2;
	public static final int OPTION_4 = 3;
	public static final int OPTION_5 = 4;
	public static final int OPTION_6 = 5;
	public static final int OPTION_7 = 6;
	public static final int OPTION_8 = 7;
	public static final int OPTION_9 = 8;
}
