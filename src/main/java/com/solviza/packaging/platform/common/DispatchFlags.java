package com.solviza.packaging.platform.common;

// Each flag is false while the call it names runs on the event queue.
public class DispatchFlags {
	/**
	 * All flags start true: no named call is running before the first dispatch.
	 */
	public static boolean inHideNotify = true;
	public static boolean inShowNotify = true;
	public static boolean inKeyPressed = true;
	public static boolean inKeyReleased = true;
	public static boolean inKeyRepeated = true;
	public static boolean inCommand = true;
	public static boolean inStart = true;
	public static boolean inPause = true;
	public static boolean inDestroy = true;
}
