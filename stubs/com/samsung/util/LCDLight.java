/*
 * Stand-in for Samsung's device API com.samsung.util.LCDLight, which is not
 * to be had off the phone. It only prints what the backlight is asked to do.
 */
package com.samsung.util;

public class LCDLight {

	public static void on(int duration) {
		System.out.println("LCDLight.on(" + duration + ")");
	}
}
