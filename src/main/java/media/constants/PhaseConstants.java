/*
 * Sets the phase bounds as int constants: MIN is 0 and MAX is 100.
 */
package media.constants;

public interface PhaseConstants {
	int MIN = 0;

	int MAX = 100;
}
