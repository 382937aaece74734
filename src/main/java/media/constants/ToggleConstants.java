/*
 * Declares toggle bounds as constants, MIN set to 0 and MAX to 100.
 */
package media.constants;

public interface ToggleConstants {
	int MIN = 0;

	int MAX = 100;
}
