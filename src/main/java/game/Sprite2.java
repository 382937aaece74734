/*
 * Describes one frame cut from a source Image: a source rectangle, a draw offset and size, and a
 * clip rectangle, all filled by setAttributes from a ten-entry short array. draw takes the low two
 * bits of a flip value as the drawRegion transform. It mirrors the offset on each flipped axis,
 * crops the source rectangle to the image bounds, and draws the result anchored at its top-left
 * corner. getOffsetX and getOffsetY return the same mirrored offsets, so callers can find the
 * frame's position without drawing it.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2
{
    public static final int ANCHOR_TOP_LEFT = 0;
    public static final int ANCHOR_RIGHT  = 1;
    public static final int ANCHOR_BOTTOM = 2;
    
    private static final short TRANSFORM_BITS[] = 
    {
        0, 16384, 8192, 24576
    };
    private Image image;
    private Image cachedImage;
    private short srcX;
    private short srcY;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short clipHeight;

    Sprite2(Image image)
    {
        this.image = image;
    }
    
    /**
     * Needs at least ten entries, in this order: offset x and y, source x and y, width, height,
     * then clip x, y, width and height.
     */
    final void setAttributes(short attrs[])
    {
        offsetX = attrs[0];
        offsetY = attrs[1];
        srcX = attrs[2];
        srcY = attrs[3];
        width = attrs[4];
        height = attrs[5];
        clipX = attrs[6];
        clipY = attrs[7];
        clipWidth = attrs[8];
        clipHeight = attrs[9];
    }

    public final void draw(Graphics g, int x, int y, int flip)
    {
        // Bit 2 gives TRANS_MIRROR and bit 1 gives TRANS_MIRROR_ROT180, which is a vertical flip,
        // so the offsets are mirrored per axis. For example, x=50, offsetX=3 and width=10 draw at
        // x2=53 unflipped; with bit 2 set, x2=50-13=37, the mirror of 53..63 about 50.
        int transform = flip & 3;
        int x2 = x + ((transform & 2) != 0 ? -(offsetX + width) : offsetX);
        int y2 = y + ((transform & 1) != 0 ? -(offsetY + height) : offsetY);
        int w = width; int h = height;
        int x1 = srcX; int y1 = srcY;
        // clip the source region to the image bounds
        if(x1 < 0) { w += x1; if((transform & 2) == 0) x2 -= x1; x1 = 0; }
        // A negative srcY cuts rows off the top, shrinking h by that many rows. Unless the frame
        // is vertically flipped, y2 also moves down by the same amount; when flipped, the cut rows
        // fall at the bottom. For example, srcY=-4 and h=20 give h=16, y2+4 and y1=0.
        if(y1 < 0) { h += y1; if((transform & 1) == 0) y2 -= y1; y1 = 0; }
        int xMost = x1 + w;
        int yMost = y1 + h;
        // Any overrun past the image's right or bottom edge is trimmed from the size only: image
        // width 64, x1=60 and w=10 give xOver=6 and w=4.
        int xOver = xMost - image.getWidth();
        int yOver = yMost - image.getHeight();
        if(xOver > 0) w -= xOver;
        if(yOver > 0) h -= yOver;
        // 0x14 is Graphics.TOP|Graphics.LEFT, so (x2, y2) is the top-left corner of the region
        // after it is transformed.
        if(w > 0 && h > 0) g.drawRegion(image, x1, y1, w, h, transform, x2, y2, 0x14);
    }

    public final int getOffsetX(int flip)
    {
        return ((flip) & 2) == 0 ? offsetX : -(offsetX + width);
    }

    public final int getOffsetY(int flip)
    {
        return ((flip) & 1) == 0 ? offsetY : -(offsetY + height);
    }
}
