package com.solviza.packaging.platform.common;

class CallRecord {
	String name;
	String label;
	long start;
	long end;

	public CallRecord(String name, String label, long start, long end) {
		this.name = name;
		this.start = start;
		this.end = end;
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

	public void setEnd(long end) {
		this.end = end;
	}

	public long getEnd() {
		return this.end;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}
}
