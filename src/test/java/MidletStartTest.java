import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import phone.Phone;

public class MidletStartTest {

	@Test
	public void theMidletShowsGameScreenAndItsThreadRunsFrames() throws Exception {
		MIDlet m = Phone.start(null);
		Thread.sleep(1500);
		Displayable shown = Phone.current(m);
		assertEquals("GameScreen", shown.getClass().getName());
		java.lang.reflect.Field frame = shown.getClass().getSuperclass().getDeclaredField("lastFrameTime");
		frame.setAccessible(true);
		long first = frame.getLong(shown);
		Thread.sleep(500);
		assertTrue(frame.getLong(shown) > first);
	}
}
