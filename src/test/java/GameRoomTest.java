import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.midlet.MIDlet;

import phone.Phone;

/** The game-room tests' helpers: the stand-in in-process on a free port, the phone on it, keys, the menu's lines. */
public abstract class GameRoomTest {
	/**
	 * Key codes for Phone.press, and the values the menu's currentScreen field takes on each
	 * screen.
	 */
	static final int FIRE = -5, BACK = -7, UP = -1, DOWN = -2;
	static final int LOGIN = 1, USER_INFO = 2, GAMEROOM = 3, WELCOME_BACK = 12;

	/** What the stand-in printed: one line per request with its parameters. */
	static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
	static int port;

	/** A free port on 127.0.0.1. */
	static int freePort() throws Exception {
		// The socket is closed again before the port is used, so the port is only free at that
		// moment.
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	static void startServer(int p) throws Exception {
		final PrintStream out = System.out;
		// Tees System.out: every byte still goes to the old stream, with a copy into serverLog.
		// The lock is needed because server threads write while tests read through serverLog().
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (serverLog) {
					serverLog.write(b);
				}
			}
		}, true));
		// The tests carry on after this call, so main must return with the server running in this
		// process.
		gameroom.GameRoomServer.main(new String[] { String.valueOf(p) });
	}

	/** Registers this phone's subscriber on the stand-in, as another phone of the player's would. */
	static void register(int p, String name) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + p + "/glapi/cnu").openConnection();
		c.setDoOutput(true);
		// The same x-up-subno the phone's requests carry, so the registration belongs to this
		// phone.
		c.setRequestProperty("x-up-subno", "5550100");
		c.getOutputStream().write(("name=" + name + "&phone=5550101").getBytes());
		// getResponseCode sends the request and waits for its status.
		assertEquals(200, c.getResponseCode());
	}

	static String serverLog() {
		synchronized (serverLog) {
			return serverLog.toString();
		}
	}

	/** The phone on the stand-in at port p, once it shows the game room. */
	static MIDlet start(int p) throws Exception {
		MIDlet m = Phone.start("M7-URI: http://127.0.0.1:" + p + "/\n");
		// Polls up to 50 x 100 ms = 5 s for GameMenuCanvas. If it never shows, the MIDlet is
		// returned anyway and the next lines() assertion fails.
		for (int i = 0; i < 50 && !(Phone.current(m) != null && Phone.current(m).getClass().getName().equals("GameMenuCanvas")); i++) {
			Thread.sleep(100);
		}
		return m;
	}

	static void key(MIDlet m, int code) throws Exception {
		Phone.press(m, code, 100, 250);
	}

	static void type(MIDlet m, String s) throws Exception {
		for (int i = 0; i < s.length(); i++) {
			// Each char is passed as its own key code.
			key(m, s.charAt(i));
		}
	}

	static Object menu(MIDlet m, String field) throws Exception {
		return Phone.get(Phone.current(m), field);
	}

	/** Waits for the menu's screen (after a server call) and returns its lines. */
	static String lines(MIDlet m, int screen) throws Exception {
		// Polls up to 5 s. The assertion after it reports the screen reached if the wanted one
		// never came.
		for (int i = 0; i < 50 && ((Integer) menu(m, "currentScreen")).intValue() != screen; i++) {
			Thread.sleep(100);
		}
		assertEquals(screen, ((Integer) menu(m, "currentScreen")).intValue());
		return java.util.Arrays.asList((String[]) menu(m, "menuItems")).toString();
	}
}
