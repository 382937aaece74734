/*
 * Declares one int constant, VALUE, equal to 4.
 */
package media.constants.color;

public interface ColorTheme {
	int VALUE = 4;
}
