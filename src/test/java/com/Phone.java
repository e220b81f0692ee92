package com;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * The game as MicroEmulator's Headless launcher runs it on the 240x320 device. The game's own 80 ms loop is
 * stopped: the test gives the frames (the same repaint, served on the phone's event thread, like the keys).
 * The game's classes are those of the MIDlet class loader: reach them by name (get, set, call, make).
 */
public final class Phone {

	/** Key codes of MicroEmulator's device; the keypad is '0'..'9' (48..57), '*' and '#'. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Text of MicroEmulator's message for a platformRequest; the address is whatever follows it.
	 */
	private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

	/** The addresses the game handed to the phone (platformRequest), in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	static {
		// Registered once per JVM, so requests is shared by every Phone; attach clears it for each
		// run.
		Message.addListener((level, title, text, error) -> {
			if (text.startsWith(REQUEST)) {
				requests.add(text.substring(REQUEST.length()));
			}
		});
	}

	/** Simple class names of MainCanvas.currentScreen, one entry per change, as seen after each frame. */
	public final List<String> seen = new ArrayList<String>();

	private Common emulator;
	private MIDlet midlet;
	private ClassLoader loader;
	private Canvas canvas;
	private DisplayAccess display;

	/** Starts com.MainMidlet as `Headless --device .../large/device.xml com.MainMidlet` does. */
	public static Phone start() {
		// The emulator and the MIDlet are then read back through MIDletBridge's static getters, so
		// one Phone runs at a time.
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "com.MainMidlet" });
		Phone p = new Phone();
		p.emulator = (Common) MIDletBridge.getMicroEmulator();
		p.attach();
		return p;
	}

	/** Starts the game, answers the sound question with the given soft key and waits for the menu (Menu.MENU). */
	public static Phone toMenu(int soundKey) {
		Phone p = start();
		p.press(soundKey);
		p.waitFor(() -> p.is(p.screen(), "com.menu.Menu") && (Integer) p.get(p.screen(), "state") == 7);
		return p;
	}

	private void attach() {
		midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
		Display d = Display.getDisplay(midlet);
		// The canvas becomes current some time after the launch; this waits up to 10 s.
		sleepUntil(() -> d.getCurrent() != null);
		canvas = (Canvas) d.getCurrent();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		set(canvas, "running", false);
		// Longer than the game's 80 ms tick, so a loop pass already under way ends before the test
		// takes the frames over.
		sleep(200);
		// Drops requests and screens left over from an earlier run.
		requests.clear();
		seen.clear();
		// A first frame, so seen starts with the first screen.
		step(1);
	}

	/** Ends this MIDlet (if it still runs) and starts it again in the same phone: the record store stays. */
	public void restart() {
		// attach re-reads midlet, loader, canvas and display; objects taken before the restart
		// belong to the ended run.
		stop();
		emulator.initMIDlet(true);
		attach();
	}

	/** Ends the MIDlet as the phone does when it closes it. */
	public void stop() {
		// Once ended this does nothing, so @After can call it after a test has closed the MIDlet.
		if (!ended()) {
			try {
				MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			} catch (Exception e) {
				throw fail(e);
			}
		}
	}

	/** True once the MIDlet has ended (the phone's launcher is current again). */
	public boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Runs n frames: MainCanvas.paint (screen paint, logic, held keys), each after the keys sent before it. */
	public void step(int n) {
		for (int i = 0; i < n && !ended(); i++) {
			// serviceRepaints waits for paint. It runs on its own thread because a paint that ends
			// the MIDlet may not return, and the loop below leaves once ended(). It is a daemon,
			// so such a thread does not hold up the JVM's exit.
			display.repaint();
			Thread t = new Thread(display::serviceRepaints);
			t.setDaemon(true);
			t.start();
			while (t.isAlive() && !ended()) {
				try {
					t.join(10);
				} catch (InterruptedException e) {
					throw fail(e);
				}
			}
			String name = screen() == null ? null : screen().getClass().getSimpleName();
			// Only a change adds an entry, so a screen held for many frames shows once.
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(name)) {
				seen.add(name);
			}
		}
	}

	/** Presses and releases a key (phone key code), then runs one frame. */
	public void press(int key) {
		// Press and release both go in before the frame.
		display.keyPressed(key);
		display.keyReleased(key);
		step(1);
	}

	/** Holds a key down (phone key code) for n frames, then lets it go. */
	public void hold(int key, int n) {
		display.keyPressed(key);
		step(n);
		// No frame runs after the release; the next step or press gives the game the key-up.
		display.keyReleased(key);
	}

	/** Runs frames until the condition holds; fails after 60 s. */
	public void waitFor(BooleanSupplier condition) {
		// A wall-clock limit, not a frame count. The condition is checked before the first frame,
		// so this may return without stepping.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end || ended()) {
				throw new AssertionError("timed out; screens seen: " + seen);
			}
			step(1);
		}
	}

	/** Runs frames until MainCanvas.currentScreen is an instance of the class; returns it. */
	public Object waitScreen(String className) {
		waitFor(() -> is(screen(), className));
		return screen();
	}

	/** The phone hides the game (another screen comes up), then one frame. */
	public void hide() {
		Form other = new Form("");
		Display.getDisplay(midlet).setCurrent(other);
		sleepUntil(() -> display.getCurrent() == other);
		step(1);
	}

	/** The game's canvas is shown again, then one frame. */
	public void show() {
		Display.getDisplay(midlet).setCurrent(canvas);
		sleepUntil(() -> display.getCurrent() == canvas);
		step(1);
	}

	/** MainCanvas.currentScreen. */
	public Object screen() {
		return get("com.MainCanvas", "currentScreen");
	}

	/** The last frame as the game drew it (its 240x320 buffer), ARGB. */
	public int[] frame() {
		Image img = get(canvas, "buffered");
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		// The scanlength is the width, so pixel (x, y) lands at y * width + x.
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return rgb;
	}

	/** The game's class of that name (MIDlet class loader). */
	public Class<?> cls(String name) {
		try {
			// The MIDlet's loader: a class of the same name from another loader is another class,
			// so is() and get() must go through it. true runs the static initializer on first use.
			return Class.forName(name, true, loader);
		} catch (ClassNotFoundException e) {
			throw fail(e);
		}
	}

	public boolean is(Object o, String className) {
		return cls(className).isInstance(o);
	}

	/** A field's value; owner is an object, or a class name / Class for a static field. */
	@SuppressWarnings("unchecked")
	public <T> T get(Object owner, String field) {
		try {
			// The cast is unchecked: a wrong T fails at the caller's assignment.
			return (T) field(owner, field).get(owner instanceof String || owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public void set(Object owner, String field, Object value) {
		try {
			field(owner, field).set(owner instanceof String || owner instanceof Class ? null : owner, value);
		} catch (Exception e) {
			throw fail(e);
		}
	}

	/** Calls a method by name and argument count; owner as for get. */
	@SuppressWarnings("unchecked")
	public <T> T call(Object owner, String method, Object... args) {
		for (Class<?> c = type(owner); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// The first match by name and count wins, from the class up through its
				// superclasses. Among overloads with the same count, the order of
				// getDeclaredMethods decides.
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					try {
						// a method handle: reflection's generated accessors are refused by the MIDlet class loader
						m.setAccessible(true);
						MethodHandle h = MethodHandles.lookup().unreflect(m);
						// Unbound when owner is a name or a Class (static), bound to the receiver
						// otherwise. Arguments are unboxed to the parameter types.
						return (T) (owner instanceof String || owner instanceof Class ? h : h.bindTo(owner))
								.invokeWithArguments(args);
					} catch (RuntimeException | Error e) {
						// Unchecked throwables, assertion errors included, pass through unwrapped.
						throw e;
					} catch (Throwable e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(method);
	}

	/** A new instance of the game's class, by constructor argument count. */
	public Object make(String className, Object... args) {
		for (Constructor<?> c : cls(className).getDeclaredConstructors()) {
			if (c.getParameterCount() == args.length) {
				try {
					c.setAccessible(true);
					// The constructor's own exception comes out of fail unwrapped.
					return c.newInstance(args);
				} catch (Exception e) {
					throw fail(e);
				}
			}
		}
		throw new IllegalArgumentException(className);
	}

	private Class<?> type(Object owner) {
		return owner instanceof String ? cls((String) owner) : owner instanceof Class ? (Class<?>) owner : owner.getClass();
	}

	private Field field(Object owner, String name) {
		for (Class<?> c = type(owner); c != null; c = c.getSuperclass()) {
			// The nearest declaration wins over a superclass field of the same name.
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static RuntimeException fail(Exception e) {
		// Gives the game's own exception instead of the reflection wrapper; checked ones are
		// wrapped.
		Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
		return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
	}

	private static void sleepUntil(BooleanSupplier condition) {
		// For changes made on the phone's side: polls every 5 ms without running frames, for up to
		// 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the phone did not answer");
			}
			sleep(5);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw fail(e);
		}
	}
}
