/*
 * Declares a lower bound of 0 and an upper bound of 100.
 */
package media.constants;

public interface ChoiceConstants {
	int MIN = 0;

	int MAX = 100;
}
