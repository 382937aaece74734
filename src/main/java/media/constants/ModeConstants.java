/*
 * Declares eight int constants, MODE_1 to MODE_8, each one less than its suffix, running
 * consecutively from 0 to 7.
 */
package media.constants;

public interface ModeConstants {
	public static final int MODE_1 = 0;
	public static final int MODE_2 = 1;
	public static final int MODE_3 = 2;
	public static final int MODE_4 = 3;
	public static final int MODE_5 = 4;
	public static final int MODE_6 = 5;
	public static final int MODE_7 = 6;
	public static final int MODE_8 = 7;
}
