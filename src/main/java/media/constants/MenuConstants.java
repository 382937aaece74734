/*
 * Holds a MIN of 0 and a MAX of 100 as int constants.
 */
package media.constants;

public interface MenuConstants {
	int MIN = 0;

	int MAX = 100;
}
