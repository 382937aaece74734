/*
 * Wraps one MMAPI player over an in-memory MIDI byte array. play() stops any running playback,
 * creates and prefetches the player only when none exists, then rewinds and starts it, so the same
 * player is reused across calls. close() drops the player so that the next play() builds a new
 * one.
 */
package com.app.core.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Plays a MIDI tune held in memory through MMAPI.
public class SoundPlayer {
	private byte[] data;
	private int loopCount;
	private Player player;

	public SoundPlayer(byte[] data, int loopCount) {
		this.data = data;
		this.loopCount = loopCount;
	}

	// volume: 1..100 sets the level, anything else keeps the player's own.
	public void play(int volume) {
		try {
			stop();
			if (player == null) {
				player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
				player.realize();
				player.prefetch();
			}
			player.setLoopCount(loopCount);
			if (volume > 0) {
				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(volume);
				}
			}
			// Rewinding lets a reused player restart the tune from the beginning rather than
			// resume where stop() left it.
			player.setMediaTime(0);
			player.start();
		} catch (Exception e) {
			System.out.println("SoundPlayer.play: " + e);
		}
	}

	public void stop() {
		try {
			// Only a started player is stopped, and any exception is printed rather than thrown.
			if (player != null && player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception e) {
			System.out.println("SoundPlayer.stop: " + e);
		}
	}

	public void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	// 0 while it plays, 1 otherwise.
	public int getState() {
		return player != null && player.getState() == Player.STARTED ? 0 : 1;
	}
}
