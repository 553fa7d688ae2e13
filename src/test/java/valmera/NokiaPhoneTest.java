/*
 * Runs the MIDlet once on the Nokia profile, with a PcApplication on a second emulated Bluetooth
 * device saving received frames under target/test-frames. All tests share that one running MIDlet
 * and PC and read what they printed from Phone's captured output, so each test ends back on
 * CameraCanvas for the next one. Settings stored by the MIDlet, such as the sound warning choice
 * and the cached logo, outlive restarts and so carry over between tests.
 */
package valmera;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.bluetooth.DiscoveryListener;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

import com.intel.bluetooth.EmulatorTestsHelper;

import pc.PcApplication;

/**
 * The MIDlet on the Nokia profile, with the PC stand-in on its own emulated device.
 */
public class NokiaPhoneTest {
	static final File frames = new File("target/test-frames");
	static PcApplication pc;
	
	@BeforeClass
	public static void start() throws Exception {
		// Phone.start also starts BlueCove's in-process emulator server, so it comes before the
		// PC's stack is run.
		Phone.start("nokia");
		Phone.waitForScreen("CameraCanvas", 20);
		pc = new PcApplication(frames);
		// The PC prints "PC <name> waits for the phone", the line Phone.entryOfPc reads to find it
		// in the device list.
		EmulatorTestsHelper.runNewEmulatorStack(pc);
	}
	
