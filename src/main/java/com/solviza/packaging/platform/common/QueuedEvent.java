/*
 * A reusable event record: fill() stores the event type, payload, integer argument, command and
 * screen in one call and marks the record pending, and the getters read them back.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class QueuedEvent {
	/**
	 * fill() sets this flag, but nothing in this class clears it.
	 */
	boolean pending = false;
	private byte type;
	private Object data;
	private int intArg;
	private Command command;
	private Displayable displayable;

	void fill(byte type, Object data, int intArg, Command command, Displayable displayable) {
		this.type = type;
		this.data = data;
		this.intArg = intArg;
		this.command = command;
		this.displayable = displayable;
		pending = true;
	}

	byte getType() {
		return type;
	}

	Object getData() {
		return data;
	}

	int getIntArg() {
		return intArg;
	}

	Command getCommand() {
		return command;
	}

	Displayable getDisplayable() {
		return displayable;
	}
}
