/*
 * Named negative key codes from -1 through -50, leaving out -2 and -3, plus -10000 and -10001;
 * each constant's value matches the number in its name. Classes that implement the interface see
 * the names unqualified.
 */
package keys;

public interface KeyCodes {

	/**
	 * Some values match GameCanvasBase's keys: -1 is KEY_UP, -4 KEY_RIGHT, -5 KEY_FIRE, -6 and -7
	 * the soft keys, -10 KEY_CLEAR and -11 KEY_BACK.
	 */
	public static final int KEY_MINUS_1   = -1;
	/**
	 * -2 and -3 have no names here; GameCanvasBase uses them as KEY_DOWN and KEY_LEFT.
	 */
	public static final int KEY_MINUS_4   = -4;
	public static final int KEY_MINUS_5   = -5;
	public static final int KEY_MINUS_6   = -6;
	public static final int KEY_MINUS_7   = -7;
	public static final int KEY_MINUS_8   = -8;
	public static final int KEY_MINUS_9   = -9;
	public static final int KEY_MINUS_10  = -10;
	public static final int KEY_MINUS_11  = -11;
	public static final int KEY_MINUS_12  = -12;
	public static final int KEY_MINUS_13  = -13;
	public static final int KEY_MINUS_14  = -14;
	public static final int KEY_MINUS_15  = -15;
	public static final int KEY_MINUS_16  = -16;
	public static final int KEY_MINUS_17  = -17;
	public static final int KEY_MINUS_18  = -18;
	public static final int KEY_MINUS_19  = -19;
	public static final int KEY_MINUS_20  = -20;
	public static final int KEY_MINUS_21  = -21;
	public static final int KEY_MINUS_22  = -22;
	public static final int KEY_MINUS_23  = -23;
	public static final int KEY_MINUS_24  = -24;
	public static final int KEY_MINUS_25  = -25;
	public static final int KEY_MINUS_26  = -26;
	public static final int KEY_MINUS_27  = -27;
	public static final int KEY_MINUS_28  = -28;
	public static final int KEY_MINUS_29  = -29;
	public static final int KEY_MINUS_30  = -30;
	public static final int KEY_MINUS_31  = -31;
	public static final int KEY_MINUS_32  = -32;
	public static final int KEY_MINUS_33  = -33;
	public static final int KEY_MINUS_34  = -34;
	public static final int KEY_MINUS_35  = -35;
	public static final int KEY_MINUS_36  = -36;
	public static final int KEY_MINUS_37  = -37;
	public static final int KEY_MINUS_38  = -38;
	public static final int KEY_MINUS_39  = -39;
	public static final int KEY_MINUS_40  = -40;
	public static final int KEY_MINUS_41  = -41;
	public static final int KEY_MINUS_42  = -42;
	public static final int KEY_MINUS_43  = -43;
	public static final int KEY_MINUS_44  = -44;
	public static final int KEY_MINUS_45  = -45;
	public static final int KEY_MINUS_46  = -46;
	public static final int KEY_MINUS_47  = -47;
	public static final int KEY_MINUS_48  = -48;
	public static final int KEY_MINUS_49  = -49;
	public static final int KEY_MINUS_50  = -50;

	/**
	 * Values far outside the -1 to -50 run, so they cannot collide with any code above.
	 */
	public static final int KEY_MINUS_10000 = -10000;
	public static final int KEY_MINUS_10001 = -10001;
}
