/*
 * SIZE_1 to SIZE_8 run from 0 to 7, each one less than its suffix. The rest come in groups of
 * equal values: SIZE_9 and SIZE_10 are 211, SIZE_11 and SIZE_12 are 1400, and SIZE_13 to SIZE_16
 * are 75.
 */
package media.constants;

public interface SizeConstants {

	public static final int SIZE_1 = 0;
	public static final int SIZE_2 = 1;
	public static final int SIZE_3 = 2;
	public static final int SIZE_4 = 3;
	public static final int SIZE_5 = 4;
	public static final int SIZE_6 = 5;
	public static final int SIZE_7 = 6;
	public static final int SIZE_8 = 7;
	public static final int SIZE_9 = 211;
	public static final int SIZE_10 = 211;
	public static final int SIZE_11 = 1400;
	public static final int SIZE_12 = 1400;
	public static final int SIZE_13 = 75;
	public static final int SIZE_14 = 75;
	public static final int SIZE_15 = 75;
	public static final int SIZE_16 = 75;
}
