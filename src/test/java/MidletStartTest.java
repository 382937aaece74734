/*
 * Starts the MIDlet through Phone, checks the first screen is a GameMenuCanvas laid out 128 wide,
 * then presses keys into the game room and back into GameScreen, whose frame time must keep
 * rising.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import phone.Phone;

public class MidletStartTest {

	@Test
	public void guestThenBackFromTheGameRoomShowsGameScreenAndItsThreadRunsFrames() throws Exception {
		MIDlet m = Phone.start(null);
		Thread.sleep(1500);
		assertEquals("GameMenuCanvas", Phone.current(m).getClass().getName());
		assertEquals("the game room lays out for the whole 128x160 screen", Integer.valueOf(128),
				Phone.get(Phone.current(m), "screenWidth"));
		Phone.press(m, -2, 250); // Guest
		Phone.press(m, -5, 250); // to the game room
		assertEquals(Integer.valueOf(3), Phone.get(Phone.current(m), "currentScreen"));
		Phone.press(m, -7, 1000); // Back: the game
		Displayable shown = Phone.current(m);
		assertEquals("GameScreen", shown.getClass().getName());
		// lastFrameTime is declared on GameScreen's superclass, so it is read from there; a larger
		// value half a second later shows its thread is still running frames.
		java.lang.reflect.Field frame = shown.getClass().getSuperclass().getDeclaredField("lastFrameTime");
		frame.setAccessible(true);
		long first = frame.getLong(shown);
		Thread.sleep(500);
		assertTrue(frame.getLong(shown) > first);
	}
}
