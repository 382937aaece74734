/*
 * Declares two int constants, LIMIT_1 equal to 0 and LIMIT_2 equal to 100.
 */
package media.constants;

public interface LimitConstants {
	public static final int LIMIT_1 = 0;
	public static final int LIMIT_2 = 100;
}