	@Test
	public void startReadsTheProfileAndCachesTheLogo() throws Exception {
		// Nokia is platform 2, Sony Ericsson platform 1.
		assertEquals(2, Phone.identity("platform"));
		assertEquals("352600071234567", Phone.identity("imei"));
		assertEquals(Arrays.asList("Connect", "Help", "About", "Exit"), Phone.commands());
		// After a restart the logo is read from the record store, which must hold one record.
		Phone.restart();
		assertTrue(Phone.output().contains("Get Logo Image from record store"));
		assertNotNull(Phone.identity("logo"));
		RecordStore store = RecordStore.openRecordStore("logo_image_store", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}
	
	@Test
	public void imeiKeepsFifteenDigits() throws Exception {
		// The MIDlet's classes come from its jar, so they are reached through its class loader.
		Class identity = Phone.midlet().getClass().getClassLoader().loadClass("unnamed.DeviceIdentity");
		// Fewer than fifteen digits give fifteen zeros; more give the first fifteen.
		String[][] cases = { { "12-34", "000000000000000" }, { "IMEI 1234567890123456789", "123456789012345" } };
		for (String[] imei : cases) {
			MIDletSystemProperties.setProperty("com.nokia.mid.imei", imei[0]);
			Object made = identity.newInstance();
			assertEquals(imei[1], identity.getField("imei").get(made));
		}
		// Restores the IMEI that the later tests expect.
		MIDletSystemProperties.setProperty("com.nokia.mid.imei", "35-260007-123456-7");
	}
	
	@Test
	public void helpShowsTheHelpTexts() throws Exception {
		Phone.press("help");
		Form help = (Form)Phone.waitForScreen("HelpForm", 5);
		// On Nokia the help items end with a newline; on Sony Ericsson they do not.
		assertEquals(4, help.size());
		assertEquals("Quick start.\n", ((StringItem)help.get(0)).getText());
		assertEquals("Registration.\n", ((StringItem)help.get(2)).getText());
		Phone.press("back");
		Phone.waitForScreen("CameraCanvas", 5);
	}
	
	@Test
	public void aboutShowsVersionAndImei() throws Exception {
		Phone.press("about");
		Form about = (Form)Phone.waitForScreen("AboutForm", 5);
		String text = ((StringItem)about.get(0)).getText();
		assertTrue(text, text.contains("Version: 1.0.0\n"));
		assertTrue(text, text.endsWith("Your IMEI: 352600071234567"));
		Phone.press("back");
		Phone.waitForScreen("CameraCanvas", 5);
	}
	
	@Test
	public void connectWarnsUntilToldNever() throws Exception {
		Phone.press("connect");
		Phone.waitForScreen("WarningForm", 5);
		Phone.press("ok");
		Phone.waitForScreen("DeviceListScreen", 5);
		Phone.press("back");
		Phone.waitForScreen("CameraCanvas", 5);
		Phone.press("connect");
		Form warning = (Form)Phone.waitForScreen("WarningForm", 5);
		((ChoiceGroup)warning.get(1)).setSelectedIndex(0, true);
		Phone.press("ok");
		Phone.waitForScreen("DeviceListScreen", 5);
		Phone.press("back");
		Phone.restart();
		Phone.press("connect");
		Phone.waitForScreen("DeviceListScreen", 5);
		Phone.press("back");
		Phone.waitForScreen("CameraCanvas", 5);
	}
	
	@Test
	public void searchListsThePcAndStopEndsIt() throws Exception {
		List list = Phone.openDeviceList();
		// Entry 0 starts a search, so the title and commands change to the searching state.
		Phone.select(list, 0);
		assertEquals("Searching devices...", list.getTitle());
		assertEquals(Arrays.asList("Stop"), Phone.commands());
		Phone.press("stop");
		assertEquals("Last devices used:", list.getTitle());
		assertEquals(Arrays.asList("Back"), Phone.commands());
		// The screen changes at once on Stop, but the inquiry ends later, with INQUIRY_TERMINATED.
		Phone.waitUntil(() -> Phone.output().contains("inquiryCompleted, rc: " + DiscoveryListener.INQUIRY_TERMINATED), 10);
		Phone.press("back");
		list = Phone.search();
		assertEquals("More devices", list.getString(0));
		Phone.entryOfPc(list);
		Phone.press("back");
		Phone.waitForScreen("CameraCanvas", 5);
	}
	
	@Test
	public void trialPcGetsTheHelloThenFramesUntilBack() throws Exception {
		// Clears old frames, so frame-1 and frame-2 below come from this run.
		for (File old : frames.listFiles()) {
			old.delete();
		}
		final int before = Phone.count("frame saved");
		int earlier = Phone.output().length();
		assertEquals("Connecting...", Phone.connect().getTitle());
		Phone.waitForScreen("PreviewCanvas", 30);
		// Only output printed since this connect is searched.
		String received = Phone.output().substring(earlier);
		// Kind 29 is the hello that PcApplication answers.
		assertTrue(received.contains("packet kind 29, sequence 0, 114 bytes, checksum good"));
		assertTrue(received.contains("platform Java, user id 352600071234567"));
		Phone.waitUntil(() -> Phone.count("frame saved") >= before + 3, 20);
		Phone.press("back");
		Phone.waitForScreen("CameraCanvas", 5);
		// Frame counts a second apart must match, showing Back ended the stream.
		Thread.sleep(1000);
		int sent = Phone.count("frame saved");
		Thread.sleep(1000);
		assertEquals(sent, Phone.count("frame saved"));
		assertEquals(0, Phone.count("checksum bad"));
		// Files are named by packet sequence; non-PNG data gets .jpg.
		byte[] first = Files.readAllBytes(new File(frames, "frame-1.jpg").toPath());
		byte[] second = Files.readAllBytes(new File(frames, "frame-2.jpg").toPath());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(first)));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(second)));
		// CameraPlayer draws the frame number and a moving square, so two frames always differ.
		assertFalse(Arrays.equals(first, second));
		Manager.stillCameraOnly(true);
		try {
			final int video = Phone.count("frame saved");
			Phone.connect();
			Phone.waitUntil(() -> Phone.count("frame saved") >= video + 3, 40);
			assertTrue(Phone.output().contains("capture://video javax.microedition.media.MediaException"));
			Phone.press("back");
			Phone.waitForScreen("CameraCanvas", 5);
		} finally {
			Manager.stillCameraOnly(false);
		}
	}
	
	@Test
	public void expiredPcShowsTheExpiredAlert() throws Exception {
		// An expired PC answers the checksum plus 1 rather than plus 255.
		pc.answerExpired(true);
		try {
			Phone.connect();
			Alert alert = (Alert)Phone.waitForScreen("ExpiredAlert", 30);
			assertEquals("Trial period is expired", alert.getString());
		} finally {
			pc.answerExpired(false);
		}
		Phone.press("back");
		Phone.waitForScreen("CameraCanvas", 5);
	}
	
	@Test
	public void pcGoneEndsInTheTimeoutError() throws Exception {
		List list = Phone.search();
		// The PC is listed by the search, then stopped, so the connect can only time out.
		pc.stop();
		try {
			Phone.select(list, Phone.entryOfPc(list));
			Alert alert = (Alert)Phone.waitForScreen("ErrorAlert", 40);
			assertTrue(alert.getString().startsWith("Connection timeout."));
			Phone.press("back");
			assertSame(list, Phone.waitForScreen("DeviceListScreen", 5));
			assertEquals("Last devices used:", list.getTitle());
			Phone.press("back");
			Phone.waitForScreen("CameraCanvas", 5);
		} finally {
			// A new PC on a new stack prints a fresh "waits" line for entryOfPc.
			pc = new PcApplication(frames);
			EmulatorTestsHelper.runNewEmulatorStack(pc);
		}
	}
}
