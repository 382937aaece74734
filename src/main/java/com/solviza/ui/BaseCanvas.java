/*
 * Abstract Canvas whose on* methods forward to the matching MIDP callbacks, which are empty here
 * so that subclasses override only the ones they need.
 */
package com.solviza.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {

	public void showNotify() {
	}

	public void hideNotify() {
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void keyRepeated(int keyCode) {
	}

	/**
	 * The tick id is ignored, and each tick only requests a repaint.
	 */
	public void onTick(int tickId) {
		repaint();
	}

	public void onShow() {
		showNotify();
	}

	public void onHide() {
		hideNotify();
	}

	public void onKeyPressed(int keyCode) {
		keyPressed(keyCode);
	}

	public void onKeyReleased(int keyCode) {
		keyReleased(keyCode);
	}

	public void onKeyRepeated(int keyCode) {
		keyRepeated(keyCode);
	}

	public void onPaint(Graphics g) {
		paint(g);
	}
}
