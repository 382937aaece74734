package com.solviza.packaging.platform.common;

// Each flag is false while the call it names runs on the event queue.
public class DispatchFlags {
	public static boolean inBaseA = true;
	public static boolean inBaseB = true;
	public static boolean inBaseIntA = true;
	public static boolean inBaseIntB = true;
	public static boolean inBaseIntC = true;
	public static boolean inCommand = true;
	public static boolean inStart = true;
	public static boolean inPause = true;
	public static boolean inDestroy = true;
}
