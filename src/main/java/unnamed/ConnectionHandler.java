package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;

/**
 * Receives what BluetoothLink finds and asks for while it searches and connects.
 */
public interface ConnectionHandler {
	public void addDevice(RemoteDevice device);
	
	public void discoveryFinished();
	
	public void handleCommand(Command command);
}
