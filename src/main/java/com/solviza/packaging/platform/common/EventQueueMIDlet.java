/*
 * Abstract MIDlet built on GCMIDlet: startApp and destroyApp only delegate to the superclass,
 * while each subclass must supply pauseApp.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.midlet.MIDletStateChangeException;

import gamecenter.GCMIDlet;

// A MIDlet whose life-cycle calls the EventQueue can replay.
public abstract class EventQueueMIDlet extends GCMIDlet {

	public void startApp() throws MIDletStateChangeException {
		super.startApp();
	}

	public abstract void pauseApp();

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		super.destroyApp(unconditional);
	}
}
