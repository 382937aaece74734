/*
 * Builds a SoundPlayer from a one-note tune and checks getState is 1 after construction, 0 after
 * play and 1 again after stop.
 */
package com.app.core.sound;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

public class SoundPlayerTest {

	// format 0, one track: a single note on and off
	static final byte[] TUNE = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
			'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 0, 0, (byte) 0xFF, 0x2F, 0, 0 };

	@Test
	public void playsAndStopsTheTune() throws Exception {
		Phone.device();
		SoundPlayer p = new SoundPlayer(TUNE, -1);
		assertEquals(1, p.getState());
		p.play(50);
		assertEquals(0, p.getState());
		p.stop();
		assertEquals(1, p.getState());
		p.close();
	}
}
