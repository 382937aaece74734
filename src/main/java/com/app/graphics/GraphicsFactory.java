/*
 * Static helpers that wrap a Graphics in a GraphicsWrapper renderer and build images, either
 * decoded from a byte range or filled with one color.
 */
package com.app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsFactory {
	
	public static Renderer createRenderer(Graphics g){
		return new GraphicsWrapper(g);
		
	}

	public static Image createImageFromBytes(byte[] aImage, int imageOffset, int imageLength)
			throws ArrayIndexOutOfBoundsException,
			IllegalArgumentException,
			NullPointerException {
		
		return Image.createImage(aImage, imageOffset, imageLength);
	}
	
	public static Image createFilledImage(int width, int height, int color)
			throws IllegalArgumentException {

		// createImage(width, height) yields a mutable image, which is what lets getGraphics draw
		// the fill.
		Image img = Image.createImage(width, height);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		return img;
	}

}
