package javax.microedition.media;

import java.io.IOException;

/**
 * Stand-in for the phone's media manager, put ahead of MicroEmulator's on the classpath because
 * MicroEmulator has no camera: the capture locators get the camera stand-in, CameraPlayer; any
 * other locator is refused, as on a phone without it.
 */
public final class Manager {
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("capture://video".equals(locator) || "capture://image".equals(locator)) {
			return new CameraPlayer();
		}
		throw new MediaException("Cannot create a player for " + locator);
	}
}
