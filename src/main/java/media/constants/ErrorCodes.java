/*
 * Declares eighteen error indices, 0 through 17, and gives each one its own int value.
 */
package media.constants;

public interface ErrorCodes {
	int ERROR_0 = 0;

	int ERROR_1 = 1;

	int ERROR_2 = 2;

	int ERROR_3 = 3;

	int ERROR_4 = 4;

	int ERROR_5 = 5;

	int ERROR_6 = 6;

	int ERROR_7 = 7;

	int ERROR_8 = 8;

	int ERROR_9 = 9;

	int ERROR_10 = 10;

	int ERROR_11 = 11;

	int ERROR_12 = 12;

	int ERROR_13 = 13;

	int ERROR_14 = 14;

	int ERROR_15 = 15;

	int ERROR_16 = 16;

	int ERROR_17 = 17;

	/**
	 * Each ERROR_n_VALUE belongs to ERROR_n by name only, since nothing in the code links them.
	 * The values repeat: ERROR_3_VALUE and ERROR_9_VALUE are both 400, so a value cannot be mapped
	 * back to a single index.
	 */
	int ERROR_0_VALUE = 1000;

	int ERROR_1_VALUE = 901;

	int ERROR_2_VALUE = 601;

	int ERROR_3_VALUE = 400;

	int ERROR_4_VALUE = 815;

	int ERROR_5_VALUE = 340;

	int ERROR_6_VALUE = 1150;

	int ERROR_7_VALUE = 1090;

	int ERROR_8_VALUE = 2000;

	int ERROR_9_VALUE = 400;

	int ERROR_10_VALUE = 800;

	int ERROR_11_VALUE = 370;

	int ERROR_12_VALUE = 100;

	int ERROR_13_VALUE = 377;

	int ERROR_14_VALUE = 900;

	int ERROR_15_VALUE = 345;

	int ERROR_16_VALUE = 403;

	int ERROR_17_VALUE = 720;
}
