/*
 * Shows the live camera image full screen, starting capture lazily on the first paint and tearing
 * it down on stop or at end of media. A separate thread creates the player, trying a video capture
 * locator and then an image locator, and sets up direct video, shutter feedback and flash before
 * starting. The started flag, checked under the canvas lock in paint, allows one capture per
 * start, and stopPlayer clears it.
 */
package unnamed;

import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.FlashControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import valmera.Application;

public final class PreviewCanvas extends Canvas implements PlayerListener {
	private Player player;
	public VideoControl videoControl;
	private boolean started = false;
	
	private BluetoothLink link;

	public PreviewCanvas(BluetoothLink link) {
		super();

		this.link = link;
		addCommand(Commands.backCommand);
		addCommand(Commands.helpCommand);
		addCommand(Commands.aboutCommand);
		setCommandListener(Application.getInstance());
	}

	public final void stop() {
		stopPlayer();
	}

	/**
	 * The logo is drawn on every paint, but capture starts only on the first paint after
	 * construction or after stopPlayer.
	 */
	public final void paint(Graphics graphics) {
		graphics.drawImage(Application.getDataManager().logo, 0, 0, Graphics.TOP|Graphics.LEFT);
		synchronized (this) {
			if (!started) {
				started = true;
				startCapture();
			}
		}
	}

	private final void stopPlayer() {
		// The link's stopped flag is set here and is cleared only at the end of the capture
		// thread.
		link.stopped = true;
		if (player != null) {
			try {
				player.stop();
			}
			catch (MediaException error) {
				System.err.println(error);
			}
			player.deallocate();
			// videoControl is still null if startPlayer failed before getControl.
			if (videoControl != null) {
				synchronized(videoControl){
					videoControl.setVisible(false);
				}
			}
			player.close();
			player = null;
			started = false;
		}
	}

	private final void startPlayer() throws Exception {
		player.addPlayerListener(this);
		// The player must be realized before getControl can return its video control, and it is
		// started only after the display mode is set.
		player.realize();
		videoControl = (VideoControl)player.getControl("VideoControl");
		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
		videoControl.setDisplayFullScreen(true);
		videoControl.setDisplayLocation(0,0);
		videoControl.setVisible(true);
		enableCameraControl();
		enableFlashControl();
		player.prefetch();
		player.start();
	}

	private final void enableCameraControl() {
		try {
			// Class.forName throws if the optional camera API is absent; that, or a missing
			// control, is only logged, so the preview goes on without it.
			Class cls = Class.forName("javax.microedition.amms.control.camera.CameraControl");
			if (cls != null) {
				Log.printMessage("CameraControl found");
				CameraControl camera = (CameraControl)player.getControl("CameraControl");
				camera.enableShutterFeedback(false);
			}
			else {
				Log.printMessage("CameraControl not found");
			}
		}
		catch (Exception exception) {
			Log.printException(exception);
		}
	}

	private final void enableFlashControl() {
		try {
			Class cls = Class.forName("javax.microedition.amms.control.camera.FlashControl");
			if (cls != null) {
				Log.printMessage("FlashControl found");
				FlashControl flash = (FlashControl)player.getControl("FlashControl");
				flash.setMode(1);
			}
			else{
				Log.printMessage("FlashControl not found");
			}
		}
		catch (Exception exception) {
			Log.printException(exception);
		}
	}

	public final void startCapture() {
		new Thread() {
			public final void run() {
				try {
					try {
						player = Manager.createPlayer("capture://video");
						startPlayer();
						// The snapshot result is discarded; an exception here, like any earlier
						// one, switches to the image locator.
						videoControl.getSnapshot(null);
					}
					catch (Exception ex) {
						Log.printMessage("init player capture://video " + ex.toString());
						stopPlayer();
						// stopPlayer has just cleared started, so it is set again to keep a paint
						// from launching a second capture thread.
						started = true;
						player = Manager.createPlayer("capture://image");
						startPlayer();
						videoControl.getSnapshot(null);
					}
				}
				catch (Exception ex) {
					Log.printMessage("Can not init camera " + ex.toString());
				}
				link.stopped = false;
			}
		}.start();
	}

	public final void playerUpdate(Player player, String event, Object data) {
		// Stops the preview when the player reports end of media; the event string is compared by
		// reference.
		if (event == PlayerListener.END_OF_MEDIA) {
			stop();
		}
	}
}
