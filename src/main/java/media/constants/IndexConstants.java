/*
 * Declares sixteen int constants, INDEX_1 to INDEX_16, each one less than its suffix, covering 0
 * to 15 without gaps. INDEX_16 is 15, so sixteen slots are needed to hold a value for each
 * constant.
 */
package media.constants;

public interface IndexConstants {
	public static final int INDEX_1 = 0;
	public static final int INDEX_2 = 1;
	public static final int INDEX_3 = 2;
	public static final int INDEX_4 = 3;
	public static final int INDEX_5 = 4;
	public static final int INDEX_6 = 5;
	public static final int INDEX_7 = 6;
	public static final int INDEX_8 = 7;
	public static final int INDEX_9 = 8;
	public static final int INDEX_10 = 9;
	public static final int INDEX_11 = 10;
	public static final int INDEX_12 = 11;
	public static final int INDEX_13 = 12;
	public static final int INDEX_14 = 13;
	public static final int INDEX_15 = 14;
	public static final int INDEX_16 = 15;
}
