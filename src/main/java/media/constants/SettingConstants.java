/*
 * Maps six setting indices, 0 through 5, to values. All of them are 100 except SETTING_4_VALUE,
 * which is 640.
 */
package media.constants;

public interface SettingConstants {
	int SETTING_0 = 0;
	int SETTING_1 = 1;
	int SETTING_2 = 2;
	int SETTING_3 = 3;
	int SETTING_4 = 4;
	int SETTING_5 = 5;
	int SETTING_0_VALUE = 100;
	int SETTING_1_VALUE = 100;
	int SETTING_2_VALUE = 100;
	int SETTING_3_VALUE = 100;
	int SETTING_4_VALUE = 640;
	int SETTING_5_VALUE = 100;
}
