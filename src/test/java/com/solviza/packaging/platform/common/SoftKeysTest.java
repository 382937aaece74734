/*
 * Checks CanvasHelper's soft-key commands on GameCanvasBase subclasses that log their key calls.
 * The helper labels reads a Displayable's commands through its non-public getCommands, and press
 * calls the listener stored in its listener field as the phone would. The cases cover each setter
 * attaching commands to the canvas it is given and removing them from the previously bound one,
 * the separately bound tiraCanvas, soft text drawn on the shown canvas, and text wrapping.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.app.graphics.GameCanvasBase;

import phone.Phone;

public class SoftKeysTest {

	static class Pad extends GameCanvasBase {
		final StringBuffer log = new StringBuffer();

		public void keyPressed(int k) { log.append("press " + k + " "); }
		public void keyReleased(int k) { log.append("release " + k + " "); }
	}

	@BeforeClass
	public static void phone() throws Exception {
		Phone.device();
	}

	static String labels(Displayable d) throws Exception {
		// getCommands is not public, so it is reached by reflection; the labels come back in the
		// Vector's order, each followed by a space.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector v = (Vector) m.invoke(d);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			s.append(((Command) v.elementAt(i)).getLabel()).append(' ');
		}
		return s.toString();
	}

	/**
	 * Phone.get walks up the class chain until it finds a field named listener.
	 */
	static void press(Displayable d, Command c) throws Exception {
		((CommandListener) Phone.get(d, "listener")).commandAction(c, d);
	}

	@Test
	public void softKeyCommandsComeBackAsKeyPressesOnTheCanvas() throws Exception {
		Pad pad = new Pad();
		CanvasHelper.setCommandPair(pad, "Menu", "Back");
		assertEquals("Menu Back ", labels(pad));
		// The expected log shows leftCommand arriving as a press and release of -7, and
		// rightCommand as -6.
		press(pad, CanvasHelper.leftCommand);
		press(pad, CanvasHelper.rightCommand);
		assertEquals("press -7 release -7 press -6 release -6 ", pad.log.toString());
	}

	@Test
	public void everyCommandSetterBindsTheCanvasItIsGivenAndFreesThePreviousOne() throws Exception {
		Pad[] pads = { new Pad(), new Pad(), new Pad(), new Pad(), new Pad(), new Pad() };
		CanvasHelper.setCommandAt(pads[0], "A", 2);
		assertEquals("A ", labels(pads[0]));
		CanvasHelper.setSwappablePair(pads[1], "A", "B");
		assertEquals("A B ", labels(pads[1]));
		CanvasHelper.setSingleCommand(pads[2], "A", 1);
		assertEquals("A ", labels(pads[2]));
		// Given "B" and "A", the canvas ends up with its commands in the order A B.
		CanvasHelper.setCommandPairSafe(pads[3], "B", "A");
		assertEquals("A B ", labels(pads[3]));
		CanvasHelper.setLeftLabel(pads[4], "A");
		assertEquals("A ", labels(pads[4]));
		CanvasHelper.setRightLabel(pads[5], "B");
		assertEquals("B ", labels(pads[5]));
		assertSame(pads[5], CanvasHelper.commandCanvas);
		// Binding pads[5] last leaves the five earlier canvases with no commands, and
		// commandCanvas points at pads[5].
		for (int i = 0; i < 5; i++) {
			assertEquals("", labels(pads[i]));
		}
	}

	@Test
	public void eachCanvasBindsFirstWhileOnlyTheOtherIsBound() throws Exception {
		// CanvasHelper keeps these bindings in static fields, so the test clears them to start
		// from a known state.
		CanvasHelper.tiraCanvas = null; // as at start
		CanvasHelper.commandCanvas = null;
		Pad tira = new Pad(), pad = new Pad();
		CanvasHelper.bindCanvas(tira, Command.OK, Command.BACK);
		CanvasHelper.setCommandPair(pad, "Menu", "Back");
		assertEquals("Menu Back ", labels(pad));
		// Clearing tiraCanvas alone lets bindCanvas bind tira again even though commandCanvas
		// still holds pad.
		CanvasHelper.tiraCanvas = null;
		CanvasHelper.bindCanvas(tira, Command.OK, Command.BACK);
		assertSame(tira, CanvasHelper.tiraCanvas);
	}

	static class Midlet extends EventQueueMIDlet {
		public void pauseApp() {}
		public void handleResponse(Hashtable response) {}
	}

	@Test
	public void softTextOnTheShownCanvasBecomesASoftKeyUntilTheDisplayMovesOn() throws Exception {
		Display display = Display.getDisplay(new Midlet());
		Pad pad = new Pad();
		CanvasHelper.setDisplayable(display, pad);
		Image img = Image.createImage(128, 160);
		Graphics g = img.getGraphics();
		// Drawing "Menu" on the canvas the display shows adds it as a command, which the test
		// presses as rightCommand (-6); showing another canvas then removes it.
		CanvasHelper.drawSoftText(g, "Menu", 0, 160, Graphics.BOTTOM | Graphics.LEFT);
		assertEquals("Menu ", labels(pad));
		press(pad, CanvasHelper.rightCommand);
		assertEquals("press -6 release -6 ", pad.log.toString());
		CanvasHelper.setDisplayable(display, new Pad());
		assertEquals("", labels(pad));
	}

	@Test
	public void textIsWrappedToTheWidth() {
		Font f = Font.getDefaultFont();
		// Text breaks at the width of "aaa bbb", and every line, the last included, ends in a
		// newline; an explicit newline also breaks. With the flag true, "aaa\n\nbbb" comes back as
		// the single line "aaa bbb".
		assertEquals("aaa bbb\nccc\n", CanvasHelper.wrapText("aaa bbb ccc", f.stringWidth("aaa bbb"), f));
		assertEquals("aaa\nbbb\n", CanvasHelper.wrapText("aaa\nbbb", 1000, f));
		assertEquals("aaa bbb\n", CanvasHelper.wrapTextFlag("aaa\n\nbbb", 1000, f, true));
	}
}
