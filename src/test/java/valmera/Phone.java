package valmera;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;
import org.microemu.app.Headless;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Runs the MIDlet jar as MicroEmulator's Headless phone does, on a phone profile, with BlueCove's
 * emulator as its radio; presses commands as the phone's keys do and reads the screen from the
 * display. Everything printed is kept in output.
 */
final class Phone {
	/**
	 * Everything printed since start; it is never cleared, so it also holds earlier tests' output.
	 */
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	
	static void start(String profile) throws Exception {
		final PrintStream console = System.out;
		// Each byte goes to the console and to output, locked because other threads print while
		// tests read.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (output) {
					output.write(b);
				}
			}
		}, true));
		// Thread-local emulators let the PC's stack, started on its own thread, be a separate
		// device.
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		ArrayList<String> args = new ArrayList<String>();
		// Without a profile MicroEmulator's own phone is used.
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
		// Reads the static field of Commands named after the key, as "help" gives helpCommand.
		press((Command)midlet().getClass().getClassLoader().loadClass("unnamed.Commands")
				.getField(command + "Command").get(null));
	}
	
	static void press(Command key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(key, screen());
	}
	
	/**
	 * The labels of the commands that the screen offers.
	 */
	static ArrayList<String> commands() {
		ArrayList<String> labels = new ArrayList<String>();
		for (Object command : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI()) {
			labels.add(((CommandUI)command).getCommand().getLabel());
		}
		return labels;
	}
	
	/**
	 * A field of the MIDlet's DeviceIdentity.
	 */
	static Object identity(String field) throws Exception {
		// getDataManager is static, hence invoke on null.
		Object identity = midlet().getClass().getMethod("getDataManager").invoke(null);
		return identity.getClass().getField(field).get(identity);
	}
	
	/**
	 * Exit, then Start on the phone's launcher.
	 */
	static void restart() throws Exception {
		final MIDlet old = midlet();
		press("exit");
		// A new MIDlet instance on the launcher list means the exit has finished; SELECT starts
		// the MIDlet again.
		waitUntil(() -> midlet() != old && screen() instanceof List, 10);
		press(List.SELECT_COMMAND);
		waitForScreen("CameraCanvas", 10);
	}
	
	/**
	 * Connect, and Ok on the sound warning if it shows.
	 */
	static List openDeviceList() throws Exception {
		waitForScreen("CameraCanvas", 5);
		press("connect");
		// The pattern matches either screen.
		if (waitForScreen("WarningForm|DeviceListScreen", 5).getClass().getSimpleName().equals("WarningForm")) {
			press("ok");
		}
		return (List)waitForScreen("DeviceListScreen", 5);
	}
	
	/**
	 * Selects an entry of the device list.
	 */
	static void select(List list, int index) throws Exception {
		list.setSelectedIndex(index, true);
		press("select");
	}
	
	/**
	 * "More devices", then waits for the search to end.
	 */
	static List search() throws Exception {
		final List list = openDeviceList();
		select(list, 0);
		waitUntil(() -> list.getTitle().equals("Last devices used:"), 60);
		return list;
	}
	
	/**
	 * Searches and selects the PC stand-in that was started last.
	 */
	static List connect() throws Exception {
		List list = search();
		select(list, entryOfPc(list));
		return list;
	}
	
	static int entryOfPc(List list) {
		String out = output();
		// The newest "PC <name> waits for the phone" line wins; without one, substring throws.
		int end = out.lastIndexOf(" waits for the phone");
		String name = out.substring(out.lastIndexOf("PC ", end) + 3, end);
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}
	
	static int count(String text) {
		String out = output();
		int count = 0;
		// Searching on from each hit plus one also counts overlapping hits.
		for (int i = out.indexOf(text); i != -1; i = out.indexOf(text, i + 1)) {
			count++;
		}
		return count;
	}
	
	/**
	 * Waits up to the given seconds for a screen whose class name matches, and returns it.
	 */
	static Displayable waitForScreen(final String className, int seconds) throws Exception {
		// className is a regular expression matched against the simple class name.
		waitUntil(() -> screen() != null && screen().getClass().getSimpleName().matches(className), seconds);
		return screen();
	}
	
	static void waitUntil(Callable<Boolean> condition, int seconds) throws Exception {
		// The condition is checked before the deadline, so it always runs at least once.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + screen());
			}
			Thread.sleep(100);
		}
	}
}
