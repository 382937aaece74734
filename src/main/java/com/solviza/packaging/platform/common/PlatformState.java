/*
 * Static state shared by the platform classes: which screen is active, whether events go through
 * the dispatcher, and a per-screen listener table.
 */
package com.solviza.packaging.platform.common;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

public class PlatformState {
	public static boolean secondaryActive = false;
	public static boolean useDispatcher = false;
	public static Displayable primaryScreen;
	public static Displayable secondaryScreen;
	// screen -> its CommandListener
	public static Hashtable listeners = new Hashtable();
	public static EventQueue dispatcher;
}
