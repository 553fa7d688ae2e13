package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the phone's camera API (MMAPI VideoControl), which MicroEmulator lacks: only the
 * members that the MIDlet calls.
 */
public interface VideoControl extends Control {
	public static final int USE_DIRECT_VIDEO = 1;
	
	public Object initDisplayMode(int mode, Object arg);
	
	public void setDisplayFullScreen(boolean fullScreen) throws MediaException;
	
	public void setDisplayLocation(int x, int y);
	
	public void setVisible(boolean visible);
	
	public byte[] getSnapshot(String imageType) throws MediaException;
}
