/*
 * Holds one int constant, VALUE, which is set to 4.
 */
package media.constants.color;

public interface ColorPalette {
	int VALUE = 4;
}
