package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import valmera.Application;

/**
 * This alert shows that the trial period is expired.
 */
public final class ExpiredAlert extends Alert {
	/**
	 * Alert with back and help commands, handled by the application's shared listener.
	 */
	public ExpiredAlert() {
		super( "Error","Trial period is expired",null,AlertType.WARNING);
		
		this.addCommand(Commands.backCommand);
		this.addCommand(Commands.helpCommand);
		this.setCommandListener(Application.getInstance());
	}
}
