/*
 * Builds an info alert with fixed about text, then appends the MIDlet version and the data
 * manager's imei value to it; Back and Help are routed to the application.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import valmera.Application;

/**
 * This activity shows "About" info applicable for Mobiola Webcam Light.
 */
public final class LiteAboutAlert extends Alert {
	public LiteAboutAlert() {
		super("About","Mobiola Webcam Lite\n(C) 2007 Samplesoft",null,AlertType.INFO);
		setString(getString()+"\nVersion: "+Application.getInstance().getVersion());
		setString(getString()+"\n\nYour IMEI: "+Application.getDataManager().imei);

		addCommand(Commands.backCommand);
		addCommand(Commands.helpCommand);
		setCommandListener(Application.getInstance());
	}
}
