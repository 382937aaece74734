/*
 * Drawing contract implemented by GraphicsWrapper: alpha, transformed image draws, colored
 * triangles and polygons, raw pixel array draws, and access to the underlying Graphics. Its
 * constants are the flag values callers pass into those methods.
 */
package com.app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Renderer {
	public static final int TRANS_NONE = 0;
	/**
	 * Rotations are given in degrees; GraphicsWrapper tests them as bit masks and maps 90 to
	 * Sprite.TRANS_ROT270 and 270 to Sprite.TRANS_ROT90, so the quarter turns swap relative to
	 * Sprite.
	 */
	public static final int TRANS_ROT90 = 90;
	public static final int TRANS_ROT180 = 180;
	public static final int TRANS_ROT270 = 270;
	public static final int NO_COLOR = -1;
	/**
	 * The four layer values are distinct single bits, 1, 2, 4 and 8.
	 */
	public static final int LAYER_1 = 1;
	public static final int LAYER_2 = 2;
	public static final int LAYER_4 = 4;
	public static final int LAYER_8 = 8;
	public static final int CODE_332 = 332;
	public static final int CODE_4444 = 4444;
	public static final int CODE_444 = 444;
	public static final int CODE_555 = 555;
	public static final int CODE_1555 = 1555;
	public static final int CODE_565 = 565;
	public static final int CODE_888 = 888;
	public static final int CODE_8888 = 8888;
	/**
	 * Flip bits lie above every rotation value, so a flip can be OR'ed with a rotation:
	 * FLIP_HORIZONTAL | TRANS_ROT180 is 8372 and draws as Sprite.TRANS_MIRROR_ROT180.
	 */
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;
	
	public int getAlpha();
	public void setAlpha(int a);
	public void drawTransformedImage(Image img, int x, int y, int transform,
			int anchor);
	public void drawTriangleOutline(int x1, int y1, int x2, int y2, int x3,
			int y3, int col);
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3,
			int col);
	public void drawPolyline(int[] xPoints, int offsetIndexX, int[] yPoints,
			int offsetIndexY, int nPoints, int col);
	public void fillPolygon(int[] xPoints, int offsetIndexX, int[] yPoints,
			int offsetIndexY, int nPoints, int col);
	public void drawRGBTransformed(int[] alteredRGB, boolean processAlpha,
			int offset, int scanlength, int x, int y, int width, int height,
			int trans, int paintflag);
	public void drawIntArray(int[] dataArray, int width, int height,
			int offset, int scanlength, int paintFlags, int x, int y);
	public void drawByteArray(byte[] dataArray, byte[] alphaArray, int width,
			int height, int offset, int scanlength, int x, int y, int layer);
	public void drawShortArray(short[] dataArray, int width, int height,
			int offset, int scanlength, int colorFormat, int x, int y);
	public void drawByteArrayAlpha(byte[] dataArray, byte[] alphaArray,
			int width, int height, int length, int offset, int scanlength,
			int x, int y, int layer);
	public void drawShortArrayAlpha(short[] dataArray, boolean oneDot,
			int width, int height, int resolution, int colorFormat, int offset,
			int scanlength, int x, int y);
	public int getFlags();
	public Graphics getGraphics();

}
