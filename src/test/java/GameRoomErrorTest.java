/*
 * Starts the phone on a port where nothing listens yet, so a request fails with the no-connection
 * message. It then starts the game-room server on that same port and checks the server's error
 * code and the "Error!" title drawn on screen. Finally it checks that a later error's message
 * takes over without that title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Errors shown in the game room: no server answering, then the server's error code. */
public class GameRoomErrorTest extends GameRoomTest {

	@Test
	public void noNetworkConnectionWhileTheServerIsStoppedThenTheServersErrorCode() throws Exception {
		// A free port that no server holds until startServer below.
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
		// UP from the first item wraps to My Stats, as in GameRoomMenuTest.
		key(m, UP);
		key(m, FIRE);
		assertEquals("Player not registered.", menu(m, "errorMessage"));
		assertEquals(new Integer(5012), menu(m, "errorCode"));
		lines(m, GAMEROOM);
		Thread.sleep(500);
		assertTrue("Error!", titleShown(m));
		key(m, FIRE);

		register(port, "Ann");
		key(m, UP);
		key(m, FIRE); // My Stats: the server has none for Ann
		assertEquals("User stats not available.", menu(m, "errorMessage"));
		Thread.sleep(500);
		assertFalse("no Error! over 5053 once the screen has been painted again", titleShown(m));
	}

	/** Whether the phone's screen shows anything on the line where drawError writes "Error!". */
	static boolean titleShown(MIDlet m) throws Exception {
		// Compares each pixel of rows 5 to 5 plus the font height with the top-left pixel; any
		// difference counts as something drawn.
		BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
		int bottom = 5 + ((Font) menu(m, "font")).getHeight();
		for (int y = 5; y < bottom; y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (screen.getRGB(x, y) != screen.getRGB(0, 0)) {
					return true;
				}
			}
		}
		return false;
	}
}
