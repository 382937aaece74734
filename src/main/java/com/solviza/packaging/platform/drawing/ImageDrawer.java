/*
 * Static pass-through to Graphics.drawImage with unchanged position and anchor arguments.
 */
package com.solviza.packaging.platform.drawing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDrawer {

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}
}
