import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Errors shown in the game room: no server answering, then the server's error code. */
public class GameRoomErrorTest extends GameRoomTest {

	@Test
	public void noNetworkConnectionWhileTheServerIsStoppedThenTheServersErrorCode() throws Exception {
		port = freePort();
		MIDlet m = start(port);
		assertEquals("[Play As, New User, Guest]", lines(m, LOGIN));
		key(m, DOWN);
		key(m, FIRE);
		lines(m, GAMEROOM);
		key(m, FIRE);
		assertEquals("No network connection at this time, please retry later.", menu(m, "errorMessage"));
		key(m, FIRE);
		assertEquals(null, menu(m, "errorMessage"));

		startServer(port);
		key(m, UP);
		key(m, FIRE);
		assertEquals("Player not registered.", menu(m, "errorMessage"));
		assertEquals(new Integer(5012), menu(m, "errorCode"));
		lines(m, GAMEROOM);
	}
}
