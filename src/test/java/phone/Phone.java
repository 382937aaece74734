package phone;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** MicroEmulator in-process: a bare device for the platform classes, or the program's MIDlet. */
public class Phone {

	/** A 176x176 device, enough to build Canvases and Images in this class loader. */
	public static synchronized void device() throws Exception {
		// The device is set once per JVM; later calls keep it.
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		Headless h = new Headless();
		// The EmulatorContext is held in Headless's private field "context".
		Field f = Headless.class.getDeclaredField("context");
		f.setAccessible(true);
		DeviceFactory.setDevice(DeviceImpl.create((EmulatorContext) f.get(h), Phone.class.getClassLoader(),
				"org/microemu/device/default/device.xml", J2SEDevice.class));
	}

	/** Starts spiderman3MIDlet on a 128x160 screen with the repo's JAD (and extra JAD lines, if any). */
	public static MIDlet start(String extraJadLines) throws Exception {
		// A relative path, so tests must run with the repository root as the working directory.
		java.io.File jad = new java.io.File("spiderman3.jad");
		if (extraJadLines != null) {
			java.io.File tmp = java.io.File.createTempFile("spiderman3", ".jad");
			tmp.deleteOnExit();
			// The extra lines are appended to a copy as they are, so they need a leading line
			// break when the JAD's last line has none.
			java.nio.file.Files.write(tmp.toPath(), (new String(java.nio.file.Files.readAllBytes(jad.toPath()), "UTF-8")
					+ extraJadLines).getBytes("UTF-8"));
			jad = tmp;
		}
		Headless.main(new String[] { "spiderman3MIDlet", "--propertiesjad", jad.getPath(), "--resizableDevice", "128", "160" });
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Leaves the game room as the menu does (gameScreen current, then the MIDlet's startGame), and gives the GameScreen. */
	public static Canvas startGame(MIDlet m) throws Exception {
		Display.getDisplay(m).setCurrent((Displayable) get(m, "gameScreen"));
		call(m, "startGame", new Object[0]);
		// Gives the game time to switch screens before the shown one is read.
		Thread.sleep(500);
		return (Canvas) current(m);
	}

	public static Displayable current(MIDlet m) {
		return Display.getDisplay(m).getCurrent();
	}

	/** Presses and releases a key as the emulator sends it to the shown screen, then waits some frames. */
	public static void press(MIDlet m, int keyCode, int waitMs) throws Exception {
		// A key is held for 120 ms unless a hold time is given.
		press(m, keyCode, 120, waitMs);
	}

	public static void press(MIDlet m, int keyCode, int holdMs, int waitMs) throws Exception {
		// not reflection on the canvas: after some calls it makes an accessor class the MIDlet's loader refuses
		DisplayAccess d = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
		d.keyPressed(keyCode);
		Thread.sleep(holdMs);
		d.keyReleased(keyCode);
		Thread.sleep(waitMs);
	}

	/** A field of an object loaded by the MIDlet's class loader, walking up its classes. */
	public static Field field(Object o, String name) throws Exception {
		// getDeclaredField sees one class only, so superclasses are searched; a subclass field
		// hides one of the same name further up.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	/** Calls a method of o by its name and argument count (a method handle, for the reflection reason above). */
	public static Object call(Object o, String name, Object[] args) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				// Only the name and argument count are compared, so the first such overload found,
				// subclass first, is called whatever the argument types.
				if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
					ms[i].setAccessible(true);
					MethodHandle h = MethodHandles.lookup().unreflect(ms[i]);
					try {
						// A static method is called without o; an instance method is bound to o.
						return (Modifier.isStatic(ms[i].getModifiers()) ? h : h.bindTo(o)).invokeWithArguments(args);
					} catch (Exception e) {
						throw e;
					} catch (Throwable t) {
						throw new Exception(t);
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
