package com.solviza.packaging.platform.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import com.solviza.packaging.platform.drawing.ImageDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PngImageLoader {
	// Transform flags: the low 12 bits hold a rotation in degrees, the two
	// flip bits select a horizontal and/or vertical mirror.
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;
	public static final int FLIP_HORIZONTAL = 1 << 13;
	public static final int FLIP_VERTICAL = 1 << 14;

	// a register used to store the cyclic redundancy check value of a
	// PNG chunk
	private static long[] crcTable = new long[256];

	private static long crc = -1L;

	static {
		// Build a table of cyclic redundancy check polynomials for all
		// possible byte values

		// x^32+x^26+x^23+x^22+x^16+x^11+x^10+x^8+x^7+x^5+x^4+x^2+x+1
		long poly = 0xEDB88320L;

		// number of possible byte values
		int n;
		for (n = 0; n < 256; n++) {
			int c = n;

			// bits in a byte
			int k;
			for (k = 0; k < 8; k++) {
				if ((c & 1) == 1) {
					c = (int) (poly ^ (c >>> 1));
				} else {
					c = c >>> 1;
				}

				crcTable[n] = c;
			}
		}
	}

	public static void resetCrc() {
		crc = -1L;
	}

	// note: the bytes are always read from the start of buf
	public static void updateCrc(byte[] buf, int off, int len) {
		int n;
		for (n = 0; n < len; n++) {
			// Masking to 32 bits before the shift keeps sign-extended table entries out of the low
			// bits; getCrc keeps only the low 32.
			crc = crcTable[(int) ((crc ^ buf[n]) & 0xFF)] ^ ((crc & 0xFFFFFFFFL) >>> 8);
		}
	}

	public static int getCrc() {
		return (int) ~crc;
	}

	// PNG chunk types are identified by a unique 4 byte identifier. For
	// example, 0x49484452 is IHDR, the chunk in which the image dimensions and
	// pixel format are given, and 0x49454e44 is the IEND chunk which is
	// required last in the file. The data block of greatest interest is IDAT,
	// which for most PNG files comprises the bulk of the file (because this
	// block contains all the image data).
	private static final int TYPE_IDAT = fourCcToInt("IDAT");

	private static final int TYPE_IEND = fourCcToInt("IEND");

	static int fourCcToInt(String s) {
		return (s.charAt(0) << 24 | s.charAt(1) << 16 | s.charAt(2) << 8 | s
				.charAt(3));
	}

	/**
	 * Shared read cursor into the PNG bytes; transformPng resets it to 0 and readBlockSize
	 * advances it, so only one transform can run at a time.
	 */
	static int offset;

	/**
	 * Stored deflate block header: one flag byte, a little-endian length, then its complement.
	 * Length bytes 00 FA give 0xFA00 = 64000.
	 */
	private static int readBlockSize(byte[] data) throws IOException {
		offset++; // skip whether this is last data block
		byte lengthLow = data[offset++]; // read data block length
		byte lengthHigh = data[offset++];
		offset += 2; // ignore the complement of the length
		return (lengthHigh & 0xff) << 8 | (lengthLow & 0xff);
	}

	/**
	 * Expects an IDAT holding stored deflate blocks, unfiltered rows and a bit depth of 1, 2, 4 or
	 * 8. The Adler-32 and IDAT CRC are written as supplied, so they must match the transformed
	 * pixels.
	 */
	public static byte[] transformPng(byte[] data, int flags, int zlibChecksum, int chunkCrc)
			throws IOException {
		byte[] work = new byte[1000];
		offset = 0;
		byte[] transformedRaw = null;
		int bits = 0;
		int n;
		int k;
		int pixelIndex;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// 8 byte file header plus the IHDR length field, copied unchanged
		System.arraycopy(data, offset, work, 0, 12);
		offset += 12;
		dos.write(work, 0, 12);

		int numDataBytes = 13;
		// 21 bytes - chunk type, 13 bytes of IHDR data and crc
		System.arraycopy(data, offset, work, 0, 21);
		offset += 21;

		// this is the data part of the IHDR chunk
		int width = (work[6] << 8) + (work[7] & 0xFF);
		int height = (work[10] << 8) + (work[11] & 0xFF);
		byte bitDepth = work[12];

		// update width and height in IHDR header
		boolean swap = (flags & 0x002D) > 0;
		if (swap) {
			byte tmp = work[6];
			work[6] = work[10];
			work[10] = tmp;
			tmp = work[7];
			work[7] = work[11];
			work[11] = tmp;

			// The next field after the IHDR data is a 4 byte CRC over the type
			// field and the data. The existing value is no longer valid, so
			// recalculate it and update.

			resetCrc();
			updateCrc(work, 0, 17); // 4 bytes of type, 13 bytes of data
			long c = getCrc();
			work[17] = (byte) (c >> 24);
			work[18] = (byte) (c >> 16);
			work[19] = (byte) (c >> 8);
			work[20] = (byte) (c);
		}

		// write new header with updated width and height
		dos.write(work, 0, 21);

		// loop through remaining data blocks
		while (true) {
			// read the chunk length and type
			numDataBytes = (data[offset++]) << 24 | (data[offset++] << 16)
					& 0x00FF0000 | (data[offset++] << 8) & 0x0000FF00
					| (data[offset++]) & 0x000000FF;
			int chunkType = (data[offset++]) << 24 | (data[offset++] << 16)
					& 0x00FF0000 | (data[offset++] << 8) & 0x0000FF00
					| (data[offset++]) & 0x000000FF;

			// not an image data block
			if (chunkType != TYPE_IDAT) {
				dos.writeInt(numDataBytes);
				dos.writeInt(chunkType);

				// Copy up to the next chunk, whatever its length
				dos.write(data, offset, numDataBytes + 4);
				offset += numDataBytes + 4;
				if (chunkType == TYPE_IEND) {
					transformedRaw = baos.toByteArray();
					baos.close();

					dos.close();
					dos = null;
					baos = null;
					System.gc();
					return transformedRaw;
				}

				// set up to process the next chunk
				continue;
			}

			// two byte zlib header
			int overhead = 2;
			System.arraycopy(data, offset, work, 0, 2);
			offset += 2;

			byte[] idatActual = new byte[width * height];
			byte pixel;

			// byte boundary
			int bbLimit = swap ? height : width;
			int bbCount = swap ? width : height;
			// Bytes per output row; width 10 at depth 2 gives (20 + 7) / 8 = 3 bytes, so rowLength
			// is 12 pixel slots, the last two padding.
			int bbLength = (bbLimit * bitDepth + 7) / 8;

			int bytePixels = 8 / bitDepth;
			int rowLength = bbLength * bytePixels;

			// for byte length pixels
			int msbIndex = 8 - bitDepth;
			// Depth 2 gives msbIndex 6 and pixelMask 0x03, so the top pixel of each byte is taken
			// first.
			int pixelMask = 0xFF >> msbIndex;

			// read the header of the first stored deflate block
			int blockSize = readBlockSize(data);
			// Counts IDAT data bytes used so far: 2 zlib header bytes, plus 5 header bytes and the
			// data of each block.
			int consumed = 7 + blockSize;
			int cur = 0;

			// number of pixel rows
			for (n = 0; n < height; n++) {
				// last block was used up, so read another one
				if (cur == blockSize) {
					blockSize = readBlockSize(data);
					consumed += 5 + blockSize;
					cur = 0;
				}

				offset++; // ignore byte indicating type of filtering
				cur++; // a byte was processed - update counter

				pixelIndex = n * width;

				// number of pixels in a row
				for (k = 0; k < width; k++) {
					// at a byte boundary -
					// For 8 pixels per byte, boundary is 1/8
					if (k % bytePixels == 0) {
						// last block was used up, so process data in next
						if (cur == blockSize) {
							blockSize = readBlockSize(data);
							consumed += 5 + blockSize;
							cur = 0;

						}

						// roll the next 8 bits (byte) from the block
						if (blockSize > 0) {
							bits = data[offset++];
							cur++;
						}
					}
					// pick off the data for this pixel
					pixel = (byte) ((bits >> msbIndex) & pixelMask);

					idatActual[pixelIndex++] = pixel;
					// set up next pixel
					bits = bits << bitDepth;
				}
			}

			// skip any remaining block headers of the chunk
			while (consumed + 4 < numDataBytes) {
				blockSize = readBlockSize(data);
				consumed += 5;
			}

			// skip the zlib checksum and the chunk crc
			offset += 4;
			offset += 4;

			// re-set rotation - 0 or 90 or 180 or 270
			int rotation = flags & 0x0FFF;

			// convert rotations >= 180 to 90 or 0
			if (rotation >= ROTATE_180) {
				// A 180 degree turn equals both flips, so both flip bits are toggled and 180 is
				// taken off the angle; 270 with no flips becomes both flips plus 90.
				flags = (flags & 0xF000 ^ (FLIP_HORIZONTAL | FLIP_VERTICAL))
						+ (flags & 0x0FFF) - ROTATE_180;
			}

			// handle horizontal flip
			if ((flags & FLIP_HORIZONTAL) > 0) {
				for (n = 0; n < height; n++) {
					pixelIndex = n * width;
					int pixelB = (n + 1) * width - 1;
					for (k = 0; k < width / 2; k++) {
						pixel = idatActual[pixelIndex];
						idatActual[pixelIndex] = idatActual[pixelB];
						idatActual[pixelB] = pixel;
						pixelIndex++;
						pixelB--;
					}
				}
			}

			// handle vertical flip
			if ((flags & FLIP_VERTICAL) > 0) {
				for (n = 0; n < height / 2; n++) {
					pixelIndex = n * width;
					int pixelB = (height - n - 1) * width;
					for (k = 0; k < width; k++) {
						pixel = idatActual[pixelIndex];
						idatActual[pixelIndex] = idatActual[pixelB];
						idatActual[pixelB] = pixel;
						pixelIndex++;
						pixelB++;
					}
				}
			}

			// Handle 90 degree rotation; 180 and 270 were converted above
			if ((flags & 0x0FFF) > 0) {
				byte[] rotatedRaw = new byte[height * width];
				for (n = 0; n < height; n++) {
					// Source pixel at row n, column k lands in output row width-1-k, column n, so
					// the source's top-right corner becomes the output's top-left.
					pixelIndex = (width - 1) * height + n;
					int pixelB = n * width;
					for (k = 0; k < width; k++) {
						rotatedRaw[pixelIndex] = idatActual[pixelB++];
						pixelIndex -= height;
					}
				}

				idatActual = rotatedRaw;
				rotatedRaw = null;
				System.gc();
			}

			// output data for one rectangular frame
			int lastBlockLength;

			// each row is a filter byte followed by the packed pixels
			byte[] idatNoHeader = new byte[bbCount * (bbLength + 1)];

			byte[] iDatWork = new byte[4];
			int pos = 0;
			// number of pixel rows
			for (k = 0; k < bbCount; k++) {
				idatNoHeader[pos++] = 0;
				bits = 0;

				// number of pixels in a row
				for (n = 0; n < rowLength; n++) {
					bits = bits << bitDepth
							| (n < bbLimit ? idatActual[(k * bbLimit) + n] : 0);
					if (n % bytePixels == bytePixels - 1) {
						idatNoHeader[pos++] = (byte) (bits & 0xFF);
					}
				}
			}

			// reference to large byte array is no longer needed. Gargage
			// collect it
			idatActual = null;
			System.gc();

			// Data is split into blocks because the data block length field is
			// only two bytes, so the maximum data block length is 65,535 bytes.
			int maxBlock = 64000;

			// Ceiling division: 130000 bytes give 3 blocks, the last 130000 % 64000 = 2000 bytes
			// long.
			int numBlocks = (idatNoHeader.length - 1) / maxBlock + 1;
			lastBlockLength = idatNoHeader.length % maxBlock;

			// so if a part of the last block was used...
			if (lastBlockLength == 0) {
				lastBlockLength = maxBlock;
			}

			// Write header for IDAT block
			dos
					.writeInt(overhead + idatNoHeader.length
							+ numBlocks * (1 + 4) + 4);
			dos.writeInt(chunkType);
			dos.write(work, 0, overhead);

			// For each block within the IDAT chunk, write block header and data
			int blockLen;
			for (n = 1; n <= numBlocks; n++) {
				// Only the last block sets BFINAL; the type bits stay 00 for stored.
				work[0] = (n == numBlocks ? (byte) 0x01 : (byte) 0x00);

				blockLen = n == numBlocks ? lastBlockLength : maxBlock;
				work[1] = (byte) (blockLen & 0xff);
				work[2] = (byte) (blockLen >> 8);
				work[3] = (byte) (255 - work[1]);
				work[4] = (byte) (255 - work[2]);

				dos.write(work, 0, 5);
				dos.write(idatNoHeader, ((n - 1) * maxBlock), blockLen);
			}

			// write footer for IDAT block - the two supplied checksum values
			iDatWork[0] = ((byte) (zlibChecksum >> 24));
			iDatWork[1] = ((byte) (zlibChecksum >> 16));
			iDatWork[2] = ((byte) (zlibChecksum >> 8));
			iDatWork[3] = ((byte) (zlibChecksum));
			dos.write(iDatWork, 0, 4);

			iDatWork[0] = ((byte) (chunkCrc >> 24));
			iDatWork[1] = ((byte) (chunkCrc >> 16));
			iDatWork[2] = ((byte) (chunkCrc >> 8));
			iDatWork[3] = ((byte) (chunkCrc));
			dos.write(iDatWork, 0, 4);
		}
	}

	/**
	 * ROTATE_270 becomes both flips plus 90, giving index 1 | 2 | 4 = 7; ROTATE_180 gives 3.
	 */
	private static int toFlagBits(int flags) {
		// map a transform to an index into the eight frame slots
		if ((flags & 0x0FFF) >= ROTATE_180) {
			flags = (flags & 0xF000 ^ (FLIP_HORIZONTAL | FLIP_VERTICAL))
					+ (flags & 0x0FFF) - ROTATE_180;
		}
		return ((flags & FLIP_HORIZONTAL) > 0 ? 1 : 0)
				| ((flags & FLIP_VERTICAL) > 0 ? 2 : 0)
				| (((flags & 0x0FFF) % ROTATE_180) > 0 ? 4 : 0);
	}

	private static int fromFlagBits(int flags) {
		// 1 is turn on flip horz
		// 2 is turn on flip vert
		// 4 is turn on 90 degree rotation
		return ((flags & 1) > 0 ? FLIP_HORIZONTAL : 0)
				| ((flags & 2) > 0 ? FLIP_VERTICAL : 0)
				| ((flags & 4) > 0 ? ROTATE_90 : 0);
	}

	public static Hashtable framesByImage = new Hashtable();
	public static Hashtable transformsByName = new Hashtable();

	/**
	 * Must run before loadImage for that name; registering the same transform again replaces its
	 * checksums.
	 */
	public static void registerTransform(String imageName, int transform,
			int zlibChecksum, int chunkCrc) {
		TransformSpec spec = (TransformSpec) transformsByName.get(imageName);
		if (spec == null) {
			spec = new TransformSpec();
			transformsByName.put(imageName, spec);
		}

		int flags = toFlagBits(transform);
		spec.enabled[flags] = true;
		spec.zlibChecksums[flags] = zlibChecksum;
		spec.chunkCrcs[flags] = chunkCrc;
	}

	// support flips and rotations
	public static Image loadImage(String name) throws IOException {
		ImageFrames f = null;
		try {
			TransformSpec spec = (TransformSpec) transformsByName.get(name);
			if (spec == null) {
				return Image.createImage(name);
			}

			// read the entire PNG file into memory but don't decompress
			byte[] raw = readPngBytes(name);

			// Slot n is built with fromFlagBits(n), so each frame lands at the index
			// drawTransformed later looks up.
			for (int n = 0; n < spec.enabled.length; n++) {
				if (spec.enabled[n]) {
					byte[] transformed = null;
					transformed = transformPng(raw, fromFlagBits(n),
							spec.zlibChecksums[n], spec.chunkCrcs[n]);
					System.gc();

					if (f == null) {
						f = new ImageFrames();
					}

					f.frames[n] = Image
							.createImage(transformed, 0, transformed.length);
				}
			}

			// raw is larger than the file, so only the dataLength bytes set by readPngBytes are
			// decoded. The returned image is untransformed; its frames are keyed to it in
			// framesByImage.
			Image image = Image.createImage(raw, 0, dataLength);
			if (f != null) {
				framesByImage.put(image, f);
			}

			return image;
		} catch (IOException ioe) {
			if (f != null) {
				for (int n = 0; n < f.frames.length; n++) {
					f.frames[n] = null;
				}

				System.gc();
			}

			throw new IOException(ioe.toString());
		}
	}

	static int dataLength;

	public static byte[] readPngBytes(String name) throws IOException {
		// String.class resolves the name, so names without a leading slash are looked up under
		// java/lang.
		InputStream is = name.getClass().getResourceAsStream(name);
		if (is == null) {
			throw new IOException();
		}

		// Attempt to avoid out of memory condition by using a larger than life
		// single allocation
		// instead of an instance of ByteArrayOutputStream
		byte[] tmp = new byte[29];
		new DataInputStream(is).readFully(tmp);
		is.close();

		// this assumes the IHDR chunk appears in the first 29 bytes;
		// width and height are taken from the low two bytes of their fields
		int w = (tmp[18] << 8) + (tmp[19] & 0xFF);
		int h = (tmp[22] << 8) + (tmp[23] & 0xFF);
		byte bitDepth = tmp[24];
		tmp = null;
		System.gc();

		// the raw pixel size estimate plus 2000 bytes of slack
		byte[] raw = new byte[((w + 7) * h * bitDepth / 8) + 2000];

		is = name.getClass().getResourceAsStream(name);
		// a stream may return fewer bytes than asked at a time
		dataLength = 0;
		int n;
		while ((n = is.read(raw, dataLength, raw.length - dataLength)) > 0) {
			dataLength += n;
		}

		is.close();

		return raw;
	}

	public static Image copyImage(Image image) {
		return Image.createImage(image);
	}

	public static Image createBlankImage(int w, int h) {
		return Image.createImage(w, h);
	}

	public static Image createImageFromBytes(byte[] data, int index, int len) {
		return Image.createImage(data, index, len);
	}

	public static void drawTransformed(Graphics g, Image img, int x, int y,
			int anchor, int transform) {
		if (transform == 0) {
			g.drawImage(img, x, y, anchor);
		} else {
			// Only images returned by loadImage with this transform registered have a frame;
			// otherwise nothing is drawn.
			ImageFrames f = (ImageFrames) framesByImage.get(img);
			if (f != null) {
				int flags = toFlagBits(transform);
				Image displayed = f.frames[flags];
				if (displayed != null) {
					g.drawImage(displayed, x, y, anchor);
				}
			}
		}
	}

	public static void drawImage(Graphics g, Image img, int x, int y,
			int anchor, int transform) {
		ImageDrawer.drawImage(g, img, x, y, anchor);

	}

	public static void disposeImage(Image img) {
		ImageFrames f = (ImageFrames) framesByImage.get(img);
		if (f != null) {
			for (int n = 0; n < f.frames.length; n++) {
				f.frames[n] = null;
			}

			framesByImage.remove(img);
			img = null;
			System.gc();
		}
	}
}
