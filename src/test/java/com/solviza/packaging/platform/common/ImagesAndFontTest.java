/*
 * Writes a temporary resource directory of palette PNGs, a packed binary and a bitmap font, then
 * runs each scenario class inside a fresh emulator MIDlet class loader that sees that directory.
 * The scenarios drive ImageLoader, PngImageLoader and FontRenderer through their static methods
 * and fields and hand back widths, heights, pixels, bytes or text for the test methods to compare.
 * The PNGs are built byte by byte here, so the checksums handed in for transformed images come
 * from the same helpers.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.*;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.*;

import phone.Phone;

/**
 * The loaders read their data the J2ME way (Thread/String.class.getResourceAsStream), which only the
 * emulator's MIDlet class loader routes to the MIDlet's resources: each case runs in one, as on the phone.
 */
public class ImagesAndFontTest {

	static final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF, Y = 0xFFFF00, C = 0x00FFFF, M = 0xFF00FF;
	static final int[] PALETTE = { R, G, B, Y, C, M };
	/**
	 * Palette indexes: GRID is the rows R G B and Y C M, COLUMN is M over C.
	 */
	static final byte[] GRID = { 0, 1, 2, 3, 4, 5 }, COLUMN = { 5, 4 }; // 3x2, 1x2
	static final int TL = Graphics.TOP | Graphics.LEFT;
	static File res;

	@BeforeClass
	public static void data() throws Exception {
		Phone.device();
		res = Files.createTempDirectory("res").toFile();
		ByteArrayOutputStream bin = new ByteArrayOutputStream();
		// Three leading bytes put the grid PNG at offset 3 and the column PNG right after it, the
		// offsets Packed puts into the index.
		bin.write(new byte[] { 9, 9, 9 });
		bin.write(png(3, 2, PALETTE, GRID));
		bin.write(png(1, 2, PALETTE, COLUMN));
		write("ImagesBin.bin", bin.toByteArray());
		write("grid.png", png(3, 2, PALETTE, GRID));
		// the same with a text chunk of more than 1000 bytes after its header
		byte[] p = png(3, 2, PALETTE, GRID);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// 33 bytes are the 8-byte signature plus the 25-byte IHDR chunk (length, type, 13 data
		// bytes, CRC), so the text chunk goes straight after IHDR.
		text.write(p, 0, 33);
		chunk(new DataOutputStream(text), "tEXt", ("Comment\0" + new String(new char[1200]).replace((char) 0, 'x')).getBytes("ISO-8859-1"));
		text.write(p, 33, p.length - 33);
		write("text.png", text.toByteArray());
		// a 4x3 strip: A is its first two columns (palette entry 1, the colour), B its last two
		byte[] font = png(4, 3, new int[] { 0, 0xFFFFFF }, new byte[] { 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0 });
		ByteArrayOutputStream dat = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(dat);
		// Offsets count into fontImg.png: PLTE starts at 33, its type follows the 4-byte length at
		// 37, its data starts at 41, and palette entry 1 is three bytes on at 44.
		d.writeShort(font.length);
		d.writeShort(37); // the PLTE chunk's type
		d.writeShort(44); // palette entry 1
		d.writeShort(0x380); // the default font: no size, no face, plain
		d.writeByte(3);
		// Three tables of 256 bytes indexed by character code: B gets 2 in the first, and A and B
		// both get 2 in the third, which the cases read back as two glyphs two pixels wide.
		byte[] xyw = new byte[768];
		xyw['B'] = 2;
		xyw[512 + 'A'] = xyw[512 + 'B'] = 2;
		d.write(xyw);
		write("fontImg.dat", dat.toByteArray());
		write("fontImg.png", font);
	}

	@Test
	public void packedImagesComeOutOfTheBinary() throws Exception {
		Object[] r = (Object[]) inEmulator(Packed.class, res);
		assertArrayEquals(new Object[] { 3, 2 }, new Object[] { r[0], r[1] });
		assertArrayEquals(new int[] { M, C }, (int[]) r[2]);
		assertArrayEquals(png(1, 2, PALETTE, COLUMN), (byte[]) r[3]);
	}

	public static class Packed implements Callable<Object> {
		public Object call() throws Exception {
			int a = png(3, 2, PALETTE, GRID).length;
			ImageLoader.openImageStream(Packed.class, "/grid.png").close(); // with no index yet, a plain resource
			ImageLoader.imageIndex = new Hashtable();
			ImageLoader.imageIndex.put("/grid.png", new ImageEntry(3, a));
			ImageLoader.imageIndex.put("/col.png", new ImageEntry(3 + a, png(1, 2, PALETTE, COLUMN).length));
			// col.png exists only inside the binary, so its pixels (M over C) and readBytes
			// without the leading slash must both come through the index.
			Image grid = ImageLoader.loadImage("grid.png");
			Image col = ImageLoader.loadImageFromBin("/col.png");
			return new Object[] { grid.getWidth(), grid.getHeight(), pixels(col, 1, 2), ImageLoader.readBytes("col.png") };
		}
	}

