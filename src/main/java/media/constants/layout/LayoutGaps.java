/*
 * Holds a single gap constant, VALUE, which is 10.
 */
package media.constants.layout;

public interface LayoutGaps {
	int VALUE = 10;
}
