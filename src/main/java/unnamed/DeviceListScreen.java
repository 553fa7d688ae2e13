/*
 * Presents a selectable list of Bluetooth devices, with a fixed first entry that starts a new
 * discovery and later entries that start a connection. Discovery and connection go through the
 * BluetoothLink, which reports back through addDevice and discoveryFinished, while the
 * application's command listener forwards Select and Stop here through handleCommand. The backing
 * vector and the visible list are kept in the same order, so a list index names the vector element
 * at the same index.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import valmera.Application;

public final class DeviceListScreen extends List implements ConnectionHandler {
	/**
	 * Element 0 is the placeholder string; every later element is a RemoteDevice.
	 */
	private Vector devices;
	private BluetoothLink link;
	
	public DeviceListScreen(){
		super("Last devices used:", List.IMPLICIT);
		devices = new Vector();
		devices.addElement("More devices");
		
		append(devices.firstElement().toString(), null);
		link = new BluetoothLink(this);
		useSelectMode();
		setCommandListener(Application.getInstance());
	}
	
	/**
	 * While discovery runs, Select is removed and Stop is shown; Stop cancels discovery and
	 * restores the idle commands.
	 */
	public final void handleCommand(Command command){
		if(command == Commands.selectCommand){
			useCancelMode();
			if (isSelected(0)){
				link.cancelDiscovery();
				setTitle("Searching devices...");
				link.startDiscovery();
				// Truncating to 1 keeps the "More devices" entry so indices stay aligned with the
				// rebuilt list; the lock keeps addDevice out until both are rebuilt.
				synchronized(devices) {
					devices.setSize(1);
					deleteAll();
					append(devices.firstElement().toString(), null);
				}
			}else{
				link.cancelDiscovery();
				setTitle("Connecting...");
				link.connectToDevice((RemoteDevice)devices.elementAt(getSelectedIndex()));
			}
		}
		if(command == Commands.stopCommand){
			link.cancelDiscovery();
			discoveryFinished();
		}
	}
	
	/**
	 * Add new Device to List devices and append his friendly name to view list
	 */
	public final void addDevice(RemoteDevice device) {
		// getFriendlyName can throw before anything is appended, in which case neither the list
		// nor the vector changes, so their indices stay matched.
		synchronized(devices) {
			try {
				append(device.getFriendlyName(false), null);
				devices.addElement(device);
			} catch (Exception e) {
				Log.printMessage("Blouetooth->addDevice--" + e.toString());
			}
		}
	}
	
	public final void discoveryFinished(){
		useSelectMode();
		setTitle("Last devices used:");
	}
	
	private final void useSelectMode(){
		setSelectCommand(Commands.selectCommand);
		removeCommand(Commands.stopCommand);
		addCommand(Commands.backCommand);
	}
	private final void useCancelMode(){
		setSelectCommand(null);
		removeCommand(Commands.backCommand);
		addCommand(Commands.stopCommand);
	}
}
