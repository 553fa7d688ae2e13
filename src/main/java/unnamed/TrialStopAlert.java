package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import valmera.Application;

/**
 * This alert shows that the trial limits connection time to 5 minutes.
 */
public final class TrialStopAlert extends Alert {
	/**
	 * Alert with back and help commands, handled by the application's shared listener.
	 */
	public TrialStopAlert() {
		super( "Stop","Trial limits connection time to 5 minutes",null,AlertType.WARNING);
		
		this.addCommand(Commands.backCommand);
		this.addCommand(Commands.helpCommand);
		this.setCommandListener(Application.getInstance());
	}
}
