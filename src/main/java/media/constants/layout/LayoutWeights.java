/*
 * Declares three weight options, 0 to 2, and DEFAULT matches WEIGHT_2.
 */
package media.constants.layout;

public interface LayoutWeights {
	int WEIGHT_0 = 0;
	int WEIGHT_1 = 1;
	int WEIGHT_2 = 2;
	int DEFAULT = 2;
}
