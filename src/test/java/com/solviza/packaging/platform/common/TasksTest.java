/*
 * Exercises four workers against logging canvases and listeners. KeyHoldTask is a thread that
 * releases held keys once their hold times out, and TickTask is scheduled on a java.util.Timer to
 * call onTick. PlayerEventThread drains a static pendingEvents queue of player events, and
 * TextOptionsCanvas reports the chosen option to a MessageListener through its soft-key commands.
 * The timing cases shorten intervals and sleep past them, so their assertions rely on the threads
 * being scheduled in time.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Timer;

import javax.microedition.lcdui.*;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solviza.ui.BaseCanvas;

import phone.Phone;

public class TasksTest {

	static class Screen extends BaseCanvas {
		final StringBuffer log = new StringBuffer();

		/**
		 * These methods are synchronized because worker threads write the log while the test
		 * thread reads it through log().
		 */
		public synchronized void keyReleased(int k) { log.append("release " + k + " "); }
		public synchronized void onTick(int id) { log.append("tick " + id + " "); }
		protected void paint(Graphics g) {}
		synchronized String log() { return log.toString(); }
	}

	@BeforeClass
	public static void phone() throws Exception {
		Phone.device();
	}

	@Test
	public void heldKeysAreReleasedAfterTheTimeout() throws Exception {
		// These static settings make the task poll every 20 ms and time out after 150 ms; they
		// stay set for later uses in the same JVM.
		KeyHoldTask.pollIntervalMs = 20;
		KeyHoldTask.holdTimeoutMs = 150;
		Screen s = new Screen();
		KeyHoldTask t = new KeyHoldTask(s);
		t.holdSoftKey1();
		t.holdFire();
		t.start();
		Thread.sleep(60);
		t.holdSoftKey1(); // already held: keeps its first time
		assertEquals("", s.log());
		// By about 360 ms both holds, begun at 0 ms, are past 150 ms, and the expected log shows
		// -6 released before -10.
		Thread.sleep(300);
		assertEquals("release -6 release -10 ", s.log());
		assertFalse(t.softKey1Held || t.fireHeld);
		// setStopped ends the thread's loop, and join waits up to a second for it.
		t.setStopped(true);
		t.join(1000);
		assertFalse(t.isAlive());
	}

	@Test
	public void tickTaskTicksItsCanvas() throws Exception {
		Screen s = new Screen();
		Timer timer = new Timer();
		// Ticks start at once and repeat every 10 ms, so 100 ms should give at least two ticks
		// with id 7.
		timer.schedule(new TickTask(7, s), 0, 10);
		Thread.sleep(100);
		timer.cancel();
		assertTrue(s.log(), s.log().startsWith("tick 7 tick 7 "));
	}

	@Test
	public void playerEventsReachTheListenerInOrderAndAStillPlayingStartEnds() throws Exception {
		final StringBuffer log = new StringBuffer();
		// This Player is a dynamic proxy: getState always reports STARTED, a prefetch call is
		// logged, and every other call returns null.
		Player p = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				(proxy, m, args) -> {
					if (m.getName().equals("prefetch")) {
						log.append("prefetch ");
					}
					return m.getName().equals("getState") ? Integer.valueOf(Player.STARTED) : null;
				});
		PlayerListener l = new PlayerListener() {
			public void playerUpdate(Player player, String event, Object data) {
				synchronized (log) {
					log.append(player == p ? event + " " : "other ");
				}
			}
		};
		PlayerEventThread.queuePlayerEvent(p, "started", l, null);
		PlayerEventThread.queuePlayerEvent(p, "volumeChanged", l, null);
		Thread t = new Thread(new PlayerEventThread());
		t.setDaemon(true);
		t.start();
		// Polls up to 100 times, 100 ms apart, until the static pendingEvents queue is empty.
		for (int i = 0; i < 100 && PlayerEventThread.pendingEvents.size() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, PlayerEventThread.pendingEvents.size());
		synchronized (log) {
			assertEquals("started prefetch endOfMedia volumeChanged ", log.toString()); // in the order queued
		}
	}

	@Test
	public void theChosenOptionReachesTheMessageListener() throws Exception {
		final StringBuffer got = new StringBuffer();
		TextOptionsCanvas c = new TextOptionsCanvas(new String[] { "Quit?" }, "Yes", "No", 0, 0xFFFFFF,
				new MessageListener() {
					public void onMessage(String message) {
						got.append(message).append(' ');
					}
				});
		c.paint(Image.createImage(128, 160).getGraphics());
		java.lang.reflect.Field f = javax.microedition.lcdui.Displayable.class.getDeclaredField("listener");
		f.setAccessible(true);
		CommandListener l = (CommandListener) f.get(c); // what the phone calls on a soft key
		// The expected text shows rightCommand reporting "No" and leftCommand reporting "Yes".
		l.commandAction(c.rightCommand, c);
		l.commandAction(c.leftCommand, c);
		assertEquals("No Yes ", got.toString());
	}
}
