/*
 * Implements Renderer over a MIDP Graphics. The four colored draw methods save the current color,
 * draw in the given one, then restore it, so the shared Graphics keeps the caller's color. Image
 * transforms given as Renderer degree and flip flags become one Sprite transform code drawn with
 * drawRegion. When trans is not TRANS_NONE, drawRGBTransformed passes a pixel block through an
 * image copy into a zero-based buffer before drawRGB.
 */
package com.app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsWrapper implements Renderer {
	
	/**
	 * The Graphics every call draws on; it is public and also handed out by getGraphics, so
	 * outside code shares its state.
	 */
	public Graphics graphics;
	/**
	 * Holds the value exactly as given to setAlpha; only its top byte is reported back.
	 */
	private int alpha = 0;
	
	public GraphicsWrapper(Graphics g) {
		this.graphics = g;
	}

	public int getAlpha() {
		// Unsigned top byte of the stored value: setAlpha(0x80FF0000) reads back as 128, while
		// setAlpha(200) reads back as 0 since 200 fits in the low byte.
		return (alpha & 0xff000000) >>> 24;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void drawTransformedImage(Image img, int x, int y, int transform,
			int anchor) {
		drawTransformedRegion(img, x, y, transform, anchor);
	}

	private void drawTransformedRegion(Image img, int x, int y, int transform,
			int anchor) {
		// Renderer's quarter turns are swapped when mapped, 90 to Sprite.TRANS_ROT270 and 270 to
		// Sprite.TRANS_ROT90; the tests are bit masks checked in the order 90, 180, 270, so the
		// first match wins.
		int spriteTransform = 0;
		if ((transform & TRANS_ROT90) == TRANS_ROT90) {
			spriteTransform = Sprite.TRANS_ROT270;
		} else if ((transform & TRANS_ROT180) == TRANS_ROT180) {
			spriteTransform = Sprite.TRANS_ROT180;
		} else if ((transform & TRANS_ROT270) == TRANS_ROT270) {
			spriteTransform = Sprite.TRANS_ROT90;
		} else {
			spriteTransform = Sprite.TRANS_NONE;
		}

		// A horizontal flip turns the rotation into its mirrored Sprite code, with the quarter
		// turns again swapped.
		if ((transform & FLIP_HORIZONTAL) == FLIP_HORIZONTAL) {
			switch (spriteTransform) {
			case Sprite.TRANS_NONE:
				spriteTransform = Sprite.TRANS_MIRROR;
				break;
			case Sprite.TRANS_ROT90:
				spriteTransform = Sprite.TRANS_MIRROR_ROT270;
				break;
			case Sprite.TRANS_ROT180:
				spriteTransform = Sprite.TRANS_MIRROR_ROT180;
				break;
			case Sprite.TRANS_ROT270:
				spriteTransform = Sprite.TRANS_MIRROR_ROT90;
				break;
			}
		}
		// A vertical flip is applied on top of any horizontal flip; for example both flips with no
		// rotation go TRANS_NONE, then TRANS_MIRROR, then TRANS_ROT180.
		if ((transform & (Renderer.FLIP_VERTICAL)) == Renderer.FLIP_VERTICAL) {
			switch (spriteTransform) {
			case Sprite.TRANS_NONE:
				spriteTransform = Sprite.TRANS_MIRROR_ROT180;
				break;
			case Sprite.TRANS_ROT90:
				spriteTransform = Sprite.TRANS_MIRROR_ROT90;
				break;
			case Sprite.TRANS_ROT180:
				spriteTransform = Sprite.TRANS_MIRROR;
				break;
			case Sprite.TRANS_ROT270:
				spriteTransform = Sprite.TRANS_MIRROR_ROT270;
				break;
			case Sprite.TRANS_MIRROR:
				spriteTransform = Sprite.TRANS_ROT180;
				break;
			case Sprite.TRANS_MIRROR_ROT90:
				spriteTransform = Sprite.TRANS_ROT90;
				break;
			case Sprite.TRANS_MIRROR_ROT180:
				spriteTransform = Sprite.TRANS_NONE;
				break;
			case Sprite.TRANS_MIRROR_ROT270:
				spriteTransform = Sprite.TRANS_ROT270;
				break;
			}
		}
		if (transform == TRANS_NONE){
			spriteTransform = Sprite.TRANS_NONE;
		}
		// Draws the full image as one region, and the anchor is passed through, so it positions
		// the transformed bounds as drawRegion defines.
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
				spriteTransform, x, y, anchor);
	}

	public void drawTriangleOutline(int x1, int y1, int x2, int y2, int x3,
			int y3, int col) {
		int origColor = graphics.getColor();
		graphics.setColor(col);
		graphics.drawLine(x1, y1, x2, y2);
		graphics.drawLine(x2, y2, x3, y3);
		graphics.drawLine(x3, y3, x1, y1);
		graphics.setColor(origColor);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3,
			int col) {
		int origColor = graphics.getColor();
		graphics.setColor(col);
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		graphics.setColor(origColor);
	}

	public void drawPolyline(int[] xPoints, int offsetIndexX, int[] yPoints,
			int offsetIndexY, int nPoints, int col) {
		int origColor = graphics.getColor();
		graphics.setColor(col);
		// Joins each point to the next, nPoints-1 segments, reading x and y from their own arrays
		// at their own offsets.
		for(int i=1;i<=nPoints-1;i++){
			graphics.drawLine(xPoints[offsetIndexX + i-1], yPoints[offsetIndexY + i-1], xPoints[offsetIndexX + i], yPoints[offsetIndexY + i]);
		}
		// Closes the shape back to the first point unless the last point already equals it: for
		// (0,0), (10,0), (10,10) this adds the segment from (0,0) to (10,10).
		if (xPoints[offsetIndexX + nPoints -1]!=xPoints[offsetIndexX] ||
				yPoints[offsetIndexY + nPoints -1]!=yPoints[offsetIndexY] ){
			graphics.drawLine(xPoints[offsetIndexX], yPoints[offsetIndexY], xPoints[offsetIndexX + nPoints -1], yPoints[offsetIndexY + nPoints -1]);
		}
		graphics.setColor(origColor);
	}

	public void fillPolygon(int[] xPoints, int offsetIndexX, int[] yPoints,
			int offsetIndexY, int nPoints, int col) {
		
		int origColor = graphics.getColor();
		graphics.setColor(col);
		int firstx = -1,firsty = -1, secondx=-1, secondy = -1;
		// Three points need one fillTriangle; larger counts go through the covering below.
		if(nPoints == 3){
			graphics.fillTriangle(xPoints[offsetIndexX], yPoints[offsetIndexY], 
					xPoints[offsetIndexX+1], yPoints[offsetIndexY+1], 
					xPoints[offsetIndexX+2], yPoints[offsetIndexY+2]);
		}else{
			// Covers the polygon with overlapping triangles built from consecutive and opposite points.
			int nPointsIndex = nPoints/3;
			// The two moving points start about one third and two thirds around: for 6 points at
			// indices 2 and 4, for 4 points at 1 and 2.
			int nPointsIndex2 = nPointsIndex + (nPoints-nPointsIndex)/2 ;
			int fillPoly_x1 = -1, fillPoly_y1 = -1, fillPoly_x2 = -1,fillPoly_y2 = -1;
			int fillPoly_x3 = -1, fillPoly_y3 = -1, fillPoly_x4 = -1,fillPoly_y4 = -1;
			int fillFlag = -1;
			
			firstx = xPoints[offsetIndexX];
			firsty = yPoints[offsetIndexY];
			
			// Each step fills point i-3 with the two moving points, moves both one place on with
			// wrap to index 0, then fills the consecutive points i-3, i-2, i-1.
			for(int i=3;i<=nPoints-1;i++){
				fillPoly_x1 =  xPoints[offsetIndexX+i-3];
				fillPoly_y1 =  yPoints[offsetIndexY+i-3];
				fillPoly_x2 =  xPoints[offsetIndexX+i-2];
				fillPoly_y2 =  yPoints[offsetIndexY+i-2];
				fillPoly_x3 =  xPoints[offsetIndexX+i-1];
				fillPoly_y3 =  yPoints[offsetIndexY+i-1];
				
				graphics.fillTriangle(fillPoly_x1, fillPoly_y1, 
						xPoints[offsetIndexX+nPointsIndex], yPoints[offsetIndexY+nPointsIndex], 
						xPoints[offsetIndexX+nPointsIndex2], yPoints[offsetIndexY+nPointsIndex2]);
				nPointsIndex++;
				if(nPointsIndex > nPoints-1){
					nPointsIndex=0;
				}
				
				nPointsIndex2++;
				if(nPointsIndex2 > nPoints-1){
					nPointsIndex2=0;
				}
				graphics.fillTriangle(fillPoly_x1, fillPoly_y1, 
						fillPoly_x2, fillPoly_y2, 
						fillPoly_x3, fillPoly_y3);
				// Odd steps collect point i-1; once two are held the third closes a triangle and
				// the slots reset, so for 6 points p0, p2, p4 is filled. firstx starts at point 0,
				// and -1 marks an empty slot, so a point with x of -1 counts as not collected.
				if(i%2==1){
					if(firstx == -1){
						firstx = xPoints[offsetIndexX+i-1];
						firsty = yPoints[offsetIndexY+i-1];
					}else if(secondx == -1){
						secondx = xPoints[offsetIndexX+i-1];
						secondy = yPoints[offsetIndexY+i-1];
					}else if (fillFlag == -1){
						fillPoly_x4 = xPoints[offsetIndexX+i-1];
						fillPoly_y4 = yPoints[offsetIndexY+i-1];
						graphics.fillTriangle(firstx, firsty, 
								secondx, secondy, 
								fillPoly_x4, fillPoly_y4);
						firstx = firsty = secondx = secondy = fillFlag = -1;
					}
				}
			}
			 
			// The last consecutive run, kept in fillPoly_x2 to fillPoly_y3, and the moved points
			// fill the tail and the edge back to point 0: for 4 points the loop fills p0 p1 p2
			// twice, and these add p1 p2 p3 twice and p2 p3 p0.
			graphics.fillTriangle(fillPoly_x2, fillPoly_y2, 
										xPoints[offsetIndexX+nPointsIndex], yPoints[offsetIndexY+nPointsIndex], 
										xPoints[offsetIndexX+nPointsIndex2], yPoints[offsetIndexY+nPointsIndex2]);
			
			graphics.fillTriangle(fillPoly_x2, fillPoly_y2, 
										fillPoly_x3, fillPoly_y3, 
										xPoints[offsetIndexX + nPoints -1], yPoints[offsetIndexY + nPoints -1]);
		
			graphics.fillTriangle(fillPoly_x3, fillPoly_y3, 
					xPoints[offsetIndexX + nPoints -1], yPoints[offsetIndexY + nPoints -1], 
					xPoints[offsetIndexX], yPoints[offsetIndexY]);
		
			// A partly filled collection is closed against point 0; with one point held, the other
			// corner is point nPoints-3.
			if (firstx!=-1 && secondx == -1){
				graphics.fillTriangle(firstx, 
							 firsty, 
							 xPoints[offsetIndexX + nPoints -1-2], 
							 yPoints[offsetIndexY + nPoints -1-2],
							 xPoints[offsetIndexX],
							 yPoints[offsetIndexY]);
			}
			else if(firstx != -1 && secondx != -1 && fillFlag == -1){
				graphics.fillTriangle(firstx, 
						 firsty, 
						 secondx, 
						 secondy,
						 xPoints[offsetIndexX],
						 yPoints[offsetIndexY]);
			}
		}
		graphics.setColor(origColor);
	}
	
	private int getNoTransform(int rgbtrans){
		return Sprite.TRANS_NONE;
	}
	
	private int[] createTransformedPixels(int[] alteredRGB,
			boolean processAlpha, int offset, int scanlength, int x, int y,
			int width, int height, int trans, int paintFlag) {
		Image transformedImage = null;
		int[] rgb = null;
		// Buffer size is scanlength times height: scanlength 20 and height 10 give 200 pixels, and
		// with offset 50 into a 240-entry array only 190 are copied, so the last 10 stay zero.
		int totalPixels = (scanlength*height);
		rgb = new int[totalPixels];
        // the last row may end at width, short of scanlength, with the array
        System.arraycopy(alteredRGB, offset, rgb, 0, Math.min(totalPixels, alteredRGB.length - offset));
        Image timg = Image.createRGBImage(rgb, scanlength, height, processAlpha);
        // an immutable image keeps the alpha that a mutable one would lose
        transformedImage = Image.createImage(timg, 0, 0, scanlength, height, getNoTransform(trans));
        rgb = new int[totalPixels];
        // Pixels are read back from index 0 with row stride scanlength, which is why
        // drawRGBTransformed resets offset to 0.
        transformedImage.getRGB(rgb, 0, scanlength, 0, 0, scanlength, height);
		return rgb;
	}

	public void drawRGBTransformed(int[] alteredRGB, boolean processAlpha,
			int offset, int scanlength, int x, int y, int width, int height,
			int trans, int paintFlag) {
		
		// TRANS_NONE skips the copy and draws straight from the caller's array at the caller's
		// offset.
		if (trans!=TRANS_NONE)
		{
			alteredRGB = createTransformedPixels(alteredRGB, processAlpha, offset, scanlength, x, y, width, height, trans, paintFlag);
			offset = 0;
		}
		
		graphics.drawRGB(alteredRGB, offset, scanlength, x, y, width, height,
				processAlpha);
	}

	public void drawByteArray(byte[] dataArray, byte[] alphaArray, int width,
			int height, int offset, int scanlength, int x, int y, int layerFlag) {

	}

	public void drawShortArrayAlpha(short[] dataArray, boolean processAlpha,
			int offset, int scanlength, int x, int y, int width, int height,
			int depth, int paintFlag) {

	}

	public void drawIntArray(int[] dataArray, int offset, int scanlength,
			int x, int y, int width, int height, int mode) {

	}

	public void drawByteArrayAlpha(byte[] dataArray, byte[] alphaArray,
			int offset, int scanlength, int x, int y, int width, int height,
			int depth, int paintFlag) {

	}

	public void drawShortArray(short[] dataArray, int offset, int scanlength,
			int x, int y, int width, int height, int mode) {

	}

	public int getFlags() {
		return 0;
	}
	
	public Graphics getGraphics() {
		return graphics;
	}

}
