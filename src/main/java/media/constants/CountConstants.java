/*
 * Declares five int constants, COUNT_1 to COUNT_5, each one less than its suffix (0 to 4).
 */
package media.constants;

public interface CountConstants {
	public static final int COUNT_1 = 0;
	public static final int COUNT_2 = 1;
	public static final int COUNT_3 = 2;
	public static final int COUNT_4 = 3;
	public static final int COUNT_5 = 4;
}
