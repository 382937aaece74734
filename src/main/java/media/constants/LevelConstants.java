/*
 * Declares a pair of int bounds, MIN 0 and MAX 100.
 */
package media.constants;

public interface LevelConstants {
	int MIN = 0;

	int MAX = 100;
}
