package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the phone's camera API (JSR-234 CameraControl), which no served package holds:
 * only the member that the MIDlet calls.
 */
public interface CameraControl extends Control {
	public void enableShutterFeedback(boolean enable) throws MediaException;
}
