/*
 * Builds an "Error" alert with back and exit commands whose actions go to the application's
 * command listener.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import valmera.Application;

public final class ErrorAlert extends Alert {
   public ErrorAlert(String alertText) {
      super("Error", alertText, null, AlertType.INFO);

      addCommand(Commands.backCommand);
      addCommand(Commands.exitCommand);
      
      setCommandListener(Application.getInstance());
   }
}
