/*
 * Draws through a Renderer from GraphicsFactory into white 10x10 images and reads pixels back to
 * check image transforms, filled shapes, transformed RGB data and the restored drawing colour. A
 * logging Graphics subclass records what drawPolyline draws, and a captured System.out records
 * what DeviceFeedback prints.
 */
package com.app.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

public class RendererTest {

	static final int R = 0xFF0000, B = 0x0000FF, W = 0xFFFFFF;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.device();
	}

	/**
	 * Masks off the alpha byte so pixels compare as plain RGB values like R, B and W.
	 */
	static int[] pixels(Image img, int x, int y, int w, int h) {
		int[] p = new int[w * h];
		img.getRGB(p, 0, w, x, y, w, h);
		for (int i = 0; i < p.length; i++) {
			p[i] &= 0xFFFFFF;
		}
		return p;
	}

	static Image canvas() {
		return GraphicsFactory.createFilledImage(10, 10, W);
	}

	@Test
	public void imagesAreFlippedAndRotatedTheNokiaWay() {
		Image src = Image.createImage(2, 1);
		Graphics sg = src.getGraphics();
		sg.setColor(R);
		sg.fillRect(0, 0, 1, 1);
		sg.setColor(B);
		sg.fillRect(1, 0, 1, 1);
		Image out = canvas();
		Renderer r = GraphicsFactory.createRenderer(out.getGraphics());
		r.drawTransformedImage(src, 0, 0, Renderer.FLIP_HORIZONTAL, Graphics.TOP | Graphics.LEFT);
		// Flipping the red-then-blue strip puts blue at x 0 and red at x 1.
		assertArrayEquals(new int[] { B, R }, pixels(out, 0, 0, 2, 1));
		r.drawTransformedImage(src, 5, 0, Renderer.TRANS_ROT90, Graphics.TOP | Graphics.LEFT); // counter-clockwise
		// Rotating the 2x1 strip gives a 1x2 column at x 5 with the right-hand blue pixel on top.
		assertArrayEquals(new int[] { B, R }, pixels(out, 5, 0, 1, 2));
	}

	@Test
	public void shapesAreFilledInTheirColourAndTheColourIsRestored() {
		Image out = canvas();
		Graphics g = out.getGraphics();
		g.setColor(0x123456);
		Renderer r = GraphicsFactory.createRenderer(g);
		r.fillTriangle(0, 0, 9, 0, 0, 9, R);
		// With offset 1 and count 4 the points are (5,5), (9,5), (9,9) and (5,9), a blue square.
		r.fillPolygon(new int[] { 0, 5, 9, 9, 5 }, 1, new int[] { 0, 5, 5, 9, 9 }, 1, 4, B);
		r.drawTriangleOutline(0, 9, 2, 9, 0, 7, R);
		assertEquals(0x123456, g.getColor());
		// (2,2) lies inside the red triangle since 2+2 is under 9, (8,2) is outside both shapes
		// and stays white, and (7,7) is inside the square.
		assertArrayEquals(new int[] { R, W, B }, new int[] { pixels(out, 2, 2, 1, 1)[0], pixels(out, 8, 2, 1, 1)[0],
				pixels(out, 7, 7, 1, 1)[0] });
		assertEquals(R, pixels(out, 1, 9, 1, 1)[0]);
	}

	@Test
	public void rgbDrawnWithATransformIsReadAtItsOffsetAndKeepsItsTransparency() {
		int[] px = { 0xFF000000 | B, 0xFF000000 | R, 0 };
		Image out = canvas(), plain = canvas();
		Renderer r = GraphicsFactory.createRenderer(out.getGraphics());
		for (int i = 1; i <= 2; i++) { // one pixel of a row two long; the last row ends with the array
			// Offset i with scan length 2 reads px[i]: i=1 gives opaque red at x 1, and i=2 gives
			// the fully transparent 0, which must leave the white behind it.
			r.drawRGBTransformed(px, true, i, 2, i, 0, 1, 1, Renderer.TRANS_ROT90, 0);
			plain.getGraphics().drawRGB(px, i, 2, i, 0, 1, 1, true);
		}
		// A 1x1 rotation cannot move a pixel, so the result matches plain drawRGB only when the
		// offset and alpha are honoured.
		assertArrayEquals(pixels(plain, 1, 0, 2, 1), pixels(out, 1, 0, 2, 1));
	}

	/** Notes the lines drawn. */
	static class Lines extends Graphics {
		final StringBuffer log = new StringBuffer();

		public void drawLine(int x1, int y1, int x2, int y2) { log.append(x1 + "," + y1 + "-" + x2 + "," + y2 + " "); }
		public int getColor() { return 0; }
		public void setColor(int c) {}
	}

	@Test
	public void polylineIsClosedFromItsLastPointOnlyWhenOpen() {
		Lines g = new Lines();
		Renderer r = new GraphicsWrapper(g);
		r.drawPolyline(new int[] { 0, 5, 0, 0 }, 0, new int[] { 0, 0, 0, 5 }, 0, 4, R);
		// (0,0),(5,0),(0,0),(0,5) ends away from its start, so a fourth line between the first and
		// last points is added; when the last point repeats the first, as next, only three
		// segments are drawn.
		assertEquals("0,0-5,0 5,0-0,0 0,0-0,5 0,0-0,5 ", g.log.toString());
		g.log.setLength(0);
		r.drawPolyline(new int[] { 0, 5, 5, 0 }, 0, new int[] { 0, 0, 5, 0 }, 0, 4, R);
		assertEquals("0,0-5,0 5,0-5,5 5,5-0,0 ", g.log.toString());
		g.log.setLength(0);
		r.drawPolyline(new int[] { 3 }, 0, new int[] { 4 }, 0, 1, R);
		assertEquals("", g.log.toString());
	}

	@Test
	public void vibrationAndBacklightGoToTheSamsungApiInSeconds() {
		PrintStream out = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(got, true));
		try {
			DeviceFeedback.vibrate(50, 300);
			DeviceFeedback.vibrate(50, 2500);
			DeviceFeedback.stopVibration();
			DeviceFeedback.setBacklightTimeout(5000);
		} finally {
			System.setOut(out);
		}
		// 300 ms comes out as 1 second, 2500 ms as 2, and a 5000 ms backlight timeout as 5;
		// carriage returns are stripped so the comparison ignores the line separator.
		assertEquals("Vibration.start(1, 100)\nVibration.start(2, 100)\nVibration.stop()\nLCDLight.on(5)\n",
				got.toString().replace("\r", ""));
	}
}
