/*
 * Per image, eight slots recording whether each transform is enabled, with its zlib checksum and
 * chunk CRC.
 */
package com.solviza.packaging.platform.common;

class TransformSpec {
	public boolean[] enabled = new boolean[8];
	public int[] zlibChecksums = new int[8];
	public int[] chunkCrcs = new int[8];
}
