/*
 * Starts the MIDlet on the Sony Ericsson profile, where the platform is 1, the IMEI differs, the
 * help text has no trailing newline and About shows a LiteAboutAlert instead of a form.
 */
package valmera;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * The MIDlet on the Sony Ericsson profile.
 */
public class SonyEricssonPhoneTest {
	@Test
	public void sonyEricssonGetsTheAboutAlert() throws Exception {
		Phone.start("sonyericsson");
		Phone.waitForScreen("CameraCanvas", 20);
		assertEquals(1, Phone.identity("platform"));
		assertEquals("012345678901234", Phone.identity("imei"));
		Phone.press("help");
		Form help = (Form)Phone.waitForScreen("HelpForm", 5);
		assertEquals("Quick start.", ((StringItem)help.get(0)).getText());
		Phone.press("about");
		Alert about = (Alert)Phone.waitForScreen("LiteAboutAlert", 5);
		assertTrue(about.getString(), about.getString().endsWith("\nVersion: 1.0.0\n\nYour IMEI: 012345678901234"));
	}
}