	@Test
	public void pngsAreFlippedAndRotated() throws Exception {
		Object[] r = (Object[]) inEmulator(Flipped.class, res);
		assertArrayEquals(new int[] { B, G, R, M, C, Y }, (int[]) r[0]);
		assertArrayEquals(new int[] { B, M, G, C, R, Y }, (int[]) r[1]); // counter-clockwise: 2 wide, 3 high
		assertArrayEquals(new int[] { R, G, B, Y, C, M }, (int[]) r[2]);
		assertEquals("IOException", r[3]);
		assertArrayEquals(new int[] { B, G, R, M, C, Y }, (int[]) r[4]);
	}

	public static class Flipped implements Callable<Object> {
		public Object call() throws Exception {
			// the caller hands in each transformed IDAT's adler32 and crc
			byte[] h = idat(3, 2, new byte[] { 2, 1, 0, 5, 4, 3 }), v = idat(2, 3, new byte[] { 2, 5, 1, 4, 0, 3 });
			PngImageLoader.registerTransform("/grid.png", PngImageLoader.FLIP_HORIZONTAL, adler(h), crc(h));
			PngImageLoader.registerTransform("/grid.png", PngImageLoader.ROTATE_90, adler(v), crc(v));
			Image img = PngImageLoader.loadImage("/grid.png");
			Image out = Image.createImage(6, 6);
			Graphics g = out.getGraphics();
			PngImageLoader.drawTransformed(g, img, 0, 0, TL, PngImageLoader.FLIP_HORIZONTAL);
			int[] flipped = pixels(out, 3, 2);
			PngImageLoader.drawTransformed(g, img, 0, 0, TL, PngImageLoader.ROTATE_90);
			int[] rotated = pixels(out, 2, 3);
			PngImageLoader.drawTransformed(g, img, 0, 0, TL, 0);
			// The name is registered but no such file was written, so loading it must throw
			// IOException.
			PngImageLoader.registerTransform("/gone.png", PngImageLoader.FLIP_VERTICAL, 0, 0);
			String missing = "";
			try {
				PngImageLoader.loadImage("/gone.png");
			} catch (IOException e) {
				missing = "IOException";
			}
			int[] plain = pixels(out, 3, 2);
			// text.png has the same pixels with a long tEXt chunk after IHDR, so the same
			// checksums apply and the flip must come out as before.
			PngImageLoader.registerTransform("/text.png", PngImageLoader.FLIP_HORIZONTAL, adler(h), crc(h));
			PngImageLoader.drawTransformed(g, PngImageLoader.loadImage("/text.png"), 0, 0, TL, PngImageLoader.FLIP_HORIZONTAL);
			return new Object[] { flipped, rotated, plain, missing, pixels(out, 3, 2) };
		}
	}

	@Test
	public void bitmapFontDrawsGlyphsInTheChosenColourClippedToTheirWidth() throws Exception {
		Object[] r = (Object[]) inEmulator(Glyphs.class, res);
		assertArrayEquals(new Object[] { 4, 3 }, new Object[] { r[0], r[1] });
		// A's two columns come out red, B's two columns are palette entry 0 (black), and x 4, past
		// both glyphs, keeps the image's white.
		assertArrayEquals(new int[] { R, R, 0, 0, 0xFFFFFF, R, R, 0, 0, 0xFFFFFF }, (int[]) r[2]);
	}

	@Test
	public void withoutFontFilesTheDeviceFontIsUsed() throws Exception {
		Object[] r = (Object[]) inEmulator(Glyphs.class, Files.createTempDirectory("nofont").toFile());
		Font f = Font.getDefaultFont();
		assertArrayEquals(new Object[] { f.stringWidth("AB"), f.getHeight() }, new Object[] { r[0], r[1] });
	}

	public static class Glyphs implements Callable<Object> {
		public Object call() throws Exception {
			FontRenderer.clearCache(); // nothing to clear without the font files
			Font f = Font.getDefaultFont();
			Image out = Image.createImage(5, 2);
			Graphics g = out.getGraphics();
			FontRenderer.setColorValue(g, R);
			FontRenderer.drawString(g, "AB", 0, 0, TL);
			return new Object[] { FontRenderer.stringWidth(f, "AB"), FontRenderer.fontHeight(f), pixels(out, 5, 2) };
		}
	}

	@Test
	public void charactersPast255HaveNoGlyphAndNoWidth() throws Exception {
		Object[] r = (Object[]) inEmulator(Wide.class, res);
		assertArrayEquals(new Object[] { 4, 0, 2 }, new Object[] { r[0], r[1], r[2] });
		assertArrayEquals(new int[] { R, R, 0, 0, 0xFFFFFF, R, R, 0, 0, 0xFFFFFF }, (int[]) r[3]);
	}

