package com.solviza.packaging.platform.common;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The FontRenderer is a class to allow bitmap fonts on mobile devices.
 * The FontRenderer does this by wrapping the MIDP2.0 Font class.  Whenever
 * possible, the calls are simply passed onto the MIDP2.0 version.  Whenever
 * the request is for one of the fonts packaged as the resources fontImg.dat
 * and fontImg.png, FontRenderer will draw using the bitmap images.
 *
 * If the bitmaps are not found, the FontRenderer collapses to a
 * wrapper around javax.microedition.lcdui.Font.
 */
public class FontRenderer {

    /**
     * Whole PNG bytes. getCachedImage rewrites a palette entry and its CRC in place before each
     * decode, so changes go through synchronized methods.
     */
    private static byte[] imageData;
    private static int lineHeight;
    private static int loadedFontFlags;
    /**
     * Offset of the palette chunk's type field. The four bytes before it hold the chunk's data
     * length, and the CRC follows the data.
     */
    private static int paletteOffset;
    private static int colorOffset;
    private static int paletteLength;
    /**
     * -1 means follow the Graphics color at draw time.
     */
    private static int fontColor = -1;
    /**
     * Per-char tables for codes 0..255: the glyph's x and y in the image (read unsigned) and its
     * advance width (read signed, so 0..127).
     */
    private static byte[] glyphXOffsets = new byte[256];
    private static byte[] glyphYOffsets = new byte[256];
    private static byte[] glyphWidths = new byte[256];
    private static Image[] cachedImages;
    private static int[] cachedColors;

    /**
     * MIDP uses 0 for STYLE_PLAIN, SIZE_MEDIUM and FACE_SYSTEM, which no bit test can see, so
     * these three flags stand for those zero values.
     */
    public static final int FLAG_PLAIN = 0x0080;
    public static final int FLAG_NO_SIZE = 0x0100;
    public static final int FLAG_NO_FACE = 0x0200;
    public static final int MASK_STYLE = 0x0087;
    public static final int MASK_SIZE = 0x0118;
    public static final int MASK_FACE = 0x0260;
    public static final int MASK_ALL = 0x03FF;


