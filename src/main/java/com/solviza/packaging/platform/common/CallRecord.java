/*
 * Package-private mutable record pairing a name and label with a start value and a free-memory
 * reading; each field has a plain getter and setter, so any holder can change it later.
 */
package com.solviza.packaging.platform.common;

class CallRecord {
	String name;
	String label;
	long start;
	long freeMemory;

	/**
	 * Argument order is name, label, start, freeMemory; label is passed second though assigned
	 * last.
	 */
	public CallRecord(String name, String label, long start, long freeMemory) {
		this.name = name;
		this.start = start;
		this.freeMemory = freeMemory;
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getStart() {
		return this.start;
	}

	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}

	public long getFreeMemory() {
		return this.freeMemory;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}
}
