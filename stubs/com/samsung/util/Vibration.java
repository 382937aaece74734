/*
 * Stand-in for Samsung's device API com.samsung.util.Vibration, which is not
 * to be had off the phone. It only prints what the vibrator is asked to do.
 */
package com.samsung.util;

public class Vibration {

	public static void start(int duration, int strength) {
		System.out.println("Vibration.start(" + duration + ", " + strength + ")");
	}

	public static void stop() {
		System.out.println("Vibration.stop()");
	}
}
