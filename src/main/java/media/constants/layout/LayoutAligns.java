/*
 * Declares three align options, 0 to 2, with DEFAULT equal to ALIGN_2.
 */
package media.constants.layout;

public interface LayoutAligns {
	int ALIGN_0 = 0;
	int ALIGN_1 = 1;
	int ALIGN_2 = 2;
	int DEFAULT = 2;
}
