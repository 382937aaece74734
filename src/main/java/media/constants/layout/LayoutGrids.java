/*
 * Declares ten grid options, 0 through 9, and DEFAULT selects GRID_4.
 */
package media.constants.layout;

public interface LayoutGrids {
	int GRID_0 = 0;
	int GRID_1 = 1;
	int GRID_2 = 2;
	int GRID_3 = 3;
	int GRID_4 = 4;
	int GRID_5 = 5;
	int GRID_6 = 6;
	int GRID_7 = 7;
	int GRID_8 = 8;
	int GRID_9 = 9;
	int DEFAULT = 4;
}
