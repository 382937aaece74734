/*
 * Runs a local HTTP server that queues the raw path and query of each request, then checks
 * CanvasHelper's runtime report, its debug log and timing stack sent to that server, and a
 * CanvasEditor that moves a call recorded by GraphicsRecorder and sends the change. All tests
 * share one queue, from which nextLog takes one request.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.*;
import java.util.concurrent.*;

import javax.microedition.lcdui.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import phone.Phone;

public class ProfilingAndLogTest {

	static HttpServer server;
	static String url;
	static final BlockingQueue<String> arrived = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void start() throws Exception {
		Phone.device();
		// Port 0 lets the system pick a free port; url is built from the one actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			arrived.add(ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** The next request's decoded msg, checking its path and luid. */
	static String nextLog(String luid) throws Exception {
		String r = arrived.poll(5, TimeUnit.SECONDS);
		assertTrue(r, r.startsWith("/AddDebugLog?msg=") && r.endsWith("&luid=" + luid));
		// 17 is the length of "/AddDebugLog?msg=", and the tail trimmed is "&luid=" (6) plus the
		// luid; the raw query stays percent-encoded, hence the UTF-8 decode.
		return URLDecoder.decode(r.substring(17, r.length() - 6 - luid.length()), "UTF-8");
	}

	@Test
	public void runTimeReportAveragesAndSortsByTotal() {
		CanvasHelper.recordRuntime("draw", 10, false);
		CanvasHelper.recordRuntime("draw", 30, false);
		CanvasHelper.recordRuntime("tick", 100, false);
		// draw: 10 + 30 = 40, average 20, min 10, max 30 over 2 returns; tick's total of 100 is
		// larger, so it comes first, and the false argument leaves numTimesCalled at 0.
		assertEquals("Identifier totalRuntime avgRuntime numTimesCalled numTimesReturned maxRuntime minRuntime\n"
				+ "tick 100 100 0 1 100 100\ndraw 40 20 0 2 30 10\n", CanvasHelper.buildReport());
	}

	@Test
	public void debugLogIsSentToTheServerAndEmptied() throws Exception {
		CanvasHelper.appendLog("one");
		CanvasHelper.appendLog("d\u00e9j\u00e0 vu");
		CanvasHelper.flushLog("dev1", url);
		// Each entry arrives after a newline, and the accented text survives the round trip.
		assertEquals("\none\nd\u00e9j\u00e0 vu", nextLog("dev1"));
		assertEquals("", CanvasHelper.debugBuffer);
	}

	@Test
	public void anUnreachableServerLosesTheLogQuietly() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closed = s.getLocalPort();
		// Closing the socket leaves a port with nothing listening; flushLog must still return and
		// empty the buffer.
		s.close();
		CanvasHelper.appendLog("lost");
		CanvasHelper.flushLog("dev1", "http://127.0.0.1:" + closed + "/");
		assertEquals("", CanvasHelper.debugBuffer);
	}

	@Test
	public void timingStackIsSentWhenItEmpties() throws Exception {
		CanvasHelper.pushTiming("frame", "paint");
		CanvasHelper.pushTiming("frame", "sprites");
		CanvasHelper.popTiming("dev2", url, "frame");
		// Popping one of two entries sends nothing within 300 ms.
		assertNull(arrived.poll(300, TimeUnit.MILLISECONDS));
		CanvasHelper.popTiming("dev2", url, "frame");
		String msg = nextLog("dev2");
		assertTrue(msg, msg.startsWith("Flushing Stack:\n"));
		int inner = msg.indexOf("frame(2) sprites "), outer = msg.indexOf("frame(1) paint ");
		// The message lists the inner frame(2) entry before the outer frame(1).
		assertTrue(msg, inner > 0 && outer > inner);
	}

	@Test
	public void editorMovesARecordedCallAndExportsTheChange() throws Exception {
		Image screen = Image.createImage(128, 160);
		GraphicsRecorder.startRecording();
		GraphicsRecorder.startFrame();
		GraphicsRecorder.classIndex = 0; // class, method and occurrence of the call
		GraphicsRecorder.methodIndex = 0;
		GraphicsRecorder.occurrence = 0;
		GraphicsRecorder.setColor(screen.getGraphics(), 0x00FF00);
		GraphicsRecorder.fillRect(screen.getGraphics(), 10, 100, 4, 4);
		assertEquals(1, GraphicsRecorder.log.size());

		CanvasEditor.classNames = new String[] { "Menu" };
		CanvasEditor.methodNames = new String[] { "paint" };
		CanvasEditor.fileName = "dev3";
		// fileName is sent as the luid and filePath is the server the export goes to.
		CanvasEditor.filePath = url;
		CanvasEditor editor = new CanvasEditor();
		editor.showNotify();
		editor.keyPressed(Canvas.KEY_NUM2); // move mode
		editor.keyPressed(editor.getKeyCode(Canvas.DOWN));
		Image edited = Image.createImage(128, 160);
		editor.paint(edited.getGraphics());
		int[] px = new int[1];
		edited.getRGB(px, 0, 1, 11, 103, 1, 1); // inside the square only once it moved down
		assertEquals(0x00FF00, px[0] & 0xFFFFFF);

		editor.keyPressed(Canvas.KEY_STAR);
		String msg = nextLog("dev3");
		editor.hideNotify();
		assertTrue(msg, msg.startsWith("\nCanvas Editor Adjustments:\n"));
		// The last line names the call by class, method, drawing call and occurrence, taken from
		// the names at index 0.
		assertTrue(msg, msg.endsWith("\n\"Menu paint fillRect 0\"::0;1;0;0;-1;-1;-1;0;0;0"));
	}
}
