/*
 * Declares sixteen int constants whose values are the numbers 0 to 15, each used exactly once but
 * not in order. TYPE_1 to TYPE_8 hold the eight even values and TYPE_9 to TYPE_16 the eight odd
 * ones, so the lowest bit separates the two halves.
 */
package media.constants;

public interface TypeConstants {
	public static final int TYPE_1 = 0x00;
	public static final int TYPE_2 = 0x08;
	public static final int TYPE_3 = 0x0c;
	public static final int TYPE_4 = 0x0a;
	public static final int TYPE_5 = 0x0e;
	public static final int TYPE_6 = 0x02;
	public static final int TYPE_7 = 0x06;
	public static final int TYPE_8 = 0x04;
	public static final int TYPE_9 = 0x01;
	public static final int TYPE_10 = 0x09;
	public static final int TYPE_11 = 0x0f;
	public static final int TYPE_12 = 0x0d;
	public static final int TYPE_13 = 0x0b;
	public static final int TYPE_14 = 0x03;
	public static final int TYPE_15 = 0x07;
	public static final int TYPE_16 = 0x05;

}
