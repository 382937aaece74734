/*
 * Runs in name order against one server started once, so the user registered in a_ is the saved
 * user that b_ and the later tests see on LOGIN. Each test starts a new MIDlet on the shared port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import phone.Phone;

/** The join: LOGIN at launch, a new user, the saved user on the next start, Quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRoomJoinTest extends GameRoomTest {
	@BeforeClass
	public static void server() throws Exception {
		startServer(port = freePort());
	}

	@Test
	public void a_registerNewUserWithNameAndPhone() throws Exception {
		MIDlet m = start(port);
		assertEquals("[Play As, New User, Guest]", lines(m, LOGIN));
		assertEquals(Boolean.TRUE, menu(m, "returnToGameRoom"));
		key(m, FIRE);
		lines(m, USER_INFO);
		// The log check below expects name=Pete from this input.
		type(m, "Petex*");
		key(m, DOWN);
		type(m, "5552");
		key(m, FIRE);
		assertEquals("[gameroom, View Leaderboard, Rate This Game, Recommend Game, My Stats]", lines(m, GAMEROOM));
		// The x-up-subno value is the subscriber number that register() also sends.
		assertTrue(serverLog(), serverLog().contains("/cnu x-up-subno=5550100 {name=Pete, phone=5552,"));
	}

	@Test
	public void b_welcomeBackOnTheNextStart() throws Exception {
		MIDlet m = start(port);
		assertEquals("[Play As, Pete, Guest]", lines(m, LOGIN));
		key(m, FIRE);
		assertEquals("[Welcome Back, Pete]", lines(m, WELCOME_BACK));
		key(m, FIRE);
		lines(m, GAMEROOM);
	}

	@Test
	public void bb_twoKeysPressedWithinAFrameAreBothTaken() throws Exception {
		MIDlet m = start(port);
		lines(m, LOGIN);
		// Zero durations put both presses within one frame; both must be taken, DOWN to Guest and
		// FIRE on it.
		Phone.press(m, DOWN, 0, 0);
		Phone.press(m, FIRE, 0, 0);
		lines(m, GAMEROOM); // as Guest
	}

	@Test
	public void c_quitFromLogin() throws Exception {
		MIDlet m = start(port);
		lines(m, LOGIN);
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final int[] notified = new int[1];
		// Wraps the emulator in a Proxy that counts notifyDestroyed calls and forwards every call
		// to the real emulator.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						notified[0] += method.getName().equals("notifyDestroyed") ? 1 : 0;
						return method.invoke(emulator, args);
					}
				}));
		key(m, BACK);
		Thread.sleep(500);
		assertTrue(serverLog(), serverLog().contains("/spa x-up-subno=5550100 {code=3,"));
		assertEquals(Boolean.TRUE, Phone.get(m, "destroyed"));
		// A count above 1 would show the MIDlet telling the emulator twice.
		assertEquals("the emulator is told once", 1, notified[0]);
	}
}
