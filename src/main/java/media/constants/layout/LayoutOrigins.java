/*
 * Declares three origin options numbered 0 to 2, and DEFAULT equals ORIGIN_2.
 */
package media.constants.layout;

public interface LayoutOrigins {
	int ORIGIN_0 = 0;
	int ORIGIN_1 = 1;
	int ORIGIN_2 = 2;
	int DEFAULT = 2;
}
