/*
 * Declares seven pad options, 0 to 6, with DEFAULT equal to PAD_3, the middle one.
 */
package media.constants.layout;

public interface LayoutPads {
	int PAD_0 = 0;
	int PAD_1 = 1;
	int PAD_2 = 2;
	int PAD_3 = 3;
	int PAD_4 = 4;
	int PAD_5 = 5;
	int PAD_6 = 6;
	int DEFAULT = 3;
}
