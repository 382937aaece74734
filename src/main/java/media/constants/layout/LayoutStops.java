/*
 * Declares two stop options, 0 and 1, with DEFAULT matching STOP_1.
 */
package media.constants.layout;

public interface LayoutStops {
	int STOP_0 = 0;
	int STOP_1 = 1;
	int DEFAULT = 1;
}
