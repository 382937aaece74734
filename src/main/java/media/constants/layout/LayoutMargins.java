/*
 * Declares two margin options, 0 and 1, with DEFAULT equal to MARGIN_1.
 */
package media.constants.layout;

public interface LayoutMargins {
	int MARGIN_0 = 0;
	int MARGIN_1 = 1;
	int DEFAULT = 1;
}
