/*
 * Declares range bounds as int constants, from MIN 0 to MAX 100.
 */
package media.constants;

public interface RangeConstants {
	int MIN = 0;

	int MAX = 100;
}
