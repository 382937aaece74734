/*
 * Holds eight image slots, indexed by the flip/rotation combination PngImageLoader.toFlagBits
 * computes.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Image;

class ImageFrames {
	public Image[] frames = new Image[8];
}
