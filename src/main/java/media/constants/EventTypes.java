/*
 * Declares nine int constants, EVENT_1 to EVENT_9, numbered consecutively from 0 to 8, so each
 * value is one less than its name's suffix.
 */
package media.constants;

public interface EventTypes {
	public static final int EVENT_1 = 0;
	public static final int EVENT_2 = 1;
	public static final int EVENT_3 = 2;
	public static final int EVENT_4 = 3;
	public static final int EVENT_5 = 4;
	public static final int EVENT_6 = 5;
	public static final int EVENT_7 = 6;
	public static final int EVENT_8 = 7;
	public static final int EVENT_9 = 8;
}
