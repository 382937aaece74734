/*
 * Provides step bounds as int constants, with MIN 0 and MAX 100.
 */
package media.constants;

public interface StepConstants {
	int MIN = 0;

	int MAX = 100;
}
