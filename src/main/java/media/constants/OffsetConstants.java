/*
 * Declares two int constants, OFFSET_1 equal to 0 and OFFSET_2 equal to 200.
 */
package media.constants;

public interface OffsetConstants {
	public static final int OFFSET_1 = 0;
	public static final int OFFSET_2 = 200;
}
