package valmera;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The MIDlet on MicroEmulator's own phone, whose platform it does not know.
 */
public class UnknownPhoneTest {
	@Test
	public void unknownPlatformDestroysTheMidlet() throws Exception {
		Phone.start(null);
		Phone.waitUntil(() -> Phone.output().contains("Platform did not identify. exit."), 20);
		// Gives the destroy time to finish before checking that the MIDlet is gone.
		Thread.sleep(1000);
		assertNull(Phone.midlet());
	}
}
