package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for the phone's camera (a device, which MicroEmulator does not have). Each snapshot is
 * a generated frame that shows its frame number as a row of blocks, one per bit, and a square that
 * moves from frame to frame, encoded as the snapshot type asks. It offers no camera or flash
 * control.
 */
final class CameraPlayer implements Player, VideoControl {
	private static final int WIDTH = 176, HEIGHT = 144;
	// time a snapshot takes, as on a camera
	private static final long FRAME_TIME = 100L;
	private int state = UNREALIZED;
	private int frameNumber = 0;
	// a video player of a camera without video capture does not realize
	private final boolean realizeFails;
	
	CameraPlayer(boolean realizeFails) {
		this.realizeFails = realizeFails;
	}
	
	public final byte[] getSnapshot(String imageType) throws MediaException {
		String format = "png";
		if (imageType != null) {
			format = imageType.substring(imageType.indexOf('=') + 1).toLowerCase();
			if (format.indexOf('&') != -1) {
				format = format.substring(0, format.indexOf('&'));
			}
		}
		if (!format.equals("jpeg") && !format.equals("png")) {
			throw new MediaException("Unsupported snapshot type " + imageType);
		}
		try {
			Thread.sleep(FRAME_TIME);
		} catch (InterruptedException e) {
		}
		int frame = ++frameNumber;
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(40, 60, 90));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.WHITE);
		g.fillRect((frame * 8) % (WIDTH - 24), 60, 24, 24);
		for (int bit = 0; bit < 16; bit++) {
			if ((frame & (1 << bit)) != 0) {
				g.fillRect(WIDTH - 10 - bit * 10, 10, 8, 16);
			}
		}
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, bytes);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		return bytes.toByteArray();
	}
	
	/**
	 * No state check, and a null type gives NullPointerException; MMAPI throws
	 * IllegalStateException when unrealized or closed, IllegalArgumentException for null.
	 */
	public final Control getControl(String controlType) {
		if (controlType.endsWith("VideoControl")) {
			return this;
		}
		return null;
	}
	
	public final Control[] getControls() {
		return new Control[] { this };
	}
	
	/**
	 * A closed player realizes here; MMAPI throws IllegalStateException.
	 */
	public final void realize() throws MediaException {
		if (realizeFails) {
			throw new MediaException("The camera has no video capture");
		}
		state = REALIZED;
	}
	
	public final void prefetch() {
		state = PREFETCHED;
	}
	
	public final void start() {
		state = STARTED;
	}
	
	public final void stop() {
		state = PREFETCHED;
	}
	
	public final void deallocate() {
		state = REALIZED;
	}
	
	public final void close() {
		state = CLOSED;
	}
	
	public final int getState() {
		return state;
	}
	
	public final Object initDisplayMode(int mode, Object arg) {
		return null;
	}
	
	public final void setDisplayFullScreen(boolean fullScreen) {
	}
	
	public final void setDisplayLocation(int x, int y) {
	}
	
	public final void setVisible(boolean visible) {
	}
	
	public final long setMediaTime(long now) {
		return 0;
	}
	
	public final long getMediaTime() {
		return TIME_UNKNOWN;
	}
	
	public final long getDuration() {
		return TIME_UNKNOWN;
	}
	
	public final String getContentType() {
		return "video/x-camera";
	}
	
	public final void setLoopCount(int count) {
	}
	
	public final void addPlayerListener(PlayerListener listener) {
	}
	
	public final void removePlayerListener(PlayerListener listener) {
	}
}
