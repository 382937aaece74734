/*
 * Declares two int constants, FLAG_1 equal to 0 and FLAG_2 equal to 1.
 */
package media.constants;

public interface FlagConstants {
	public static final int FLAG_1 = 0;
	public static final int FLAG_2 = 1;
}
