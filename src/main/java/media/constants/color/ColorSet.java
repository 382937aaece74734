/*
 * Holds a single VALUE of 4, the same as ColorPalette and ColorTheme.
 */
package media.constants.color;

public interface ColorSet {
	int VALUE = 4;
}
