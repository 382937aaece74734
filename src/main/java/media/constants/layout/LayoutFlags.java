/*
 * Declares eight flags numbered 0 to 7, with DEFAULT equal to FLAG_3. The values are sequential
 * rather than powers of two, so OR-ing them collides: FLAG_1 | FLAG_2 gives 3, the same as FLAG_3.
 */
package media.constants.layout;

public interface LayoutFlags {
	int FLAG_0 = 0;
	int FLAG_1 = 1;
	int FLAG_2 = 2;
	int FLAG_3 = 3;
	int FLAG_4 = 4;
	int FLAG_5 = 5;
	int FLAG_6 = 6;
	int FLAG_7 = 7;
	int DEFAULT = 3;
}
