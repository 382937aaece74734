package com.solviza.packaging.platform.common;

class TransformSpec {
	public boolean[] enabled = new boolean[8];
	public int[] values = new int[8];
	public int[] extras = new int[8];
}
