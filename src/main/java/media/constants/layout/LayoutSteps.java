/*
 * Declares six step options, 0 through 5, and DEFAULT equals STEP_3.
 */
package media.constants.layout;

public interface LayoutSteps {
	int STEP_0 = 0;
	int STEP_1 = 1;
	int STEP_2 = 2;
	int STEP_3 = 3;
	int STEP_4 = 4;
	int STEP_5 = 5;
	int DEFAULT = 3;
}
