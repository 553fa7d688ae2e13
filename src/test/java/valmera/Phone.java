package valmera;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Runs the MIDlet jar as MicroEmulator's Headless phone does, on a phone profile, with BlueCove's
 * emulator as its radio; presses commands as the phone's keys do and reads the screen from the
 * display. Everything printed is kept in output.
 */
final class Phone {
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	
	static void start(String profile) throws Exception {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (output) {
					output.write(b);
				}
			}
		}, true));
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		List<String> args = new ArrayList<String>();
		if (profile != null) {
			args.add("--device");
			args.add("org/microemu/device/default/" + profile + ".xml");
		}
		args.add(System.getProperty("midlet.jar"));
		Headless.main(args.toArray(new String[0]));
	}
	
	static String output() {
		synchronized (output) {
			return output.toString();
		}
	}
	
	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}
	
	static Displayable screen() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}
	
	static void press(String command) throws Exception {
		Command key = (Command)midlet().getClass().getClassLoader().loadClass("unnamed.Commands")
				.getField(command + "Command").get(null);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(key, screen());
	}
	
	/**
	 * Waits up to the given seconds for the screen of that class, and returns it.
	 */
	static Displayable waitForScreen(final String className, int seconds) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen() != null && screen().getClass().getSimpleName().equals(className);
			}
		}, seconds);
		return screen();
	}
	
	static void waitUntil(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen is " + screen());
			}
			Thread.sleep(100);
		}
	}
}
