package com.solviza.packaging.platform.common;

// Where a packed image lies in /ImagesBin.bin.
public class ImageEntry {
	// {offset, length}
	public long[] location;

	public ImageEntry(long offset, long length) {
		location = new long[] { offset, length };
	}
}