    //Load the bitmap font information, or set loadedFontFlags=0 on an error
    static {
        InputStream inStream = null;
        try {
            String objectName = "/fontImg.dat";
            inStream = objectName.getClass().getResourceAsStream(objectName);
            // Header: four big-endian 16-bit values (image length, palette offset, color offset,
            // supported font flags), then a one-byte line height.
            int imageLength = (unsignedInt(inStream.read()) << 8) | (unsignedInt(inStream.read()));
            paletteOffset = (unsignedInt(inStream.read()) << 8) | (unsignedInt(inStream.read()));
            colorOffset = (unsignedInt(inStream.read()) << 8) | (unsignedInt(inStream.read()));
            loadedFontFlags = (unsignedInt(inStream.read()) << 8) | (unsignedInt(inStream.read()));
            lineHeight = unsignedInt(inStream.read());

            // Rejects a header that cannot describe a usable image. Any exception in this block
            // leaves loadedFontFlags 0, so every font falls back to the native Font.
            if (lineHeight < 1 || paletteOffset + 4 > colorOffset ||
                    colorOffset == 0 || imageLength < 18) {
                throw new Exception();
            }

            //Keep reading until a single read fills the rest of the buffer
            int pos = 0;
            int runlen;
            while ((runlen = inStream.read(glyphXOffsets, pos, glyphXOffsets.length - pos)) < glyphXOffsets.length - pos) {
                pos += runlen;
            }

            pos = 0;
            while ((runlen = inStream.read(glyphYOffsets, pos, glyphYOffsets.length - pos)) < glyphYOffsets.length - pos) {
                pos += runlen;
            }

            pos = 0;
            while ((runlen = inStream.read(glyphWidths, pos, glyphWidths.length - pos)) < glyphWidths.length - pos) {
                pos += runlen;
            }

            inStream.close();

            objectName = "/fontImg.png";
            inStream = objectName.getClass().getResourceAsStream(objectName);
            imageData = new byte[imageLength];

            pos = 0;
            while ((runlen = inStream.read(imageData, pos, imageData.length - pos)) < imageData.length - pos) {
                pos += runlen;
            }
            inStream.close();
            // Big-endian chunk data length, from the four bytes just before the palette type
            // field.
            paletteLength =
                    (unsignedByte(imageData[paletteOffset - 4]) << 24) |
                    (unsignedByte(imageData[paletteOffset - 3]) << 16) |
                    (unsignedByte(imageData[paletteOffset - 2]) << 8) |
                    (unsignedByte(imageData[paletteOffset - 1]));

            // Palette entries are RGB triplets, so the length must be a multiple of 3: 12 passes,
            // 10 is rejected.
            if (3 * (paletteLength / 3) != paletteLength) {
                throw new Exception();
            }

            // Keeps up to four colored images.
            resizeCache(4);

            System.gc();

        } catch (Exception e) {
            // With no bits set, isBitmapStyle is false for every font.
            loadedFontFlags =
                    0;
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception closing) {
                //ignore any error when closing the stream
            }
        }

    }


    /**
     * Helper function to compute the flags of a font, which tell whether it can
     * be rendered with bitmaps.  Useful if using repeated calls to charWidth(),
     * so only one test need be done.
     * @param f Font
     * @return int
     */
    public static int fontFlags(Font f) {
        // Example: a bold, small, proportional font gives 1 | 8 | 64 = 0x49, and a plain, medium,
        // system font gives 0x80 | 0x100 | 0x200 = 0x380.
        int flags = f.getSize() | f.getStyle() | f.getFace();
        if (f.getSize() == 0) {
            flags |= FLAG_NO_SIZE;
        }
        if (f.getFace() == 0) {
            flags |= FLAG_NO_FACE;
        }
        if (f.isPlain()) {
            flags |= FLAG_PLAIN;
        }

        return flags;
    }

    /**
     * Test to see whether a font matches loaded bitmap resources.
     * @param f int
     * @return boolean
     */
    public static boolean isBitmapStyle(int f) {
        // True only when the font shares at least one bit with the loaded flags in each of style,
        // size and face.
        return ((f & loadedFontFlags & MASK_STYLE) != 0 &&
                (f & loadedFontFlags & MASK_SIZE) != 0 &&
                (f & loadedFontFlags & MASK_FACE) != 0);
    }


    /**
     * Draw a single character using the bitmap font.
     * @param g Graphics
     * @param f char
     * @param x int
     * @param y int
     * @param anchor int
     */
    public static void drawChar(Graphics g, char f, int x, int y, int anchor) {
        FontRenderer.drawString(g, new Character(f).toString(), x, y, anchor);
    }


    /**
     * Draw an array of characters using the bitmap font.
     * @param g Graphics
     * @param data char[]
     * @param offset int
     * @param length int
     * @param x int
     * @param y int
     * @param anchor int
     */
    public static void drawChars(Graphics g, char[] data, int offset,
                                 int length, int x, int y, int anchor) {
        FontRenderer.drawString(g, new String(data, offset, length), x, y, anchor);
    }


    /**
     * Draw a substring using the bitmap font.
     * @param g Graphics
     * @param s String
     * @param substringOffset int
     * @param substringLen int
     * @param x int
     * @param y int
     * @param anchor int
     */
    public static void drawSubstring(Graphics g, String s, int substringOffset,
                                     int substringLen, int x, int y, int anchor) {
        FontRenderer.drawString(g, s.substring(substringOffset, substringOffset + substringLen),
                                x, y, anchor);
    }


    /**
     * Draw a string using the bitmap font.  The creation of the Image of the
     * color requested is handled through the use of a synchronized array as
     * a least-recently-used cache.
     * @param g Graphics
     * @param s String
     * @param x int
     * @param y int
     * @param anchor int
     */
    public static void drawString(Graphics g, String s, int x, int y,
                                  int anchor) {
        // Uses the explicit font color if one was set, otherwise the Graphics color without alpha.
        // A null image means the font is not a bitmap style or the image failed to build.
        Image colorFontImage =
                FontRenderer.getCachedImage((fontColor == -1) ? g.getColor() & 0x00FFFFFF :
                                            fontColor, fontFlags(g.getFont()));

        if (colorFontImage != null) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cwidth = g.getClipWidth();
            int cheight = g.getClipHeight();

            //Always handle horizontal and baseline vertical anchoring
            if (((anchor & Graphics.BASELINE) > 0) ||
                ((anchor & Graphics.BOTTOM) > 0)) {
                y -= lineHeight;
            }

            if ((anchor & Graphics.HCENTER) > 0) {
                x -= FontRenderer.stringWidth(g.getFont(), s) / 2;
            } else if ((anchor & Graphics.RIGHT) > 0) {
                x -= FontRenderer.stringWidth(g.getFont(), s);
            }

            //Clip to y boundary
            int sy = (cy > y) ? cy : y;
            int sh = ((cy + cheight > y + lineHeight) ? y + lineHeight : cy + cheight) - sy;

            //Draw each character
            if (sh > 0) {
                for (int i = 0; i < s.length(); i++) {
                    char lookup = s.charAt(i);

                    // Each glyph is drawn by clipping to its cell and drawing the whole font image
                    // shifted so the glyph lands at x, y.
                    int sx = cx > x ? cx : x;
                    int sw = ((cx + cwidth > x + glyphWidth(lookup)) ? x + glyphWidth(lookup) :
                            cx + cwidth) - sx;

                    // A zero-width glyph, including any char past 255, always gives sw <= 0, so
                    // the offset tables are never indexed with it.
                    if (sw > 0) {
                        g.setClip(sx, sy, sw, sh);
                        g.drawImage(colorFontImage, x - unsignedByte(glyphXOffsets[lookup]),
                                    y - unsignedByte(glyphYOffsets[lookup]), Graphics.LEFT | Graphics.TOP);
                    }
                    x += glyphWidth(lookup);
                }
            }

            //Restore the original clipping boundary
            g.setClip(cx, cy, cwidth, cheight);
        } else {
            //Bitmap font not available, pass through to base class
            g.drawString(s, x, y, anchor);
        }
    }


    /**
     * Used to determine the width of a substring in the given font style/size
     * @param f Font
     * @param s String
     * @param substringOffset int
     * @param substringLen int
     * @return int
     */
    public static int substringWidth(Font f, String s, int substringOffset,
                                     int substringLen) {
        return FontRenderer.stringWidth(f,
                                        s.substring(substringOffset, substringOffset + substringLen));
    }


    /**
     * Gets the number of pixels required to display the string for the current font
     * typeface, style, and size.
     * @param f Font
     * @param s String
     * @return int
     */
    public static int stringWidth(Font f, String s) {
        if (isBitmapStyle(fontFlags(f))) {
            int width = 0;
            for (int i = 0; i < s.length(); i++) {
                width += glyphWidth(s.charAt(i));
            }
            return width;
        } else {
            return f.stringWidth(s);
        }
    }


    /**
     * Gets the number of pixels required to display the char for the current font
     * typeface, style, and size.
     * @param f Font
     * @param ch char
     * @return int
     */
    public static int charWidth(Font f, char ch) {
        if (isBitmapStyle(fontFlags(f))) {
            return glyphWidth(ch);
        } else {
            return f.charWidth(ch);
        }
    }


    /**
     * Gets the number of pixels required to display the chars for the current font
     * typeface, style, and size.
     * @param f Font
     * @param chars char[]
     * @param offset int
     * @param length int
     * @return int
     */
    public static int charsWidth(Font f, char[] chars, int offset, int length) {
        if (isBitmapStyle(fontFlags(f))) {
            int width = 0;
            for (int i = offset; i < offset + length; i++) {
                width += glyphWidth(chars[i]);
            }
            return width;
        } else {
            return f.charsWidth(chars, offset, length);
        }
    }


    /**
     * The color of the font to be rendered will be generated by concatenating the
     * RGB values into an 0x00RRGGBB value
     * @param g Graphics
     * @param red int
     * @param green int
     * @param blue int
     */
    public static void setRgbColor(Graphics g, int red, int green, int blue) {
        // Each component is cut to 8 bits: red 0x1FF, green 0, blue 0x10 gives 0xFF0010.
        fontColor = ((red & 0x000000FF) << 16) | ((green & 0x000000FF) << 8) |
                (blue & 0x00000FF);
        fontColor &= 0x00FFFFFF;
        g.setColor(red, green, blue);
    }


    /**
     * The color of the font to be rendered will be generated by the color int
     * @param g Graphics
     * @param color int
     */
    public static void setColorValue(Graphics g, int color) {
        g.setColor(color);
        fontColor = color & 0x00FFFFFF;
    }


    /**
     * The color of the font to be rendered will be generated by the gray int
     * @param g Graphics
     * @param gray int
     */
    public static void setGrayColor(Graphics g, int gray) {
        // Expects 0..255 and does not mask. Example: 0x80 gives 0x808080.
        fontColor = gray << 16 | gray << 8 | gray;
        g.setGrayScale(gray);
    }


    /**
     * Return the font height in pixels, using the loaded image resources if
     * applicable.
     * @param f Font
     * @return int
     */
    public static int fontHeight(Font f) {
        if (isBitmapStyle(fontFlags(f))) {
            return lineHeight;
        } else {
            return f.getHeight();
        }
    }


    //Width of a char's glyph; a char past the 256-entry tables has none
    private static int glyphWidth(char c) {
        return (c < glyphWidths.length) ? glyphWidths[c] : 0;
    }


    /**
     * Change the size of the cached image color alternates.
     * @param size int
     */
    public synchronized static void resizeCache(int size) {
        // Sizes below 1 become 1. Entries are kept from the front, the most recently used, so
        // shrinking drops the oldest.
        if (size < 1) {
            size = 1;
        }
        Image[] newImages = new Image[size];
        // An empty slot holds color 0 with a null image.
        int[] newColors = new int[size];
        for (int i = 0; i < newColors.length; i++) {
            newColors[i] = 0;
        }
        if (cachedImages != null && cachedColors != null) {
            for (int i = 0; i < cachedImages.length && i < newImages.length;
                         i++) {
                newImages[i] = cachedImages[i];
                newColors[i] = cachedColors[i];
            }
        }
        cachedImages = newImages;
        cachedColors = newColors;
    }


    /**
     * Removes all cached images, allowing garbage collector to free up space.
     */
    public synchronized static void clearCache() {
        for (int i = 0; cachedImages != null && i < cachedImages.length; i++) {
            cachedImages[i] = null;
            cachedColors[i] = 0;
        }
    }


    /**
     * Helper method that accepts an RGB color (concatenated into a 4-byte int as
     * 0x00RRGGBB.  If a font of the given color already exists in the cache, then
     * it will be promoted to a higher rank order, otherwise one will be made and
     * placed at the head of the cache.
     * @param color int
     * @param f int
     * @return Image
     */
    public synchronized static Image getCachedImage(int color, int f) {
        if (!isBitmapStyle(f)) {
            return null;
        }

        // On a miss, i stays at the last slot, which the shift below overwrites, evicting the
        // least recently used color.
        int i = cachedImages.length - 1;
        Image result = null;
        for (int k = 0; k < cachedImages.length; k++) {
            // An empty slot matches color 0 but yields a null image, so black is then built and
            // moved to the front from that slot.
            if (cachedColors[k] == color) {
                result = cachedImages[k];
                i = k;
                break;
            }
        }

        //If the font with the requested color is not in the cache, then
        //we must instantiate a new image
        if (result == null) {
            //imageData[paletteOffset-4] contains the byte count of the palette chunk
            //colorOffset contains three bytes describing the current color
            int crc = 0xFFFFFFFF;
            // The requested color replaces the palette entry at colorOffset. This must come before
            // the CRC, which covers these bytes.
            imageData[colorOffset] = (byte) ((color >> 16) & 0xFF);
            imageData[colorOffset + 1] = (byte) ((color >> 8) & 0xFF);
            imageData[colorOffset + 2] = (byte) (color & 0xFF);

            //Calculate a new CRC checksum for the palette data
            crc = ~crcUpdate(crc, imageData, paletteOffset, paletteLength + 4);
            imageData[paletteOffset + 4 + paletteLength] = (byte) ((crc >> 24) &
                    0xFF);
            imageData[paletteOffset + 5 + paletteLength] = (byte) ((crc >> 16) &
                    0xFF);
            imageData[paletteOffset + 6 + paletteLength] = (byte) ((crc >> 8) &
                    0xFF);
            imageData[paletteOffset + 7 + paletteLength] = (byte) (crc & 0xFF);

            try {
                // Decoding the patched bytes gives the glyph image in the new color. On failure
                // null is returned and drawString falls back to the native font.
                result = Image.createImage(imageData, 0, imageData.length);
            } catch (Exception e) {
                System.out.println("Error creating font image.");
                return null;
            }
        }

        int j = 0;
        // Move-to-front: slots 0..i-1 shift down one and slot i is overwritten. Example: with size
        // 4 and a hit at 2, slots 0 and 1 move to 1 and 2, and the hit goes to 0.
        for (j = i; j > 0; j--) {
            cachedColors[j] = cachedColors[j - 1];
            cachedImages[j] = cachedImages[j - 1];
        }
        cachedColors[0] = color;
        cachedImages[0] = result;

        return result;
    }


    /**
     * Computes one entry of the CRC-32 table for the given byte value.
     * @param a int
     * @return int
     */
    public static int crcTableStep(int a) {
        // No 256-entry table is kept, so each byte value costs eight shifts with the reflected
        // CRC-32 polynomial.
        for (int i = 0; i < 8; i++) {
            if ((a & 1) > 0) {
                a = 0xEDB88320 ^ (a >>> 1);
            } else {
                a >>>= 1;
            }
        }
        return a;
    }


    /**
     * Updates a running CRC-32 value with the given bytes.
     * @param crc int
     * @param buf byte[]
     * @param off int
     * @param len int
     * @return int
     */
    public static int crcUpdate(int crc, byte[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) {
            // buf[i] is signed, and the & 0xff drops its sign extension before the step.
            crc = crcTableStep(((crc ^ buf[i]) & 0xff)) ^ (crc >>> 8);
        }
        return crc;
    }


    /**
     * Computes the CRC-32 of the given bytes.
     * @param buf byte[]
     * @param off int
     * @param len int
     * @return int
     */
    public static int crc32(byte[] buf, int off, int len) {
        return ~crcUpdate(0xFFFFFFFF, buf, off, len);
    }


    //Helper method to convert bytes to their unsigned int equivalent
    public static int unsignedByte(byte b) {
        // Example: byte -1 gives 255, and 127 stays 127.
        return (b >= 0) ? b : 0x100 + b;
    }


    //Helper method to convert ints to their unsigned int equivalent
    public static int unsignedInt(int b) {
        return (b >= 0) ? b : 0x100 + b;
    }

}
