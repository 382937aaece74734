/*
 * Gives two layout indices, 0 and 1, and maps both to the same value, 1301.
 */
package media.constants;

public interface LayoutConstants {
	int LAYOUT_0 = 0;

	int LAYOUT_1 = 1;

	int LAYOUT_0_VALUE = 1301;

	int LAYOUT_1_VALUE = 1301;
}
