/*
 * Holds one size constant, VALUE, which is set to 3.
 */
package media.constants.layout;

public interface LayoutSizes {
	int VALUE = 3;
}
