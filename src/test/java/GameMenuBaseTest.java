import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;

import phone.Phone;

/** Helpers for the menu-side tests: the phone, the GameScreen's fields and methods, its records. */
public abstract class GameMenuBaseTest {

	/**
	 * Negative codes for the arrow, fire and soft keys, as the emulated phone sends them.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/**
	 * Values of the game screen's screenState field.
	 */
	static final int SOUND_PROMPT = 5, MAIN_MENU = 7, HELP_TEXT = 8, ABOUT = 9, LEVEL_SELECT = 10, PROMPT = 13,
			LOADING = 20, SPLASH = 2, DIFFICULTY = 22, HELP_MENU = 89, OPTIONS = 99, FIRST_LANGUAGE = -5, LANGUAGE = 555;

	MIDlet m;
	Canvas gs;

	/** Starts the MIDlet, leaves the game room, and shows the game screen (the splash comes first). */
	void start(String jad) throws Exception {
		m = Phone.start(jad);
		gs = Phone.startGame(m);
	}

	/** Starts and skips the splash with a key, up to the first prompt (the sound prompt or the language menu). */
	void startToPrompt(String jad) throws Exception {
		start(jad);
		waitFor(SPLASH, 10000);
		// 48 is the key code of '0'.
		Phone.press(m, 48, 0);
		long end = System.currentTimeMillis() + 5000;
		// Gives up silently after 5 s; the callers check the state afterwards.
		while (state() != SOUND_PROMPT && state() != FIRST_LANGUAGE && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	/** From a fresh start, answers "No" to the sound prompt: the main menu. */
	void startToMainMenu(String jad) throws Exception {
		startToPrompt(jad);
		key(FIRE);
		waitFor(MAIN_MENU, 3000);
	}

	@After
	public void stop() throws Exception {
		// Skipped once the game has ended itself, for example after "Exit".
		if (gs != null && !Boolean.TRUE.equals(get("destroyed"))) {
			// Ends the game so that the next test starts on a fresh phone.
			call("setPauseState", new Object[] { new Integer(3) });
		}
		gs = null;
	}

	int state() throws Exception {
		return num("screenState");
	}

	void waitFor(int state, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				fail("screen " + state + " expected, still " + state());
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Presses a key, waits until the game has taken it (the first sound on a machine holds the game thread while Java
	 * makes its soundbank), then a few frames (longer when sound is on: the game loop then sleeps 100 ms a frame).
	 */
	void key(int code) throws Exception {
		Phone.press(m, code, 0);
		// The key has been taken once pendingPressed is back to 0.
		waitUntil("pendingPressed", 0, 10000);
		Thread.sleep(Boolean.TRUE.equals(get("soundEnabled")) ? 400 : 200);
	}

	void keys(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			key(codes[i]);
		}
	}

	/** Waits until an int field of the game screen has the value. */
	void waitUntil(String name, int value, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (num(name) != value && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(name, value, num(name));
	}

	Object get(String name) throws Exception {
		return Phone.get(gs, name);
	}

	int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	String text(int id) throws Exception {
		return (String) call("getString", new Object[] { new Integer(id) });
	}

	void set(String name, Object value) throws Exception {
		field(name).set(gs, value);
	}

	Field field(String name) throws Exception {
		return Phone.field(gs, name);
	}

	/** Calls a method of the game screen by its name and argument count. */
	Object call(String name, Object[] args) throws Exception {
		return Phone.call(gs, name, args);
	}

	/** The bytes the game keeps under a record id, read with its own loader (null when none). */
	byte[] record(int id) throws Exception {
		return (byte[]) call("loadRecordBlob", new Object[] { new Integer(id) });
	}

	/** The records of the phone's record store, by name (a phone keeps them when the game is restarted). */
	static java.util.Hashtable takeRecords() throws Exception {
		java.util.Hashtable out = new java.util.Hashtable();
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			RecordStore rs = RecordStore.openRecordStore(names[i], false);
			java.util.Vector v = new java.util.Vector();
			// Record ids are read as 1 to getNumRecords, in order.
			for (int r = 1; r <= rs.getNumRecords(); r++) {
				v.addElement(rs.getRecord(r));
			}
			rs.closeRecordStore();
			out.put(names[i], v);
		}
		return out;
	}

	/** Puts records back into the (new, in-memory) record store of a restarted phone. */
	static void putRecords(java.util.Hashtable records) throws Exception {
		java.util.Enumeration e = records.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			try {
				// Deleted first so that the records are not added after any already there. The
				// failure when none exists is ignored.
				RecordStore.deleteRecordStore(name);
			} catch (Exception none) {
			}
			RecordStore rs = RecordStore.openRecordStore(name, true);
			java.util.Vector v = (java.util.Vector) records.get(name);
			for (int r = 0; r < v.size(); r++) {
				byte[] b = (byte[]) v.elementAt(r);
				// addRecord hands out ids in the order taken, so each record gets its old id back.
				rs.addRecord(b, 0, b.length);
			}
			rs.closeRecordStore();
		}
	}

	/** Restarts the game as a phone does: the MIDlet ends, its records stay, a new one starts and shows the game. */
	void restart(String jad) throws Exception {
		Object old = gs;
		stop();
		java.util.Hashtable records = takeRecords();
		m = Phone.start(jad);
		putRecords(records);
		gs = Phone.startGame(m);
		// Each start loads the game's classes again, so no static state carries over from the old
		// game.
		assertTrue("a new game screen, of a new class loader", gs.getClass() != old.getClass());
	}

	static void assertBytes(int[] expected, byte[] actual) {
		assertEquals("length", expected.length, actual.length);
		for (int i = 0; i < expected.length; i++) {
			// Compared unsigned: 0xd2 is stored as -46 and read here as 210.
			assertEquals("byte " + i, expected[i], actual[i] & 0xff);
		}
	}
}
