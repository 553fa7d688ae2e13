package javax.microedition.media;

import java.io.IOException;

/**
 * Stand-in for the phone's media manager, put ahead of MicroEmulator's on the classpath because
 * MicroEmulator has no camera: the capture locators get the camera stand-in, CameraPlayer; any
 * other locator is refused, as on a phone without it.
 */
public final class Manager {
	private static boolean stillOnly = false;
	
	/**
	 * Makes the camera one without video capture, whose capture://video player fails to realize,
	 * or, with false, one with it again. Only tests call it.
	 */
	public static void stillCameraOnly(boolean stillOnly) {
		Manager.stillOnly = stillOnly;
	}
	
	/**
	 * A null locator gives MediaException here; MMAPI throws IllegalArgumentException.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("capture://video".equals(locator) || "capture://image".equals(locator)) {
			return new CameraPlayer(stillOnly && "capture://video".equals(locator));
		}
		throw new MediaException("Cannot create a player for " + locator);
	}
}
