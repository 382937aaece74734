/*
 * Checks that a GameScreen forwards show, hide, key, paint and command calls to whichever of two
 * screens PlatformState marks active. It does so either at once or, when useDispatcher is set,
 * through an EventQueue that holds the calls until dispatchPending. Each Screen logs what reaches
 * it, and the assertions compare those logs. Further cases drive EventQueue directly: two producer
 * threads against one dispatching thread, MIDlet life-cycle events, a full queue dropping new
 * events, and a throwing handler.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.lcdui.*;

import org.junit.Before;
import org.junit.Test;

import com.solviza.packaging.platform.common.ui.screen.GameScreen;
import com.solviza.ui.BaseCanvas;

import phone.Phone;

public class ScreensAndEventsTest {

	/** A screen shown through the proxy; it notes what reaches it. */
	static class Screen extends BaseCanvas implements CommandListener {
		/**
		 * Every callback appends to this log, and tests compare its whole text, so the trailing
		 * space after each entry matters.
		 */
		final StringBuffer log = new StringBuffer();

		public void showNotify() { log.append("show "); }
		public void hideNotify() { log.append("hide "); }
		public void keyPressed(int k) { log.append("press " + k + " "); }
		public void keyReleased(int k) { log.append("release " + k + " "); }
		public void keyRepeated(int k) { log.append("repeat " + k + " "); }
		protected void paint(Graphics g) { log.append("paint "); }
		/**
		 * Logs "on me" only when the Displayable passed is this screen. The tests call the proxy
		 * with itself yet expect "on me", so the command must reach the screen with the screen as
		 * its source.
		 */
		public void commandAction(Command c, Displayable d) { log.append(c.getLabel() + (d == this ? " on me " : " elsewhere ")); }
	}

	Screen primary, secondary;
	GameScreen proxy;
	Command ok;

	@Before
	public void screens() throws Exception {
		Phone.device();
		ok = new Command("OK", Command.OK, 1);
		primary = new Screen();
		secondary = new Screen();
		PlatformState.primaryScreen = primary;
		PlatformState.secondaryScreen = secondary;
		PlatformState.listeners = new Hashtable();
		PlatformState.listeners.put(primary, primary);
		PlatformState.listeners.put(secondary, secondary);
		PlatformState.dispatcher = new EventQueue();
		proxy = new GameScreen();
	}

	/**
	 * The secondary screen is active for the first five calls and the primary from the second
	 * commandAction on, so the later calls, hideNotify included, go to the primary.
	 */
	void drive() {
		PlatformState.secondaryActive = true;
		proxy.showNotify();
		proxy.keyPressed(5);
		proxy.keyRepeated(5);
		proxy.keyReleased(5);
		proxy.commandAction(ok, proxy);
		PlatformState.secondaryActive = false;
		proxy.commandAction(ok, proxy);
		proxy.hideNotify();
	}

	@Test
	public void proxyPassesEverythingToTheActiveScreen() {
		PlatformState.useDispatcher = false;
		drive();
		proxy.paint(null);
		assertEquals("show press 5 repeat 5 release 5 OK on me ", secondary.log.toString());
		assertEquals("OK on me hide paint ", primary.log.toString());
	}

	@Test
	public void queueReplaysTheProxysEventsInOrderOnDispatch() {
		PlatformState.useDispatcher = true;
		drive();
		// With the dispatcher on, nothing reaches either screen before dispatchPending.
		assertEquals("", secondary.log.toString() + primary.log);
		PlatformState.dispatcher.dispatchPending();
		assertEquals("show press 5 repeat 5 release 5 OK on me ", secondary.log.toString());
		assertEquals("OK on me hide ", primary.log.toString());
		// A second dispatch delivers nothing new because the first one emptied the queue.
		PlatformState.dispatcher.dispatchPending();
		assertEquals("OK on me hide ", primary.log.toString());
	}

	@Test
	public void proxyShowsAndPassesKeysToThePrimaryScreenWhenItIsActive() {
		PlatformState.useDispatcher = false;
		PlatformState.secondaryActive = false;
		proxy.showNotify();
		proxy.keyPressed(5);
		proxy.keyRepeated(5);
		proxy.keyReleased(5);
		assertEquals("show press 5 repeat 5 release 5 ", primary.log.toString());
		assertEquals("", secondary.log.toString());
	}

	@Test
	public void eventsEnqueuedFromTwoThreadsWhileAThirdDispatchesAreAllDispatched() throws Exception {
		final EventQueue q = new EventQueue();
		final int[] got = new int[1];
		final Screen s = new Screen() {
			public void keyPressed(int k) { got[0]++; }
		};
		// Each producer waits, checking under q's lock, while 40 or more events are pending; the
		// expected total of 200000 presses holds only if no event was dropped.
		Runnable put = () -> {
			for (int i = 0; i < 100000; i++) {
				while (true) {
					synchronized (q) {
						if (q.tail - q.head < 40) break;
					}
				}
				q.enqueueWithKeyCode((byte) 6, s, 1);
			}
		};
		Thread a = new Thread(put), b = new Thread(put);
		a.start();
		b.start();
		// The test thread is the dispatcher and drains while either producer runs; the final call
		// takes whatever was added after the last check.
		while (a.isAlive() || b.isAlive()) {
			q.dispatchPending();
		}
		q.dispatchPending();
		assertEquals(200000, got[0]);
	}

	static class Midlet extends EventQueueMIDlet {
		final StringBuffer log = new StringBuffer();

		public void startApp() { log.append("start " + DispatchFlags.inStart + " "); }
		public void pauseApp() { log.append("pause " + DispatchFlags.inPause + " "); }
		public void destroyApp(boolean u) { log.append("destroy " + u + " " + DispatchFlags.inDestroy + " "); }
		public void handleResponse(Hashtable response) {}
	}

	@Test
	public void queueReplaysTheMidletsLifeCycleWithItsFlagDownMeanwhile() {
		Midlet m = new Midlet();
		EventQueue q = new EventQueue();
		// The expected log shows these three events reaching startApp, pauseApp and
		// destroyApp(true) in turn, each seeing its DispatchFlags flag false, with all three flags
		// true afterwards.
		q.enqueue((byte) 3, m);
		q.enqueue((byte) 4, m);
		q.enqueue((byte) 5, m);
		q.dispatchPending();
		assertEquals("start false pause false destroy true false ", m.log.toString());
		assertEquals(true, DispatchFlags.inStart && DispatchFlags.inPause && DispatchFlags.inDestroy);
	}

	@Test
	public void aFullQueueDropsNewEventsUntilDispatched() {
		EventQueue q = new EventQueue();
		// This enqueues three more events than the capacity. The assertions expect key 49 to be
		// the last press kept and key 50 to be dropped, and expect a release enqueued after
		// dispatching to be accepted again.
		for (int i = 0; i < EventQueue.QUEUE_CAPACITY + 3; i++) {
			q.enqueueWithKeyCode((byte) 6, primary, i);
		}
		q.dispatchPending();
		q.enqueueWithKeyCode((byte) 7, primary, 99);
		q.dispatchPending();
		String log = primary.log.toString();
		assertEquals(true, log.indexOf("press 49 release 99 ") > 0);
		assertEquals(-1, log.indexOf("press 50 "));
	}

	@Test
	public void aFailingHandlerDoesNotStopTheEventsAfterIt() {
		EventQueue q = new EventQueue();
		// The throwing listener runs first, yet the expected log shows the key press queued after
		// it still delivered.
		q.enqueueCommand(ok, primary, new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				throw new RuntimeException("boom");
			}
		});
		q.enqueueWithKeyCode((byte) 6, primary, 1);
		q.dispatchPending();
		assertEquals("press 1 ", primary.log.toString());
	}
}
