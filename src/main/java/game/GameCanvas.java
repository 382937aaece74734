/*
 * Abstract MIDP canvas that drives a game loop on its own thread and provides the engine services
 * that a subclass's update and renderFrame rely on: paged binary resources, record-store
 * persistence, system-font or sprite-glyph text, a tile map with sorted sprites, and packed
 * keyframe animations. showNotify starts the thread. run then settles pause and resume requests,
 * paces frames between targetFrameMs and maxFrameMs, calls update, and repaints synchronously, so
 * paint renders a frame only while inPaint is set. Key events arrive on the system thread and are
 * merged into pending bit masks under the canvas lock; beginKeyFrame and endKeyFrame latch them
 * into per-frame masks. Resource ids carry a page number above bit 10, and touching a different
 * page replaces the single cached page table.
 */
package game;

import com.app.graphics.DeviceFeedback;
import com.app.graphics.GameCanvasBase;
import com.solviza.packaging.platform.common.CanvasHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends GameCanvasBase implements Runnable {

	// ===== Fields =====

	public static boolean started = false;
	/**
	 * When true, every pass of run sleeps 100 ms and then calls updateSound, before any pause
	 * handling or frame work.
	 */
	public static boolean soundEnabled = false;
	public static boolean ready = false;

	/**
	 * Written by advanceAnimation: the pixel movement since the previous call for the advanced
	 * slot, or zero when that slot has no loops left.
	 */
	public int deltaX;
	public int deltaY;

	/**
	 * Timestamp (System.currentTimeMillis()) of the previous frame, used by the
	 * main thread to measure the frame time
	 */
	private long lastFrameTime;

	// --- refs ---
	protected MIDlet midlet;
	/**
	 * May be null; every use in this class checks for that first.
	 */
	MusicPlayer musicPlayer;

	// app settings
	private boolean settingsLoaded;
	/**
	 * Stored with effectsOn and hintsOn as a three-byte blob in record store id -9 by
	 * syncSettings, in that byte order.
	 */
	boolean musicOn;
	private boolean effectsOn, hintsOn;

	// resource data
	private int currentPage = -1, pageSizes[];
	/**
	 * Payloads of every entry in the current page, concatenated; entry n starts at the sum of the
	 * sizes of entries 0 to n-1, as computed by getPageOffset.
	 */
	private byte pageData[];
	protected byte pageFlags[];
	public static final byte NONE = -1;

	/**
	 * Bytes of all strings in the table, back to back; string i spans stringOffsets[i] up to
	 * stringOffsets[i + 1].
	 */
	private byte[] stringData;
	/**
	 * Holds one more entry than there are strings, so the last entry is the total byte length and
	 * every string has an end offset.
	 */
	private short[] stringOffsets;
	public static final int MODE_START = 0, MODE_END = 1;

	// The font settings for each font index
	private byte fontStyles[];

	/**
	 * Glyph sprites of the current custom font, or null when the system font is
	 * used
	 */
	private Sprite2 glyphTable[];

	/**
	 * The current system font for the default text drawing methods
	 */
	private Font font;

	/**
	 * the current font style index
	 */
	private int fontIndex = 1;

	// --- sprite rendering ---
	private Graphics targetGraphics;

	/**
	 * Size of the view window set by setViewport; paintView shrinks it further to the graphics
	 * clip for each paint.
	 */
	private int viewWidth, viewHeight;

	/**
	 * Map pixel shown at the view's top-left corner, as read by paintView, which clamps it to the
	 * map only for the duration of a paint.
	 */
	private int scrollX, scrollY;

	private int spriteCount;
	/**
	 * Parallel sprite arrays indexed by insertion order; their capacity is fixed by initSprites
	 * and never grows.
	 */
	private Sprite2[] sprites;
	private short[] spriteX, spriteY;
	private byte[] spriteFlip;
	/**
	 * Each key is the sprite's leading edge (top or left, per sortByY) shifted into the high 16
	 * bits, with the sprite index in the low 16 bits.
	 */
	private int[] sortKeys;
	/**
	 * Largest sprite height (or width) seen on the sort axis; used to widen the search backwards
	 * so sprites that start before the window but reach into it are still found.
	 */
	private int maxSpriteExtent;
	private boolean sortDirty, sortByY;
	/**
	 * Scratch list of sprite indices that pass the overlap test in one drawSpriteLayer call.
	 */
	private int[] visibleSprites;

	// --- map/tile engine ---
	private Image tileImage;
	/**
	 * Source pixel coordinates of each tile in tileImage, numbered row by row from the image's
	 * top-left.
	 */
	private int[] tileSrcX, tileSrcY;
	/**
	 * Row-major tile indices, mapCols per row; 0 leaves the cell empty and a value n draws image
	 * tile n - 1.
	 */
	private short[] tileMap;
	private int tileWidth, tileHeight;
	private int mapCols, mapRows;
	private boolean frozen;

	// --- animation sets ---
	private char loadedSets[];
	/**
	 * Per set slot and animation: first element index << 16, a signed 6-bit loop count in bits 10
	 * to 15, and the element count in the low bits.
	 */
	private int charMetrics[][];
	/**
	 * Per element: the low 6 bits index the set's durations row, and bits 6 and 7 hold the
	 * priority used to pick the dominant element.
	 */
	private byte charTypes[][];
	/**
	 * Per element: frame index in bits 22 to 31, signed x in bits 12 to 21, signed y in bits 2 to
	 * 11, and an interpolation flag in bits 0 and 1.
	 */
	private int charPositions[][];
	private char charOffsets[][];
	/**
	 * Per frame: index of the frame's first part in charStreams in the high 16 bits; the low byte
	 * is read as the part count.
	 */
	private int charRanges[][];
	/**
	 * Per part: part sprite index in bits 22 to 31, signed dx in bits 12 to 21, signed dy in bits
	 * 2 to 11, and flip bits in bits 0 and 1.
	 */
	private int charStreams[][];
	private int charCoords[][];
	private char charChars[][];
	private char durations[][];
	/**
	 * Non-null only while loadAnimationSet runs; readVarInt and readSignedVarInt read from it.
	 */
	private DataInputStream dataStream;

	private short[] animState; // 8 words per entry

	/**
	 * Set by prepareFrame and read straight afterwards by getFrameParts and drawAnimation.
	 */
	private int currentSet;

	/**
	 * Maximum number of keys is 31 keys
	 */
	public static final byte
			ACTION_1 = 1, ACTION_2 = 2, ACTION_3 = 3, ACTION_4 = 4, ACTION_5 = 5, ACTION_6 = 6, ACTION_7 = 7, ACTION_8 = 8, ACTION_9 = 9, ACTION_10 = 10, ACTION_11 = 11, ACTION_12 = 12, ACTION_13 = 13, ACTION_14 = 14, ACTION_15 = 15, ACTION_16 = 16, ACTION_17 = 17, ACTION_18 = 18,
			ACTION_19 = 19, ACTION_20 = 20, ACTION_21 = 21, ACTION_22 = 22, ACTION_23 = 23, ACTION_24 = 24, ACTION_25 = 25, ACTION_26 = 26, ACTION_27 = 27, ACTION_28 = 28, ACTION_29 = 29, ACTION_30 = 30,
			ACTION_31 = 31;

	/**
	 * Each mask is 1 shifted by its action index, so bit i of a key mask is set by the device key
	 * stored at keyMap[i]; BIT_31 is the sign bit.
	 */
	public static final int BIT_2 = 1 << ACTION_1, BIT_4 = 1 << ACTION_2, BIT_8 = 1 << ACTION_3,
			BIT_16 = 1 << ACTION_4, BIT_32 = 1 << ACTION_5, BIT_64 = 1 << ACTION_6, BIT_128 = 1 << ACTION_7,
			BIT_256 = 1 << ACTION_8, BIT_512 = 1 << ACTION_9, BIT_1024 = 1 << ACTION_10, BIT_2048 = 1 << ACTION_11,
			BIT_4096 = 1 << ACTION_12, BIT_32768 = 1 << ACTION_15, BIT_65536 = 1 << ACTION_16,
			BIT_131072 = 1 << ACTION_17, BIT_262144 = 1 << ACTION_18, BIT_524288 = 1 << ACTION_19,
			BIT_1048576 = 1 << ACTION_20, BIT_2097152 = 1 << ACTION_21, BIT_4194304 = 1 << ACTION_22,
			BIT_8388608 = 1 << ACTION_23, BIT_16777216 = 1 << ACTION_24, BIT_33554432 = 1 << ACTION_25,
			BIT_67108864 = 1 << ACTION_26, BIT_134217728 = 1 << ACTION_27, BIT_268435456 = 1 << ACTION_28,
			BIT_536870912 = 1 << ACTION_29, BIT_1073741824 = 1 << ACTION_30, BIT_31 = 1 << 31;

	/**
	 * Maps each action bit index to the device key code that sets it.
	 */
	private static final byte[] keyMap;

	static {
		// Indices left at 0 never match, because setKeyState ignores key code 0.
		keyMap = new byte[32];
		keyMap[1] = -1;
		keyMap[2] = -3;
		keyMap[3] = Canvas.KEY_POUND;
		keyMap[5] = -4;
		keyMap[6] = -2;
		keyMap[9] = -10;
		keyMap[10] = Canvas.KEY_STAR;

		// number keys 0 - 9
		for (int i = 0; i < 10; i++) {
			// Digits occupy indices 16 to 25; for example KEY_NUM3 is stored at index 19, so
			// pressing 3 sets BIT_524288.
			keyMap[16 + i] = (byte) (Canvas.KEY_NUM0 + i);
		}

		keyMap[27] = -6;
		keyMap[29] = -7;
	}

	public static final int ALIGN_NONE = 0, ALIGN_CENTER = 1, ALIGN_END = 2;

	/**
	 * The pending masks are written on the event thread inside synchronized (this); beginKeyFrame
	 * copies them into the per-frame masks that the game thread reads.
	 */
	private volatile int currentPressed;
	private volatile int lastPressed;
	private volatile int lastReleased;
	private volatile int pendingPressed;
	private volatile int heldKeys;
	private volatile int pendingReleased;

	/**
	 * Milliseconds credited to the current update, clamped by run between targetFrameMs and
	 * maxFrameMs.
	 */
	private int frameTime;

	private int targetFrameMs;

	private int maxFrameMs;
	/**
	 * Set after a pause, a state change or a hidden pass, so the next frame takes targetFrameMs
	 * instead of measuring a long wall-clock gap.
	 */
	private boolean skipFrame;

	/**
	 * Logical canvas size, centered on the screen using offsetX and offsetY.
	 */
	private int canvasWidth, canvasHeight;
	private int offsetX;
	private int offsetY;

	/**
	 * Copied from repaintPending at the start of each rendered paint, so renderFrame can tell
	 * whether a full redraw was requested.
	 */
	private boolean repaintedLast;

	private boolean repaintPending;

	/**
	 * True only while run is inside its repaint and serviceRepaints pair; a paint outside that
	 * window draws at most the pause overlay.
	 */
	private volatile boolean inPaint;

	// pause states
	public static final int STATE_START = 0, STATE_HIDDEN = 1, STATE_SHOWN = 2, STATE_EXIT = 3, STATE_4 = 4, STATE_5 = 5;
	/**
	 * Created once by the first showNotify and never replaced.
	 */
	private Thread thread;
	private volatile boolean running;
	private volatile boolean destroyed;
	/**
	 * Time of the last hide or show request; processPauseLoop waits until 750 ms have passed since
	 * it before resuming.
	 */
	private volatile long pauseStart;
	/**
	 * NONE when no request is pending, otherwise STATE_HIDDEN or STATE_SHOWN until
	 * processPauseLoop consumes it.
	 */
	private volatile int pauseState;
	/**
	 * Last state that was actually applied, so repeated hide requests call
	 * onStateChange(STATE_HIDDEN) only once.
	 */
	private int lastState;
	public static int screenWidth = 128, screenHeight = 160;

	/**
	 * Filled by loadStringResource and read by getString.
	 */
	String[] strings = null;

	/**
	 * While set, paint draws the pause screen over the frame and handleKeyPress swallows key
	 * presses.
	 */
	public static boolean pauseOverlay;
	public static boolean ignoreKey;
	public static int lastEventCode;
	/**
	 * Time of the previous paint; a gap of more than 3000 ms makes paint cycle hideNotify and
	 * showNotify.
	 */
	public static long lastPaintTime;

	// ===== Abstract methods =====

	abstract public void renderFrame(Graphics g);

	/**
	 * Called from the game thread after a 100ms sleep while sound is enabled.
	 */
	abstract public void updateSound();

	abstract public void update();

	// ===== Sorting utilities =====

	/**
	 * Performs a comb sort in-place on the first count values.
	 */
	public static void combSort(int[] values, int count) {

		// The gap starts at count and shrinks by 197/256 on each pass; for 10 values it runs 7, 5,
		// 3, 2, 1, then stays at 1 until a pass makes no swap.
		int gap = count;

		count--;
		boolean swapped;
		do {
			if (gap != 1)
				gap = (gap * 197) >> 8;

			swapped = false;

			// Compares each pair gap apart, walking down from the end; with count 0 or 1 the loop
			// body never runs.
			for (int i = count - gap, j = count; i >= 0; i--, j--) {
				if (values[i] > values[j]) {
					int tmp = values[i];
					values[i] = values[j];
					values[j] = tmp;
					swapped = true;
				}
			}
		} while (swapped || gap > 1);
	}

	// ===== Geometry =====

	/**
	 * Returns true if two axis-aligned rectangles overlap.
	 */
	public static boolean rectsOverlap(int ax1, int ay1, int aw, int ah, int bx1, int by1, int bw, int bh) {

		// Edges are exclusive, so rectangles that only touch do not overlap: (0,0,10,10) and
		// (10,0,5,5) return false.
		return ax1 < bx1 + bw && bx1 < ax1 + aw && ay1 < by1 + bh && by1 < ay1 + ah;
	}

	// ===== Record Store I/O =====

	/**
	 * Load bytes from Record Store. Large data may span over multiple record
	 * stores, named in the form [x].[n] for record store index x.
	 * 
	 * @param rms
	 *            The rms index.
	 * @return The byte array.
	 */
	public byte[] loadRecordBlob(int rms) {
		// Stays null when store "rms.0" does not exist, when no store list is available, or when
		// any read throws.
		byte result[] = null;

		RecordStore rs = null;

		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			String names[] = RecordStore.listRecordStores();

			// Reads stores "rms.0", "rms.1" and so on in order and stops at the first missing
			// name, so the parts must be numbered without gaps.
			for (int part = 0; names != null; part++) {
				String name = "" + rms + "." + part;
				boolean exists = false;

				for (int i = 0; i < names.length; i++) {
					if (names[i].equals(name)) {
						exists = true;

						break;
					}
				}

				if (!exists) {
					if (part != 0)
						result = buffer.toByteArray();

					break;
				}

				rs = RecordStore.openRecordStore(name, false);

				int numRecords = rs.getNumRecords();

				// Appends the records in record-id order 1 to n, which rebuilds the bytes in the
				// order saveRecordBlob added them.
				for (int i = 1; i <= numRecords; i++) {
					byte[] record = rs.getRecord(i);
					buffer.write(record);
				}

				// Clearing rs after a clean close keeps the cleanup below from closing the store a
				// second time.
				rs.closeRecordStore();

				rs = null;
			}
		} catch (Throwable e) {
			result = null;
		}

		// Reached only when an exception left a store open.
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Throwable i) {}
		}

		return result;
	}

	/**
	 * Process save record blob.
	 * 
	 * @param rms
	 *            The rm store.
	 * @param data
	 *            The byte data to store.
	 * @return True if saved else false.
	 */
	public boolean saveRecordBlob(int rms, byte[] data) {
		// The trailing dot keeps id 1 from matching stores of id 12 when old parts are deleted.
		String str = "" + rms + ".";

		try {
			// remove old record stores

			String names[] = RecordStore.listRecordStores();

			// Every old part is deleted first, so a shorter blob leaves no stale trailing stores;
			// a null data therefore just erases the blob and returns true.
			for (int i = 0; names != null && i < names.length; i++) {
				if (names[i].startsWith(str))
					RecordStore.deleteRecordStore(names[i]);
			}
		} catch (Throwable e) {}

		boolean result = true;

		if (data != null) {
			RecordStore rs = null;

			try {
				int index = 0;

				// Each outer pass fills one store with records until the data runs out; an empty
				// array creates no store and returns true.
				for (int i = 0; (data.length - index) > 0; i++) {
					rs = RecordStore.openRecordStore(str + i, true);

					int MAX_BYTES = 8096 - 1;
					int MAX_RECORD = 4096 + 512;

					// j is the store's byte budget, and each record costs 40 bytes plus its
					// length. For 10000 bytes, store 0 takes 4608 and then 3407 bytes (the budget
					// left after overheads), and store 1 takes the remaining 1985.
					for (int j = MAX_BYTES; (data.length - index) > 0 && j > 40;) {
						j -= 40;

						int length = data.length - index;

						if (length > MAX_RECORD)
							length = MAX_RECORD;
						if (length > j)
							length = j;

						rs.addRecord(data, index, length);

						index += length;
						j -= length;
					}

					rs.closeRecordStore();

					rs = null;
				}

				// True only when every byte was written; any failure to open or add a record ends
				// in false.
				result = (index == data.length);
			} catch (Throwable e) {
				result = false;
			}

			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Throwable e) {}
			}
		}

		return result;
	}

	// ===== Settings =====

	/**
	 * Keeps the settings in sync with the record store. Loads them once when
	 * called with save=false.
	 * 
	 * @param save
	 *            True to write the current settings to the record store.
	 */
	final synchronized void syncSettings(boolean save) {
		// Without save, settings load at most once per instance; each later call returns
		// immediately.
		if (save || !settingsLoaded) {
			if (save) {
				byte data[] = new byte[3];

				data[0] = (byte) (musicOn ? 1 : 0);
				data[1] = (byte) (effectsOn ? 1 : 0);
				data[2] = (byte) (hintsOn ? 1 : 0);

				saveRecordBlob(-9, data);
			} else {
				settingsLoaded = true;

				byte data[] = loadRecordBlob(-9);

				// A missing or malformed blob is replaced by three NONE bytes; these are nonzero,
				// so music, effects and hints all start on.
				if (data == null || data.length != 3) {
					data = new byte[] { NONE, NONE, NONE };

					saveRecordBlob(-9, data);
				}

				musicOn = data[0] != 0;
				effectsOn = data[1] != 0;
				hintsOn = data[2] != 0;
			}
		}
	}

	public final boolean getEffectsOn() {
		syncSettings(false);

		return effectsOn;
	}

	/**
	 * Toggle effects on or off.
	 * 
	 * @param on
	 *            True = on.
	 */
	public final void setEffectsOn(boolean on) {
		// Calling the getter first loads the stored settings, so the save below cannot overwrite
		// them with uninitialised defaults.
		if (getEffectsOn() != on) {
			effectsOn = on;

			syncSettings(true);
		}
	}

	public final void vibrate(int duration) {
		// Does nothing when effects are off; a device without vibration support throws, and the
		// throw is ignored.
		if (getEffectsOn()) {
			try {
				DeviceFeedback.vibrate(50, duration);
			} catch (Throwable t) {
				// the feature isn't supported
			}
		}
	}

	// ===== Resource loading =====

	/**
	 * Loads the sprite frames stored in a resource.
	 *
	 * @param res
	 *            The resource index.
	 * 
	 * @return The frames, or null on failure.
	 */
	public final Sprite2[] loadFrames(final int res) {
		// Passing no swap bytes leaves the image data as stored.
		return loadFrameSet(res, null);
	}

	/**
	 * @param res
	 *            The index of the resource to load.
	 * 
	 * @param swap
	 *            Bytes swapped into the image data while the image is created
	 * 
	 * @return The frames as a Sprite2 array, or null on failure.
	 */
	public final Sprite2[] loadFrameSet(int res, byte[] swap) {
		Sprite2[] result = null;

		try {
			DataInputStream in = openStream(res);

			// Header: image resource id, a skipped byte, a size that counts the mask and count
			// fields (hence the minus 4), a bit mask, the frame count, then the attribute table.
			char imageRes = in.readChar();
			in.readByte(); // bits

			byte data[] = new byte[in.readShort() - 4];
			char mask = in.readChar();
			char count = in.readChar();

			in.readFully(data);

			// A clear mask bit means present: bits 0 to 2 switch the three attribute groups on,
			// and bits from 5 upward choose a width for each attribute that is present.
			boolean bitClear[] = new boolean[16];

			for (int i = 0; i < bitClear.length; i++)
				bitClear[i] = ((mask >> i) & 1) == 0;

			int type = 0, attrBytes[] = new int[10];

			// The groups hold 2, 4 and 4 attributes. index advances only for attributes in a
			// present group, where a clear bit means two bytes and a set bit means one; absent
			// attributes read as 0.
			for (int pass = 0, index = 5; pass < 3; pass++) {
				for (int i = 0; i < ((pass != 0) ? 4 : 2); i++) {
					attrBytes[type++] = (bitClear[pass]) ? ((bitClear[index++]) ? 2 : 1) : 0;
				}
			}

			Image image = loadImageData(imageRes, swap);
			short[] att = new short[attrBytes.length];

			result = new Sprite2[count];

			for (int i = 0; i < count; i++) {
				result[i] = new Sprite2(image);

				// Each attribute is a column of count values laid out one after another, so frame
				// i's value sits at offset + (i << power); for count 3 with one-byte columns,
				// column 0 covers bytes 0 to 2 and column 1 starts at 3.
				for (int offset = 0, attr = 0; attr < att.length; attr++) {
					int value = 0, power;

					if ((power = attrBytes[attr] - 1) >= 0) {
						int index = offset + (i << power);

						if (power == 0) {
							value = data[index];

							// One-byte values are sign-extended for attributes 0, 1, 6 and 7 and
							// read unsigned for the rest; two-byte values are big-endian.
							if (attr > 1 && attr != 6 && attr != 7) {
								value &= 255;
							}
						} else {
							value = ((data[index] & 255) << 8) | (data[index + 1] & 255);
						}

						// Jumps past the rest of this column to the start of the next present
						// column.
						offset = index + ((count - i) << power);
					}

					att[attr] = (short) value;
				}

				result[i].setAttributes(att);
			}
		} catch (Throwable e) {
			result = null;
		}

		return result;
	}

	public final Image loadImage(int res) {
		return loadImageData(res, null);
	}

	public final Image loadImageData(int res, byte[] swap) {
		// May replace the cached page; the low 10 bits are the entry index within that page.
		selectPage(res);

		res = res & 1023;

		int off = getPageOffset(res);

		// Swaps the bytes in, builds the image, then swaps them back; since each call exchanges
		// the contents of the two arrays, both pageData and swap end unchanged.
		swapBytes(pageData, off, swap);

		Image image = Image.createImage(pageData, off, pageSizes[res]);

		swapBytes(pageData, off, swap);

		return image;
	}

	private static void swapBytes(byte[] data, int off, byte[] swap) {
		if (swap != null) {
			// The swap bytes occupy the positions ending at off + 41 + swap.length - 1; for three
			// bytes, j runs from off + 43 down to off + 41.
			for (int i = swap.length - 1, j = off + ((i + 41)); i >= 0; j--, i--) {
				byte temp = data[j];

				data[j] = swap[i];

				swap[i] = temp;
			}
		}
	}

	public final byte[] loadRawBytes(int res) {
		selectPage(res);

		res = res & 1023;

		// Copies the entry, so the result stays valid after the page is replaced.
		byte[] buff = new byte[pageSizes[res]];

		System.arraycopy(pageData, getPageOffset(res), buff, 0, buff.length);

		return buff;
	}

	public final DataInputStream openStream(int res) {
		selectPage(res);

		res = res & 1023;

		// The stream reads only this entry's slice of the shared page array.
		return new DataInputStream(new ByteArrayInputStream(pageData, getPageOffset(res), pageSizes[res]));
	}

	private int getPageOffset(int res) {
		int result = 0;

		// Sums the sizes of every earlier entry; for sizes {10, 20, 30}, entry 2 starts at 30. The
		// cost grows with the entry index.
		while (--res >= 0)
			result += pageSizes[res];

		return result;
	}

	private void selectPage(int res) {
		int index = res >> 10;

		// Page 0 means keep whatever page is loaded, so ids below 1024 refer to the current page.
		if (index != 0 && index != currentPage) {
			if (index > 0) {
				try {
					// Positive pages come from the class resource "/RP" followed by the page
					// number; a missing resource is caught and leaves the table cleared.
					DataInputStream in = new DataInputStream(
							getClass().getResourceAsStream("/" + new StringBuffer().append("RP").append(index).toString()));

					readPageTable(in);

					in.close();
				} catch (Throwable e) {
					// resource missing or unreadable
				}
			} else {
				readPageTable(null);
			}
			// Recorded even when loading failed, so the same page is not retried until a different
			// page is selected.
			currentPage = index;
		}
	}

	public boolean readPageTable(DataInputStream in) {
		// Clears the old table first, so a failed read leaves no mix of two pages.
		pageSizes = null;
		pageFlags = null;
		pageData = null;

		if (in == null) {
			currentPage = -1;

			return false;
		}

		currentPage = 0;

		boolean result;

		try {
			// The low bit of the first byte chooses 2-byte or 4-byte size entries; for example a
			// first byte of 1 gives width 4.
			int width = (1 + (in.read() & 1)) << 1;

			byte rawData[] = new byte[width * in.readChar()];

			in.readFully(rawData);

			pageSizes = new int[rawData.length / width];

			// Sizes are big-endian: with width 2, the bytes 0x01 and 0x2C give 300.
			for (int entry = 0, pos = 0; entry < pageSizes.length; entry++) {
				for (int byteIndex = (width - 1); byteIndex >= 0; byteIndex--) {
					pageSizes[entry] |= ((rawData[pos++] & 255) << (byteIndex << 3));
				}
			}

			pageFlags = new byte[pageSizes.length];

			in.readFully(pageFlags);

			// A 4-byte total length precedes the payload of all entries.
			pageData = new byte[in.readInt()];

			in.readFully(pageData);

			result = true;
		} catch (Throwable e) {
			result = false;
		}

		return result;
	}

	// ===== String table =====

	public final String getString(int res) {
		// Reads the table built by loadStringResource, not the binary table held in stringData.
		return strings[res];
	}

	public final void loadStringTable(int res) {
		// Passing NONE releases the table.
		if (res == NONE) {
			stringData = null;
			stringOffsets = null;

			return;
		}

		try {
			DataInputStream in = openStream(res);

			stringOffsets = new short[in.readShort() + 1];
			// The entry starts with a count short and one length short per string, 2 * (count + 1)
			// bytes in all, so the rest is exactly the string bytes.
			stringData = new byte[pageSizes[res & 1023] - (stringOffsets.length << 1)];

			short k = 0;

			// Each string is stored as a short byte length followed by its bytes; a length of 0 or
			// less reads nothing.
			for (int j0 = 0; j0 < stringOffsets.length - 1; j0++) {
				stringOffsets[j0] = k;

				int count = in.readShort();

				if (count > 0) {
					in.readFully(stringData, k, count);
				}

				k += count;
			}

			stringOffsets[stringOffsets.length - 1] = k;
		} catch (Throwable e) {}
	}

	public void setGlyphTable(Sprite2[] glyphTable) {
		this.glyphTable = glyphTable;

		// A clipHeight of 255 in entry 3 marks a table not yet converted; setting it to 0 makes
		// later calls skip the conversion.
		if (glyphTable != null && glyphTable[3].clipHeight == 255) {
			glyphTable[3].clipHeight = 0;

			// Running sums of the stored deltas give each glyph's character code, which moves into
			// clipX while the real offsets move in from clipX and clipY; findGlyph's binary search
			// needs these codes in ascending order.
			for (int i = 0, charCode = 0; i < glyphTable.length; i++) {
				Sprite2 sprite = glyphTable[i];

				charCode += (sprite.offsetX << 8) + (sprite.offsetY & 255);

				sprite.offsetX = sprite.clipX;
				sprite.offsetY = sprite.clipY;
				sprite.clipX = (short) charCode;
			}
		}
	}

	public void setFontStyle(int index) {
		// Dropping the glyph table switches text drawing back to the system font.
		glyphTable = null;

		if (fontStyles == null)
			fontStyles = new byte[] { 8, 0, 16, 9, 1, 17 };

		byte style = fontStyles[index];

		font = Font.getFont(style & 96, style & 7, style & 24);
		fontIndex = index;
	}

	// ===== Text rendering =====

	private char[] charBuffer;

	/**
	 * The buffer only grows and is shared by every text method of this instance.
	 */
	private void ensureCharBuffer(int length) {
		if (charBuffer == null || charBuffer.length < length) {
			charBuffer = new char[length];
		}
	}

	public int stringWidth(String str) {
		return stringWidth(str, 0, str.length());
	}

	public int stringWidth(String str, int offset, int length) {
		ensureCharBuffer(length);

		for (int i = 0; i < length; i++) {
			charBuffer[i] = str.charAt(offset + i);
		}

		return charsWidth(charBuffer, 0, length);
	}

	/** Returns the width of a single character. **/
	public int charWidth(char ch) {
		ensureCharBuffer(1);

		charBuffer[0] = ch;

		return charsWidth(charBuffer, 0, 1);
	}

	public int charsWidth(char chars[], int offset, int length) {
		if (glyphTable != null) {
			int end = offset + length;

			int width = 0;

			while (offset < end) {
				Sprite2 sprite = findGlyph(chars[offset]);

				// A character with no glyph advances by entry 2's clipHeight.
				width += (sprite == null) ? glyphTable[2].clipHeight : sprite.clipWidth;

				offset++;
			}
			return width;
		}

		// A zero-length query skips the system font and returns 0.
		return (length != 0) ? font.charsWidth(chars, offset, length) : 0;
	}

	private Sprite2 findGlyph(char ch) {
		int low = 0, high = glyphTable.length - 1;

		while (low <= high) {
			int mid = (low + high) >> 1;
			// Character codes were stored in clipX by setGlyphTable.
			char key = (char) glyphTable[mid].clipX;

			if (key < ch)
				low = mid + 1;
			else if (key > ch)
				high = mid - 1;
			else
				return glyphTable[mid];
		}

		return null;
	}

	public int getBaseline() {
		// In glyph mode, entry 1 holds the baseline and entry 0 the line height, both in
		// clipHeight.
		return (glyphTable != null) ? glyphTable[1].clipHeight : font.getBaselinePosition();
	}

	public int getTextHeight() {
		return (glyphTable != null) ? glyphTable[0].clipHeight : font.getHeight();
	}

	public void drawString(Graphics g, String str, int x, int y, int anchor) {
		drawString(g, str, 0, str.length(), x, y, anchor);
	}

	public void drawString(Graphics g, String str, int offset, int length, int x, int y, int anchor) {
		ensureCharBuffer(length);

		for (int i = 0; i < length; i++) {
			charBuffer[i] = str.charAt(offset + i);
		}
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	public void drawChars(Graphics g, char chars[], int offset, int length, int x, int y, int anchor) {
		// Only BASELINE and BOTTOM move y; any other vertical anchor bits leave y as the top edge.
		if ((anchor & Graphics.BASELINE) != 0) {
			y -= getBaseline();
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getTextHeight();
		}

		if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
			// HCENTER has value 1, so a centered string shifts by half its width and a RIGHT one
			// by the full width; a 40-pixel string centered at 64 starts at 44.
			x -= charsWidth(chars, offset, length) >> (anchor & 1);
		}

		if (glyphTable != null) {
			int end = offset + length;

			while (offset < end) {
				Sprite2 sprite = findGlyph(chars[offset]);

				if (sprite != null) {
					sprite.draw(g, x, y, 0);

					x += sprite.clipWidth;
				} else {
					x += glyphTable[2].clipHeight;
				}

				offset++;
			}
		} else if (length != 0) {
			// Setting the font only when it differs avoids a call on every draw.
			if (g.getFont() != font)
				g.setFont(font);

			g.drawChars(chars, offset, length, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void drawImageClipped(Image image, int imageX, int imageY, int imageWidth, int imageHeight, Graphics g,
			int x, int y) {
		drawImageInClip(image, imageX, imageY, imageWidth, imageHeight, g, x, y);
	}

	/**
	 * Clip to (x, y, w, h) and draw image at (imgX, imgY).
	 */
	public static void drawImageInClip(Image image, int imgX, int imgY, int w, int h, Graphics g, int x, int y) {
		// The caller's clip is saved and restored, so it is only narrowed during the draw.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		g.clipRect(x, y, w, h);
		// Offsets the image so that its pixel (imgX, imgY) lands on (x, y).
		g.drawImage(image, x - imgX, y - imgY, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public void drawGradient(Graphics g, int x, int y, int w, int h, int topColor, int bottomColor) {
		// Only the top four bits of each channel are kept, giving 16 levels per channel.
		int r0 = (topColor >> 16) & 240, g0 = (topColor >> 8) & 240, b0 = topColor & 240, dr = ((bottomColor >> 16)
				& 240) - r0, dg = ((bottomColor >> 8) & 240) - g0, db = (bottomColor & 240) - b0;

		// Row i blends by i / (h - 1), so the last row gets the bottom color; top 0xF00000 to
		// bottom 0 over 5 rows puts red 120 on row 2. A one-row gradient uses just the top color.
		for (int i = 0, length = h, last = h > 1 ? h - 1 : 1; i < length; i++) {
			g.setColor(((r0 + dr * i / last) << 16) | ((g0 + dg * i / last) << 8)
					| (b0 + db * i / last));
			g.drawLine(x, y, x + w - 1, y);

			y++;
		}
	}

	// ===== Sprite rendering API =====

	public void initSprites(int initialCapacity) {
		spriteCount = 0;
		sprites = null;
		spriteX = null;
		spriteY = null;
		spriteFlip = null;
		sortKeys = null;
		maxSpriteExtent = 0;
		sortDirty = true;
		visibleSprites = null;

		if (initialCapacity > 0) {
			// The sort axis is the map's longer pixel dimension, so the map should be set up
			// before sprites are initialised.
			sortByY = (getMapRows() * getTileHeight() > getMapCols() * getTileWidth());
			sprites = new Sprite2[initialCapacity];
			spriteX = new short[initialCapacity];
			spriteY = new short[initialCapacity];
			spriteFlip = new byte[initialCapacity];
			sortKeys = new int[initialCapacity];
			visibleSprites = new int[initialCapacity];
		}
	}

	public void addSprite(Sprite2 sprite, int x, int y, int flip) {
		// add the sprite with its current attributes to the set
		sprites[spriteCount] = sprite;
		spriteX[spriteCount] = (short) x;
		spriteY[spriteCount] = (short) y;
		spriteFlip[spriteCount] = (byte) flip;
		// The index in the low 16 bits keeps keys unique and lets drawSpriteLayer recover the
		// sprite after sorting.
		sortKeys[spriteCount] = ((sortByY ? spriteTop(spriteCount) : spriteLeft(spriteCount)) << 16) | spriteCount;
		maxSpriteExtent = Math.max(maxSpriteExtent, sortByY ? sprites[spriteCount].height : sprites[spriteCount].width);
		spriteCount++;
	}

	private int spriteLeft(int i) {
		return spriteX[i] + sprites[i].getOffsetX(spriteFlip[i]);
	}

	private int spriteTop(int i) {
		return spriteY[i] + sprites[i].getOffsetY(spriteFlip[i]);
	}

	/**
	 * Returns the index of an equal key, otherwise the insertion point; for keys {5, 9, 12} and
	 * key 10 it returns 2.
	 */
	static int findSortedIndex(int[] keys, int ub, int key) {
		int lb = 0, mid;

		while (lb <= ub) {
			mid = (lb + ub) >> 1;

			int tempKey = keys[mid];

			if (tempKey < key)
				lb = mid + 1;
			else if (tempKey > key)
				ub = mid - 1;
			else
				// found it
				return mid;
		}

		// the item needs to be inserted at ub + 1 (the insertion point)

		return ub + 1;
	}

	// ===== Drawing =====

	private void drawSpriteLayer(int windowX, int windowY, int drawX, int drawY, int drawW, int drawH) {
		// Sorts the whole key list only when sortDirty is set, which initSprites does.
		if (sortDirty) {
			combSort(sortKeys, spriteCount);

			sortDirty = false;
		}

		int count = 0, last = (sortByY) ? windowY + drawH : windowX + drawW;

		// The start key is (window start - maxSpriteExtent) << 16, since shift binds after
		// subtraction, so the scan begins with the first sprite whose leading edge could still
		// reach the window, and it ends once edges pass the window's far side.
		for (int j = findSortedIndex(sortKeys, spriteCount - 1,
				((sortByY) ? windowY : windowX) - maxSpriteExtent << 16); j < spriteCount
						&& (sortKeys[j] >> 16) < last; j++) {
			int i = sortKeys[j] & 65535; // strip off the sort key to get the sprite index

			// skip objects which are not visible on the screen

			if (rectsOverlap(spriteLeft(i), spriteTop(i), sprites[i].width, sprites[i].height, windowX, windowY, drawW,
					drawH)) {
				// this object could potentially be visible; add it to the list of objects we
				// have to consider rendering

				visibleSprites[count++] = i;
			}
		}

		// Converts map coordinates to screen coordinates: a sprite at map x is drawn at x -
		// (windowX - drawX).
		int scrollX = windowX - drawX, scrollY = windowY - drawY;

		// Sorting the visible indices draws sprites in insertion order, so sprites added later
		// appear on top.
		combSort(visibleSprites, count);

		int clipX = targetGraphics.getClipX();
		int clipY = targetGraphics.getClipY();
		int clipW = targetGraphics.getClipWidth();
		int clipH = targetGraphics.getClipHeight();
		// Limits sprite drawing to the view rectangle; the caller's clip is restored after the
		// loop.
		targetGraphics.setClip(drawX, drawY, drawW, drawH);

		for (int j = 0; j < count; j++) {
			int index = visibleSprites[j];
			sprites[index].draw(targetGraphics, spriteX[index] - scrollX, spriteY[index] - scrollY, spriteFlip[index]);
		}
		targetGraphics.setClip(clipX, clipY, clipW, clipH);
	}

	// ===== Tile map API =====
	/**
	 * Creates an empty tile map of the specified size.
	 *
	 * @param mw
	 *            the width, in tiles, of the map
	 * @param mh
	 *            the height, in tiles, of the map
	 * @param image
	 *            the tile image
	 * @param tw
	 *            the tile width, in pixels
	 * @param th
	 *            the tile height, in pixels
	 */
	private void allocTileMap(int mw, int mh, Image image, int tw, int th) {
		scrollX = scrollY = 0;
		mapCols = mw;
		mapRows = mh;
		tileMap = new short[mh * mw];
		// Nulling the table first makes configureTiles see no old tiles, so it skips clearing a
		// map that is already all zeros.
		tileSrcX = null;

		configureTiles(image, tw, th);
	}

	private boolean configureTiles(Image tiles, int tw, int th) {
		tileWidth = tw;
		tileHeight = th;

		int imageW = tiles.getWidth(), imageH = tiles.getHeight();
		// Tile count is whole tiles per row times whole rows; a 64x32 image with 16x16 tiles
		// yields 8, and tile 5 comes from (16, 16).
		int oldLength = (tileSrcX == null) ? 0 : tileSrcX.length;

		// compute the number of tiles in the new image

		int length = (imageW / tileWidth) * (imageH / tileHeight);

		// clear any previous tiles that are left over when changing tile images

		if (oldLength > length)
			fillTiles(0, 0, mapCols, mapRows, 0);
		tileImage = tiles;

		// table mapping tile indices to source coordinates in the tile image

		tileSrcX = new int[length];
		tileSrcY = new int[length];

		for (int j = 0, sy = 0; sy < imageH; sy += this.tileHeight) {
			for (int sx = 0; sx < imageW; sx += this.tileWidth) {
				tileSrcX[j] = sx;
				tileSrcY[j] = sy;
				j++;
			}
		}

		// True when the new image has fewer tiles than the old one, in which case every cell was
		// reset to empty.
		return (oldLength > length);
	}

	/**
	 * Resizes the view window. If negative dimensions are passed, the size is reset
	 * to zero and the tile map is released.
	 *
	 * @param w
	 *            the width, in pixels (negative values set w to zero)
	 * @param h
	 *            the height, in pixels (negative values set h to zero)
	 * @return true if the view has been disabled
	 * 
	 */
	private boolean setViewSize(int w, int h) {
		viewWidth = Math.max(0, w);
		viewHeight = Math.max(0, h);

		// Negative sizes also release the image and map arrays, so the map must be created again
		// before painting.
		if (w < 0 || h < 0) {
			tileImage = null; // allow GC to reclaim
			tileSrcX = null;
			tileSrcY = null;
			tileMap = null;

			return true;
		}

		return false;
	}

	/**
	 * Sets the view position in terms of the pixel that is displayed in the upper
	 * left corner of the view window.
	 *
	 * @param x
	 *            the pixel column that is drawn in the upper-left corner
	 * @param y
	 *            the pixel row that is drawn in the upper-left corner
	 */
	public void setScroll(int x, int y) {
		// Stores the negated arguments in the fields that paintView reads as the window origin.
		scrollX = -x;
		scrollY = -y;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getMapCols() {
		return mapCols;
	}

	public int getMapRows() {
		return mapRows;
	}

	private void renderTileLayer(int windowX, int windowY, int drawX, int drawY, int drawW, int drawH) {
		if (!frozen) {
			// Tiles are drawn first, so sprites appear over them.
			drawTiles(windowX, windowY, drawX, drawY, drawW, drawH);

			drawSpriteLayer(windowX, windowY, drawX, drawY, drawW, drawH);
		}
	}

	private void drawTiles(int windowX, int windowY, int drawX, int drawY, int drawW, int drawH) {
		int clipX = targetGraphics.getClipX();
		int clipY = targetGraphics.getClipY();
		int clipW = targetGraphics.getClipWidth();
		int clipH = targetGraphics.getClipHeight();

		int lastCol;
		// lastCol is the map column holding the window's last pixel, and cols is the number of
		// visible columns minus one.
		int cols = (lastCol = (windowX + drawW - 1) / tileWidth) - windowX / tileWidth;
		int lastRow = (windowY + drawH - 1) / tileHeight;
		int index = lastCol + lastRow * mapCols;
		int rows = lastRow - windowY / tileHeight;

		// pixels of the first tiles that lie outside the view
		int left = windowX % tileWidth;
		int top = windowY % tileHeight;

		// pixels of the last tiles that lie outside the view
		int right;
		// Java's % keeps the sign of the dividend, so a negative remainder is lifted by one tile
		// to get the trim of the last column.
		if ((right = -(left + drawW) % tileWidth) < 0) {
			right += tileWidth;
		}
		int bottom;
		if ((bottom = -(top + drawH) % tileHeight) < 0) {
			bottom += tileHeight;
		}

		// tiles are drawn from the bottom right corner back to the top left
		int x = drawX - left + tileWidth * cols;
		int y = drawY - top + tileHeight * rows;

		// Walks from the bottom-right tile back to the top-left, decrementing index once per cell.
		for (int row = rows; row >= 0; row--) {
			for (int col = cols; col >= 0; col--) {
				int tile;

				if ((tile = tileMap[index--]) > 0) {
					tile--;

					int clipLeft = 0, clipTop = 0, clipRight = 0, clipBottom = 0;

					// Only edge tiles clip off the parts that lie outside the window.
					if (col == 0)
						clipLeft = left;
					if (col == cols)
						clipRight = right;
					if (row == 0)
						clipTop = top;
					if (row == rows)
						clipBottom = bottom;

					targetGraphics.setClip(x + clipLeft, y + clipTop, tileWidth - clipLeft - clipRight,
							tileHeight - clipTop - clipBottom);
					// Shifts the whole tile image so the chosen tile's source pixel lands at (x,
					// y); the clip shows only that tile.
					targetGraphics.drawImage(tileImage, x - tileSrcX[tile], y - tileSrcY[tile],
							Graphics.LEFT | Graphics.TOP);
				}

				x -= tileWidth;
			}

			// The inner loop moved index back cols + 1 cells; adding them back and subtracting
			// mapCols lands on the last visible cell of the row above.
			index += 1 + cols - mapCols;
			x += tileWidth * (cols + 1);
			y -= tileHeight;
		}

		targetGraphics.setClip(clipX, clipY, clipW, clipH);
	}

	// ===== Tile API (wrappers) =====

	public void initTileMap(int cols, int rows, Image tileImage, int tw, int th) {
		allocTileMap(cols, rows, tileImage, tw, th);
	}

	public void setTileImage(Image tileImage, int tw, int th) {
		configureTiles(tileImage, tw, th);
	}

	public void fillTiles(int col, int row, int w, int h, int tile) {
		// Fills a w by h block in row-major order; there are no bounds checks, so the block must
		// lie inside the map.
		for (int index = row * mapCols + col, rowAdvance = row; rowAdvance < row + h; rowAdvance++, index += mapCols) {
			for (int i = index, sxAdvance = col; sxAdvance < col + w; sxAdvance++, i++) {
				tileMap[i] = (short) tile;
			}
		}
	}

	public void setViewport(int w, int h) {
		setViewSize(w, h);
	}

	public void setTile(int col, int row, int tile) {
		tileMap[row * mapCols + col] = (short) tile;
	}

	public void paintView(Graphics g) {
		// constrain the scroll position so the view is not scrolled beyond the content
		// on either dimension (but not yet the clip)

		int excessX;

		if (scrollX < 0)
			excessX = scrollX; // don't scroll too far in the + x direction
		else {
			// Excess past the far edge: with a 160-pixel-wide map, viewWidth 128 and scrollX 50,
			// excessX is 18 and the window is pulled back to 32 for this paint.
			excessX = scrollX + viewWidth - mapCols * tileWidth;

			if (excessX < 0)
				excessX = 0; // don't scroll too far in the - x direction
		}

		// calculate the deltas in terms of pixels
		int excessY;

		if (scrollY < 0)
			excessY = scrollY; // don't scroll too far in the + y direction
		else {
			excessY = (scrollY + viewHeight) - mapRows * tileHeight;

			if (excessY < 0)
				excessY = 0; // don't scroll too far in the - y direction
		}

		// apply the excess scroll as a translation of the graphics context while
		// painting

		if (excessX != 0 || excessY != 0) {
			// The excess is moved into a translation of the graphics context and undone at the
			// end, so the stored scroll values are unchanged after painting.
			scrollX -= excessX;
			scrollY -= excessY;
			g.translate(-excessX, -excessY);
		}

		// snarf up the frequently used fields into locals
		int windowX = scrollX, windowY = scrollY, drawX = 0, drawY = 0, drawW = viewWidth, drawH = viewHeight;

		// only paint the part of the view contents that lies within the clipping area

		int clip;
		int window;

		// A positive clip origin trims the window from the left; clip keeps the clip x, which the
		// right-edge test then uses.
		if ((clip = g.getClipX()) > 0) {
			// clip from left
			windowX += clip;
			drawW -= clip;
			drawX = clip;
		}

		if ((window = drawX + drawW - (clip + g.getClipWidth())) > 0) {
			// clip from right
			drawW -= window;
		}

		if ((clip = g.getClipY()) > 0) {
			// clip from top
			windowY += clip;
			drawH -= clip;
			drawY = clip;
		}

		if ((window = drawY + drawH - (clip + g.getClipHeight())) > 0) {
			// clip from bottom
			drawH -= window;
		}
		// check if anything is still visible

		if (drawW > 0 && drawH > 0) {
			// targetGraphics is set only for the duration of this render.
			targetGraphics = g;

			renderTileLayer(windowX, windowY, drawX, drawY, drawW, drawH);

			targetGraphics = null;
		}

		if (excessX != 0 || excessY != 0) {
			scrollX += excessX;
			scrollY += excessY;
			g.translate(excessX, excessY);
		}
	}

	public void loadAnimationSet(int set) {
		// Each set id is loaded once; reloading a set already present returns straight away.
		if (loadedSets != null) {
			for (int i = loadedSets.length - 1; i >= 0; i--) {
				if (set == loadedSets[i])
					return;
			}
		}

		loadedSets = appendChar(loadedSets, (char) set);

		// Every per-set array gains one row, and all of them share this slot index.
		int slot = loadedSets.length - 1;

		try {
			DataInputStream in;

			dataStream = (in = openStream(set));

			in.read(); // type

			char count = in.readChar();

			charMetrics = appendIntRow(charMetrics, count);

			int metrics[];

			// buildIndex stores start << 16 | element count for each animation and returns the
			// set's total element count.
			int mc = buildIndex(metrics = charMetrics[slot]);

			for (int i = 0; i < count; i++) {
				// A 6-bit loop count is packed into bits 10 to 15; setAnimation sign-extends it,
				// so 63 means -1.
				metrics[i] |= (readSignedVarInt() & 63) << 10;
			}

			charTypes = appendByteRow(charTypes, mc);

			byte types[] = charTypes[slot];

			charPositions = appendIntRow(charPositions, mc);

			int positions[] = charPositions[slot];

			for (int i = 0; i < mc; i++) {
				int c = readVarInt();

				types[i] = (byte) c;
				// The low byte is the element type; the remaining bits land in the low bits of the
				// position, including the interpolation flag.
				positions[i] = c >> 8;
			}

			decodeFields(positions);

			count = in.readChar();

			charOffsets = appendCharRow(charOffsets, count);
			charRanges = appendIntRow(charRanges, count);

			int streamCount = buildIndex(charRanges[slot]);

			charStreams = appendIntRow(charStreams, streamCount);

			int str[] = charStreams[slot];

			// four 2-bit values per byte
			for (int i = 0, c = 0, shift = 0; i < streamCount; i++) {
				if (shift == 0) {
					c = readVarInt();
					shift = 8;
				}

				shift -= 2;

				str[i] = (c >> shift) & 3;
			}

			decodeFields(str);

			int offset = 0;

			for (int i = 0; i < count; i++) {
				int size = readVarInt();

				// ORs each frame's size shifted by 8 into the frame's range entry.
				charRanges[slot][i] |= size << 8;

				// charOffsets holds each frame's start in the coordinate and character arrays;
				// offset ends as their total length.
				charOffsets[slot][i] = (char) offset;

				offset += size;
			}

			charCoords = appendIntRow(charCoords, offset);
			charChars = appendCharRow(charChars, offset);

			int coords[] = charCoords[slot];
			char chars[] = charChars[slot];

			for (int i = 0; i < offset; i++) {
				// Three passes pack one coordinate word: signed values into bits 21 to 31 and 10
				// to 20, then an unsigned value in the low bits.
				coords[i] = (readSignedVarInt() << 21);
			}

			for (int i = 0; i < offset; i++) {
				coords[i] |= ((readSignedVarInt() << 21) >>> 11);
			}

			for (int i = 0; i < offset; i++) {
				coords[i] |= readVarInt();
			}

			for (int i = 0; i < offset; i++) {
				// Two passes pack each char: the first value shifted left by 6, ORed with the
				// second.
				chars[i] = (char) (readVarInt() << 6);
			}

			for (int i = 0; i < offset; i++) {
				chars[i] |= (char) readVarInt();
			}

			count = in.readChar();

			durations = appendCharRow(durations, count);

			for (int i = 0; i < count; i++) {
				durations[slot][i] = (char) readVarInt();
			}
		} catch (Exception e) {}
		dataStream = null;
	}

	private int buildIndex(int list[]) throws IOException {
		int next = 0;

		for (int i = 0; i < list.length; i++) {
			int size = readVarInt();

			// For element counts 3 and 2 this stores 3 and (3 << 16) | 2 and returns 5.
			list[i] = (next << 16) | size;

			next += size;
		}
		return next;
	}

	private void decodeFields(int list[]) throws IOException {
		int length = list.length;

		for (int c = 0; c < length; c++) {
			// Adds a frame index in bits 22 to 31, then signed x in bits 12 to 21 and signed y in
			// bits 2 to 11; each field is read in a pass over the whole list.
			list[c] |= readVarInt() << 22;
		}

		for (int i = 0; i < length; i++) {
			list[i] |= (readSignedVarInt() << 22) >>> 10;
		}

		for (int i = 0; i < length; i++) {
			list[i] |= (readSignedVarInt() << 22) >>> 20;
		}
	}

	private int readVarInt() throws IOException {
		int result;

		// Byte 255 escapes to a following unsigned 16-bit value: 0x05 reads 5, and 0xFF 0x01 0x2C
		// reads 300.
		if ((result = dataStream.read()) == 255) {
			result = dataStream.readChar();
		}

		return result;
	}

	private int readSignedVarInt() throws IOException {
		byte result;

		// Byte -128 escapes to a following signed 16-bit value: 0xFE reads -2, and 0x80 0xFF 0x00
		// reads -256.
		if ((result = dataStream.readByte()) == -128) {
			return dataStream.readShort();
		}

		return result;
	}

	private static char[] appendChar(char a[], char b) {
		if (a == null)
			a = new char[0];

		// Allocates a new array on every append.
		char c[] = new char[a.length + 1];

		System.arraycopy(a, 0, c, 0, a.length);

		c[a.length] = b;

		return c;
	}

	private static int[][] appendIntRow(int[][] a, int length) {
		if (a == null)
			a = new int[0][];

		int b[][] = new int[a.length + 1][];

		System.arraycopy(a, 0, b, 0, a.length);

		b[a.length] = new int[length];

		return b;
	}

	private static byte[][] appendByteRow(byte[][] a, int length) {
		if (a == null)
			a = new byte[0][];

		byte b[][] = new byte[a.length + 1][];

		System.arraycopy(a, 0, b, 0, a.length);

		b[a.length] = new byte[length];

		return b;
	}

	private static char[][] appendCharRow(char[][] a, int length) {
		if (a == null)
			a = new char[0][];

		char b[][] = new char[a.length + 1][];

		System.arraycopy(a, 0, b, 0, a.length);

		b[a.length] = new char[length];

		return b;
	}

	private static short[] ensureShortCapacity(short[] a, int length) {
		if (a == null)
			a = new short[0];

		// Grows to exactly the requested length while keeping the contents, and never shrinks.
		if (length > a.length) {
			short b[] = new short[length];

			System.arraycopy(a, 0, b, 0, a.length);

			a = b;
		}

		return a;
	}

	public void clearAnimationSets() {
		loadedSets = null;
		charMetrics = null;
		charTypes = null;
		charPositions = null;
		charOffsets = null;
		charRanges = null;
		charStreams = null;
		charCoords = null;
		charChars = null;
		durations = null;

		animState = null;
	}

	public void setAnimation(int index, int set, int animation) {
		int character = -1;

		// Finds the slot holding this set; a set never loaded runs past the end and throws.
		while (set != loadedSets[++character]) {}

		// Each animated object owns eight shorts: slot, animation, element, loops left, distance,
		// last x, last y, dominant element.
		int base = index * 8;

		animState = ensureShortCapacity(animState, base + 8);

		animState[base + 0] = (short) character;
		animState[base + 1] = (short) animation;
		animState[base + 2] = 0;
		// Sign-extends bits 10 to 15 of the metrics word; 0 leaves the animation inactive, and a
		// negative count never reaches 0, so it loops forever.
		animState[base + 3] = (short) ((charMetrics[character][animation] << 16) >> 26);
		animState[base + 4] = 0;
		animState[base + 5] = 0;
		animState[base + 6] = 0;
		animState[base + 7] = 0;
	}

	public boolean advanceAnimation(int index, int delta) {
		int base = index * 8;

		int loops;

		if ((loops = animState[base + 3]) == 0) {
			deltaX = deltaY = 0;

			return false;
		}

		short character = animState[base + 0];

		// read previous positioning info

		int pos = animState[base + 2]; // index of current path element
		// Distance is stored as a short and read back unsigned, then grows by delta.
		int dist = delta + (animState[base + 4] & 65535); // pixel offset within the path element
		int prevX = animState[base + 5], prevY = animState[base + 6];

		// read character metrics
		int metrics = charMetrics[character][animState[base + 1]];
		int start = metrics >>> 16;
		int count = metrics & 1023;
		byte array[] = charTypes[character];

		// track the element with the highest priority passed so far

		int dominant = pos;
		// The current element competes again only when it is not already the stored dominant one.
		int priority = (pos != animState[base + 7]) ? array[start + dominant] >> 6 & 3 : 0;

		char steps;

		// advance the path until we've consumed the distance

		while (dist >= (steps = durations[character][array[start + pos] & 63])) {
			dist -= steps;

			if (++pos == count) {
				// A positive loop count is used up one pass at a time; on the last pass the
				// animation stays at the end of its last element.
				if (loops > 0 && --loops == 0) {
					// no loops left: stay at the end of the last element

					pos--;
					dist = steps;

					break;
				}

				// move to the start

				pos = 0;

				// subtract the last element offset to realign at the start

				int lastPosition = charPositions[character][start + (count - 1)];

				// Positions are relative to the loop start, so on wrap the previous position is
				// shifted back by the last element's offset to keep deltaX and deltaY continuous.
				prevX -= lastPosition << 10 >> 22;
				prevY -= lastPosition << 20 >> 22;
			}

			int elementPriority;

			// Ties go to the later element, since the test uses >=.
			if ((elementPriority = array[start + pos] >> 6 & 3) >= priority) {
				priority = elementPriority;
				dominant = pos;
			}
		}

		// compute the pixel output position

		int position;
		int curX = (position = charPositions[character][start + pos]) << 10 >> 22;
		int curY = position << 20 >> 22;

		// Nonzero low bits ask for interpolation, except when the animation is stopped or sits at
		// the end of its last pass.
		if ((position & 3) > 0 && loops != 0 && (pos + 1 != count || loops != 1)) {
			// linearly interpolate between the current and the next element coordinates

			int nextX, nextY, next;

			// From the last element the target is element 0 offset by the last element's position,
			// matching the wrap adjustment above.
			if (pos + 1 == count) {
				int current;

				nextX = (current = charPositions[character][start + pos]) << 10 >> 22;
				nextY = current << 20 >> 22;
				next = 0;
			} else {
				nextX = nextY = 0;
				next = pos + 1;
			}

			int following = charPositions[character][start + next];

			nextX += following << 10 >> 22;
			nextY += following << 20 >> 22;

			// A 12-bit fixed-point fraction: x 10 toward 30 with distance 5 of 20 gives 1024, and
			// x becomes 15.
			int part = (dist << 12) / steps;

			curX += ((nextX - curX) * part) >> 12;
			curY += ((nextY - curY) * part) >> 12;
		}

		// compute the coordinates delta from previous

		deltaX = curX - prevX;
		deltaY = curY - prevY;

		// commit the positioning info

		animState[base + 2] = (short) pos;
		animState[base + 3] = (short) loops;
		animState[base + 4] = (short) dist;
		animState[base + 5] = (short) curX;
		animState[base + 6] = (short) curY;
		animState[base + 7] = (short) dominant;

		// return true if we're still in an active / updating state

		return loops != 0;
	}

	public int getFrameParts(short out[], int index, int mask) {
		// Sets currentSet and returns the frame of the object's dominant element.
		int frame = prepareFrame(index);

		int range;
		int pos = (range = charRanges[currentSet][frame]) >>> 16;
		int stream[] = charStreams[currentSet];
		int length = range & 255;
		int end = pos + length;

		// Writes four shorts per part (part index, x, y, flip) and stops early when out has no
		// room for another four.
		for (int i = 0; pos < end && i + 3 < out.length;) {
			int value = stream[pos++];

			out[i++] = (short) (value >>> 22);

			// & binds tighter than ^, so mask flips the stored bits; bit 2 mirrors x and bit 1
			// mirrors y.
			int flip = value & 3 ^ mask;

			out[i++] = (short) (((flip & 2) != 0 ? -1 : 1) * (value << 10 >> 22));
			out[i++] = (short) (((flip & 1) != 0 ? -1 : 1) * (value << 20 >> 22));
			out[i++] = (short) flip;
		}
		// Returns the frame's part count even when out was too small to hold every part.
		return length;
	}

	public void drawAnimation(Graphics g, Sprite2[] parts, int index, int x, int y, int mask) {
		int frame = prepareFrame(index);

		int range;
		int pos = (range = charRanges[currentSet][frame]) >>> 16;
		int stream[] = charStreams[currentSet];
		int end = pos + (range & 255);

		while (pos < end) {
			int value;
			int dx = (value = stream[pos++]) << 10 >> 22;
			int dy = value << 20 >> 22;

			Sprite2 sprite = parts[value >>> 22];

			// shift the part temporarily by its offset
			sprite.offsetX += dx;
			sprite.offsetY += dy;
			sprite.draw(g, x, y, value & 3 ^ mask);
			sprite.offsetX -= dx;
			sprite.offsetY -= dy;
		}
	}

	private int prepareFrame(int index) {
		int base = index * 8;

		currentSet = animState[base + 0];

		int i = animState[base + 1];
		i = charMetrics[currentSet][i] >>> 16;
		i += animState[base + 7];

		// Bits 22 to 31 of the dominant element's position hold its frame index.
		return charPositions[currentSet][i] >>> 22;
	}

	public boolean hasKeyPressed() {
		return lastPressed != 0;
	}

	public synchronized void endKeyFrame() {
		// Everything currently pressed is reported as released by the next beginKeyFrame, and the
		// other masks start empty.
		pendingPressed = heldKeys = 0;
		pendingReleased |= currentPressed;
		lastPressed = currentPressed = lastReleased = 0;
	}

	public int getCurrentPressed() {
		return currentPressed;
	}

	public int getLastReleased() {
		return lastReleased;
	}

	public int getLastPressed() {
		return lastPressed;
	}

	public synchronized void beginKeyFrame() {
		// A key pressed and released within one frame still shows in lastPressed and
		// currentPressed for that frame, and in lastReleased, and is gone from heldKeys
		// afterwards.
		lastPressed = pendingPressed;
		pendingPressed = 0;
		heldKeys = (heldKeys & ~pendingReleased);
		currentPressed = lastPressed | heldKeys;
		lastReleased = pendingReleased;
		pendingReleased = 0;
	}

	private void setKeyState(int keyCode, boolean isPress) {
		if (keyCode != 0) {
			synchronized (this) {
				// Checks every entry without stopping, so a code stored at several indices sets
				// every matching bit.
				for (int i = 1; i < keyMap.length; i++) {
					if (keyMap[i] == keyCode) {
						int bit = (1 << i);
						if (isPress) {
							pendingPressed = pendingPressed | bit;
							heldKeys = heldKeys | bit;
							// A press cancels a release pending in the same frame, so the key
							// stays held.
							pendingReleased = pendingReleased & ~bit;
						} else
							pendingReleased = pendingReleased | bit;
					}
				}
			}
		}
	}

	private void handleKeyPress(int keyCode) {
		System.out.println("Key:" + keyCode);
		// While the pause overlay is up, every press is swallowed; only the center key or 5 sets
		// ignoreKey.
		if (pauseOverlay && !ignoreKey) {
			if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) // center
			{
				ignoreKey = true;
			}
			return;
		}

		setKeyState(keyCode, true);
	}

	private void handleKeyRelease(int keyCode) {
		setKeyState(keyCode, false);
	}

	private void handleKeyRepeat(int keyCode) {

	}

	public void setMaxFrameMs(int maxFrameMs) {
		this.maxFrameMs = maxFrameMs;
	}

	public void setTargetFrameMs(int targetFrameMs) {
		this.targetFrameMs = targetFrameMs;
	}

	public int getFrameTime() {
		return frameTime;
	}

	public final void paint(Graphics g) {
		final long now = Math.abs(System.currentTimeMillis());
		final long diff = now - lastPaintTime;

		// A paint arriving more than 3000 ms after the last one cycles hide and show; the pause
		// overlay is raised unless lastEventCode is 17 or 20.
		if (lastPaintTime != 0 && (diff) > 3000) {
			if (lastEventCode == 17) {
				hideNotify();
				showNotify();

			} else if (lastEventCode != 20) {
				pauseOverlay = true;
				hideNotify();
				showNotify();
			}
		}

		lastPaintTime = System.currentTimeMillis();

		// Paints not triggered by run only redraw the pause overlay, if it is showing.
		if (!inPaint) {
			if (pauseOverlay) {
				ignoreKey = false;
				drawPauseScreen(g);
			}
			return;
		}

		repaintedLast = repaintPending;
		repaintPending = false;

		boolean resized = (screenWidth != canvasWidth || screenHeight != canvasHeight);

		// When the canvas is smaller than the screen, the margins are filled black on a requested
		// full redraw, and drawing is shifted to center the canvas.
		if (resized) {
			if (repaintedLast) {
				// clear the edges to black when the screen size changes

				int xDiff = screenWidth - canvasWidth + 1;
				int yDiff = screenHeight - canvasHeight + 1;

				int v = (yDiff) >>> 1;

				// setColor uses only the low 24 bits, so this is black.
				g.setColor(0xFF000000);

				if (v > 0) {
					// clear both top and bottom

					if (offsetY > 0)
						g.fillRect(0, 0, screenWidth, offsetY);
					g.fillRect(0, screenHeight - v, screenWidth, v);
				}

				if ((v = (xDiff) >>> 1) > 0) {
					// clear both left and right

					if (offsetX > 0)
						g.fillRect(0, offsetY, offsetX, canvasHeight);
					g.fillRect(screenWidth - v, offsetY, v, canvasHeight);
				}
			}

			g.translate(offsetX, offsetY);
		}

		setClipRegion(g);

		renderFrame(g);

		if (pauseOverlay) {
			ignoreKey = false;
			drawPauseScreen(g);
		}
	}

	public void setScreenSize(int width, int height) {
		// The assignment inside the condition always yields true, so canvasWidth takes width and a
		// full redraw is requested.
		canvasWidth = (repaintPending = true) ? width : screenWidth;
		canvasHeight = height;

		if (canvasWidth <= 0)
			canvasWidth = 128;
		if (canvasHeight <= 0)
			canvasHeight = 128;

		offsetX = screenWidth - canvasWidth;
		offsetY = screenHeight - canvasHeight;

		// Negative offsets move up by one before halving, so the arithmetic shift rounds toward
		// zero: -5 becomes -2. A 128-wide canvas on a 176-wide screen gets offset 24.
		if (offsetX < 0)
			offsetX++;
		if (offsetY < 0)
			offsetY++;

		offsetX >>= 1;
		offsetY >>= 1;
	}

	public void setClipRegion(Graphics g) {
		g.setClip(0, 0, canvasWidth, canvasHeight);
	}

	public boolean getRepaintedLast() {
		return repaintedLast;
	}

	public void requestRepaint() {
		repaintPending = true;
	}

	public void onStateChange(int pauseState) {
		// Exit stops the music, sets destroyed so run ends, and tells the MIDlet to terminate.
		if (pauseState == STATE_EXIT) {
			if (musicPlayer != null)
				musicPlayer.stop();

			// clean up and exit

			destroyed = true;

			midlet.notifyDestroyed();
		}

		// Start, hide and show all force a full redraw, reset frame timing and drop any held keys.
		if (pauseState == STATE_START || pauseState == STATE_HIDDEN || pauseState == STATE_SHOWN) {
			repaintPending = true;
			skipFrame = true;

			endKeyFrame();
		}
	}

	public final void hideNotify() {
		setPauseState(STATE_HIDDEN);
	}

	public final void showNotify() {
		started = true;

		setPauseState(STATE_SHOWN);

		// Only the first call starts the game thread.
		if (thread == null) {
			thread = new Thread(this);

			thread.start();
		}
	}

	public synchronized void setPauseState(int pause) {
		if (pause == STATE_EXIT) {
			onStateChange(pause);
		} else if (running && (pause == STATE_HIDDEN || pause == STATE_SHOWN)) {
			pauseState = pause;
			pauseStart = System.currentTimeMillis();
		}
	}

	private void processPauseLoop() {
		while (true) {
			if (pauseState == NONE)
				break; // no pause state change pending

			boolean hidden = (lastState == STATE_HIDDEN);

			// Hiding work runs once per hide, even if several hide requests arrive.
			if (!hidden) {
				if (musicPlayer != null)
					musicPlayer.cancel(NONE);
				onStateChange(STATE_HIDDEN);
				lastState = STATE_HIDDEN;
			}

			if (pauseState == STATE_HIDDEN)
				pauseState = NONE;

			// Waits in 250 ms steps until 750 ms have passed since the show request, then resumes
			// and reports STATE_5 after STATE_SHOWN.
			while (pauseState == STATE_SHOWN && isShown()) {
				int delta = (int) (System.currentTimeMillis() - pauseStart);

				if (delta < 750) {
					try {
						Thread.sleep(250);
						Thread.yield();
					} catch (Exception e) {}
				} else {
					if (pauseState == STATE_SHOWN) {
						pauseState = NONE;

						if (musicPlayer != null)
							musicPlayer.cancel(NONE);
						onStateChange(STATE_SHOWN);
						lastState = STATE_SHOWN;

						onStateChange(STATE_5);
					}
				}
			}
		}
	}

	/**
	 * This method is from Runnable interface which you give to new Thread().start()
	 */

	public final void run() {
		running = true;

		onStateChange(STATE_START);

		// Loop order each pass: optional sound update, pause handling, frame pacing, update,
		// music, then a synchronous repaint.
		while (!destroyed) {
			if (soundEnabled) {
				try {
					Thread.sleep(100);

					updateSound();
				} catch (Exception e) {
					System.out.println("Sound exception " + e);
				}
			}

			processPauseLoop();

			if (!isShown()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {}

				skipFrame = true;
			} else {
				long now = System.currentTimeMillis();

				// After a resume or hidden pass, the frame gets exactly targetFrameMs and no
				// sleep.
				if (skipFrame) {
					skipFrame = false;
					frameTime = targetFrameMs;
				} else {
					int delta = (int) (now - lastFrameTime);

					// Long or negative gaps are capped at maxFrameMs; with the defaults, a 250 ms
					// gap counts as 100.
					frameTime = ((delta > maxFrameMs) || (delta < 0)) ? maxFrameMs : delta;

					// Short frames sleep off the rest of the target, at least 10 ms; a 4 ms frame
					// against a 10 ms target sleeps 10 and reports 10.
					if (frameTime < targetFrameMs) {
						int spare = targetFrameMs - frameTime;

						frameTime = targetFrameMs;

						try {
							Thread.sleep((spare < 10) ? 10 : spare);
						} catch (Exception e) {}
					}
				}
				lastFrameTime = now;

				update();

				if (musicPlayer != null)
					musicPlayer.run();

				// stop if the canvas was destroyed during the update

				if (destroyed)
					return;

				if (isShown()) {
					// Setting inPaint around serviceRepaints makes the resulting paint call render
					// a full frame.
					inPaint = true;
					repaint(); // will eventually call paint with the graphics object
					serviceRepaints();
					inPaint = false;
				}
			}

			Thread.yield();
		}
	}

	public GameCanvas(MIDlet midlet) {
		// Defaults: medium system font, 10 ms target, 100 ms cap, no pending pause state, and the
		// canvas centered at the screen size.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		frameTime = 10;
		targetFrameMs = 10;
		maxFrameMs = 100;
		pauseState = NONE;
		lastState = STATE_SHOWN;

		this.midlet = midlet;

		setScreenSize(screenWidth, screenHeight);
	}

	/**
	 * Loads the string table from a resource. Lines end with '\n'; the table
	 * size is taken from the number of '[' characters.
	 * 
	 * @param resource
	 *            The resource name
	 */
	public final void loadStringResource(String resource) {
		if (resource == null)
			return;

		try {
			System.gc();

			InputStream in = null;

			// Reads at most 20000 bytes; anything past that is ignored.
			byte[] buffer = new byte[20000];
			int length = 0;
			try {
				in = getClass().getResourceAsStream(resource);
				if (in != null) {
					for (int got = 0; got >= 0 && length < buffer.length; got = in.read(buffer, length, buffer.length - length))
						length += got;
					in.close();
				}
			} catch (Exception e) {}

			int bracketCount = 0;
			for (int n = 0; n < buffer.length; n++) {
				if (buffer[n] == '[')
					bracketCount++;
			}
			int lastByte = buffer[buffer.length - 1];
			// Array size comes from the count of '[' bytes in the whole buffer, plus one unless
			// the buffer's final byte is '['.
			strings = new String[(lastByte != '[') ? bracketCount + 1 : bracketCount];

			int lineCount = 0;
			int startIndex = 0;
			for (int n = 0; n < length; n++) {
				if (buffer[n] == '\n') {
					// Each line is cut at '\n' without its last byte, for lines ending in "\r\n";
					// the resource "EN.utf" is decoded as UTF-8, others with the platform default.
					if (resource.equals("EN.utf"))
						strings[lineCount] = new String(buffer, startIndex, n - startIndex - 1, "UTF-8");
					else
						strings[lineCount] = new String(buffer, startIndex, n - startIndex - 1);
					startIndex = n + 1;
					lineCount++;
				}
			}
			// A final line without a newline is kept whole.
			if (startIndex < length) {
				if (resource.equals("EN.utf"))
					strings[lineCount] = new String(buffer, startIndex, length - startIndex, "UTF-8");
				else
					strings[lineCount] = new String(buffer, startIndex, length - startIndex);
			}
		} catch (Throwable e) {}
	}

	public static byte[] readResource(String filename) {
		byte[] output = null;
		InputStream is = null;
		try {
			is = new Object().getClass().getResourceAsStream(filename);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			int i = is.read();
			while (i >= 0) {
				out.write(i);
				i = is.read();
			}
			output = out.toByteArray();
			out.close();
			is.close();
		} catch (Exception e) {}
		return output;
	}

	/** Displays the "Game Paused" text & background box. **/
	public void drawPauseScreen(Graphics g) {
		g.setColor(0x000000);
		// Clears the whole screen and draws a box at fixed coordinates sized for a 128-pixel-wide
		// screen.
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0x2D7FAF);
		g.drawRoundRect(10, 60, 108, 40, 10, 10);
		drawString(g, "GAME PAUSED", 40, 70, Graphics.TOP | Graphics.VCENTER);
		drawString(g, "Press OK to Continue.", 23, 82, Graphics.TOP | Graphics.VCENTER);
	}

	/**
	 * Maps a key code; currently returns the key unchanged.
	 * 
	 * @param key
	 *            The key to map
	 * 
	 * @return The mapped key code.
	 */
	public int mapKeyCode(final int key) {
		if (CanvasHelper.handlingKey) {
			return key;
		}

		return key;
	}

	public void keyPressed(int keyCode) {
		// The center key is translated before mapping, so handleKeyPress sees KEY_NUM5 for it.
		keyCode = mapKeyCode(translateCenterKey(keyCode));

		// handlingKey is set while the event is handled and makes translateCenterKey leave nested
		// calls untouched.
		CanvasHelper.handlingKey = true;
		handleKeyPress(keyCode);
		CanvasHelper.handlingKey = false;
	}

	public void keyReleased(int keyCode) {
		keyCode = mapKeyCode(translateCenterKey(keyCode));

		CanvasHelper.handlingKey = true;
		handleKeyRelease(keyCode);
		CanvasHelper.handlingKey = false;
	}

	public void keyRepeated(int keyCode) {
		keyCode = mapKeyCode(translateCenterKey(keyCode));

		CanvasHelper.handlingKey = true;
		handleKeyRepeat(keyCode);
		CanvasHelper.handlingKey = false;
	}

	private int translateCenterKey(int keyCode) {
		// Converts -5 to KEY_NUM5 only outside a key handler.
		if (!CanvasHelper.handlingKey) {
			switch (keyCode) {
			case -5:
				return Canvas.KEY_NUM5;

			default:
				break;
			}
		}
		return keyCode;
	}
}
