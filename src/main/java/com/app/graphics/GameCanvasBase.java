/*
 * Abstract canvas base that reports a fixed 128 by 160 size, forwards dispatched key events to the
 * canvas key handlers, and records full-screen mode so getScreenHeight can pick between its fixed
 * height and the superclass height.
 */
package com.app.graphics;

import com.solviza.ui.BaseCanvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvasBase extends BaseCanvas {

	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_CLEAR = -10;
	public static final int KEY_BACK = -11;
	public static final int KEY_FIRE = -5;

	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	
	public static boolean fullScreenByDefault = true;
	private boolean fullScreenMode = false;

	public GameCanvasBase() {
		// Reads the static default at construction, so changing fullScreenByDefault affects only
		// canvases made afterwards.
		setFullScreenMode(fullScreenByDefault);
	}

	protected void paint(Graphics g) {
	}

	public void dispatchKeyPressed(int keyCode) {
		keyPressed(keyCode);
	}

	public void dispatchKeyReleased(int keyCode) {
		keyReleased(keyCode);
	}

	public void setFullScreenMode(boolean mode) {
		fullScreenMode = mode;
		super.setFullScreenMode(mode);
	}

	public int getScreenHeight() {
		if (fullScreenMode)
			return 160;
		else {
			// Calls the superclass height directly, bypassing the fixed getHeight override below.
			return super.getHeight();
		}
	}

	public int getWidth() {
		return 128;
	}

	public void hideNotify() {
		super.hideNotify();
	}
	
	public void showNotify() {
		super.showNotify();
	}
	
	public int getHeight() {
		return 160;
	}
}