	public static class Wide implements Callable<Object> {
		public Object call() throws Exception {
			Font f = Font.getDefaultFont();
			Image out = Image.createImage(5, 2);
			Graphics g = out.getGraphics();
			FontRenderer.setColorValue(g, R);
			// U+20AC is past 255, so it draws nothing and takes no room: B still lands at x 2, and
			// A with it measures 2.
			FontRenderer.drawString(g, "A\u20acB", 0, 0, TL);
			return new Object[] { FontRenderer.stringWidth(f, "A\u20acB"), FontRenderer.charWidth(f, '\u20ac'),
					FontRenderer.charsWidth(f, "A\u20ac".toCharArray(), 0, 2), pixels(out, 5, 2) };
		}
	}

	static Object inEmulator(Class<?> scenario, File resources) throws Exception {
		// A new loader per case, delegating to the test's own loader, whose app class path is the
		// resource directory, the classes holding ImageLoader and those holding the scenario.
		MIDletClassLoader l = new MIDletClassLoader(ImagesAndFontTest.class.getClassLoader());
		MIDletClassLoaderConfig c = new MIDletClassLoaderConfig();
		c.setDelegationType("delegating");
		c.addAppClassPath(resources.getPath());
		c.addAppClassPath(new File(ImageLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		c.addAppClassPath(new File(scenario.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		l.configure(c, true);
		// as the emulator does: its own injected classes stay outside
		for (Class<?> k : new Class<?>[] { Injected.class, MIDletTimer.class, MIDletTimerTask.class, MIDletThread.class }) {
			l.disableClassPreporcessing(k);
		}
		// Points the emulator's resource lookups at this loader, so getResourceAsStream finds the
		// files in the resource directory.
		MIDletResourceLoader.classLoader = l;
		// Loading the scenario by name makes its code run as classes of this loader; the results
		// are arrays and java.lang values, which compare the same outside it.
		return ((Callable<?>) l.loadClass(scenario.getName()).newInstance()).call();
	}

	static void write(String name, byte[] data) throws Exception {
		Files.write(new File(res, name).toPath(), data);
	}

	static int[] pixels(Image img, int w, int h) {
		int[] p = new int[w * h];
		img.getRGB(p, 0, w, 0, 0, w, h);
		for (int i = 0; i < p.length; i++) {
			p[i] &= 0xFFFFFF;
		}
		return p;
	}

	/** An 8-bit palette PNG whose IDAT is one stored deflate block, as the loaders expect. */
	static byte[] png(int w, int h, int[] palette, byte[] px) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// IHDR holds width and height as single low bytes, so both must be under 256; 8 and 3 are
		// bit depth 8 and the indexed-colour type.
		chunk(d, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 3, 0, 0, 0 });
		byte[] plte = new byte[palette.length * 3];
		for (int i = 0; i < plte.length; i++) {
			// Each colour gives three bytes, red, green, blue, by shifting 16, 8 then 0: i = 4 is
			// entry 1's green byte, palette[1] >> 8.
			plte[i] = (byte) (palette[i / 3] >> (16 - 8 * (i % 3)));
		}
		chunk(d, "PLTE", plte);
		chunk(d, "IDAT", idat(w, h, px));
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static byte[] idat(int w, int h, byte[] px) throws Exception {
		// Each row is a filter byte 0 followed by w palette indexes, so 3x2 gives 8 bytes.
		byte[] raw = new byte[h * (w + 1)];
		for (int r = 0; r < h; r++) {
			System.arraycopy(px, r * w, raw, r * (w + 1) + 1, w);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		int n = raw.length;
		// A zlib header then one final stored deflate block: the length n little-endian, then its
		// one's complement, so n must fit in 16 bits.
		z.write(new byte[] { 0x78, 0x01, 1, (byte) n, (byte) (n >> 8), (byte) ~n, (byte) (~n >> 8) });
		z.write(raw);
		Adler32 a = new Adler32();
		a.update(raw);
		new DataOutputStream(z).writeInt((int) a.getValue());
		return z.toByteArray();
	}

	static int adler(byte[] idat) {
		// The last 4 bytes of an IDAT from idat are its big-endian Adler-32.
		return java.nio.ByteBuffer.wrap(idat, idat.length - 4, 4).getInt();
	}

	static int crc(byte[] idat) {
		CRC32 c = new CRC32();
		// A PNG chunk CRC covers the type as well as the data, hence IDAT first.
		c.update(new byte[] { 'I', 'D', 'A', 'T' });
		c.update(idat);
		return (int) c.getValue();
	}

	static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
		CRC32 c = new CRC32();
		c.update(type.getBytes("ASCII"));
		c.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) c.getValue());
	}
}
