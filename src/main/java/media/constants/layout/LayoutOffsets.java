/*
 * Holds a single offset constant, VALUE, which is equal to 1.
 */
package media.constants.layout;

public interface LayoutOffsets {
	int VALUE = 1;
}
