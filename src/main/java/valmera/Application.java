/*
 * Runs the MIDlet: on start it creates the device identity, shows the camera start screen and
 * picks the about screen by platform. Screen changes go through show, which records in lastScreen
 * where Back should return. commandAction tests each command in a chain of separate checks, so one
 * command can fall into a later branch. Error alerts are shown over the current screen and
 * dismissed back to previousScreen, and the mere presence of a record store holds the choice to
 * skip the sound warning.
 */
package valmera;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.AboutForm;
import unnamed.CameraCanvas;
import unnamed.Commands;
import unnamed.Crc32;
import unnamed.DeviceIdentity;
import unnamed.DeviceListScreen;
import unnamed.ErrorAlert;
import unnamed.HelpForm;
import unnamed.LiteAboutAlert;
import unnamed.Log;
import unnamed.PreviewCanvas;
import unnamed.WarningForm;

/**
 * This is main midlet of the application.
 */
public class Application extends MIDlet implements CommandListener {
	
	static private Display display;
	static private Application instance;
	static private DeviceIdentity dataManager;
	/**
	 * Target of the Back command; null makes Back exit the MIDlet.
	 */
	static private Displayable lastScreen = null;
	static private Displayable currentScreen = null;
	
	private CameraCanvas startScreen;
	static private HelpForm helpScreen;
	static private Screen homeScreen;
	
	static private Displayable previousScreen;
	
	// functions from MIDlet
	public final void startApp() throws MIDletStateChangeException {
		Application.instance = this;
		Application.display = Display.getDisplay(this);
		//initializing the DataManager object
		try {
			Application.dataManager = new DeviceIdentity();
		}catch (Exception e) {
			Log.printMessage("Application->startApp--DataManager init Error");
		}
		startScreen = new CameraCanvas();
		currentScreen = startScreen;
		Application.show(currentScreen);
		
		// platform code 2 gets the full about form
		if(dataManager.platform == 2){
			homeScreen = new AboutForm();
		}else{
			homeScreen = new LiteAboutAlert();
		}
	}
	
	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean unconditional) {
	}
	//--------
	
	public static final Application getInstance() {
		return instance;
	}
	
	public static final DeviceIdentity getDataManager() {
		return dataManager;
	}
	
	public static final Displayable getCurrentScreen() {
		return currentScreen;
	}
	
	public static final void show(Displayable displayable) {
		if( displayable == null ) return;
		
		// Parsed as camera canvas, or preview with an about or help target: leaving the camera
		// canvas for any screen records it, while the preview is recorded only when about or help
		// opens over it, so Back returns there.
		if( currentScreen instanceof CameraCanvas ||
				currentScreen instanceof PreviewCanvas &&
				(	displayable instanceof LiteAboutAlert ||
						displayable instanceof AboutForm  ||
						displayable instanceof HelpForm)) {
			
			lastScreen = currentScreen;
		}
		currentScreen = displayable;
		display.setCurrent(currentScreen);
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command == Commands.connectCommand && currentScreen instanceof CameraCanvas) {
			if (isWarningNeeded()) {
				WarningForm warningForm = new WarningForm();
				Application.show(warningForm);
			}
			else {
				// With no warning needed the command becomes OK, so the next check opens the
				// device list at once.
				command = Commands.okCommand;
			}
		}
		if (command == Commands.okCommand){
			// Runs first so the checkbox on the warning form is read while that form is still the
			// current screen.
			storeNeverShowWarning();
			DeviceListScreen deviceList = new DeviceListScreen();
			Application.show(deviceList);
		}
		if(command == Commands.selectCommand || command == Commands.stopCommand){
			if(currentScreen instanceof DeviceListScreen){
				DeviceListScreen current = (DeviceListScreen)currentScreen;
				current.handleCommand(command);
			}
		}
		if(command == Commands.helpCommand){
			if(helpScreen == null){
				helpScreen = new HelpForm();
			}
			Application.show(helpScreen);
		}
		if(command == Commands.aboutCommand){
			Application.show(homeScreen);
		}
		if(command == Commands.backCommand){
			// Back on an error alert only restores the screen beneath it and leaves lastScreen
			// untouched.
			if (display.getCurrent() instanceof ErrorAlert){
				display.setCurrent(previousScreen);
				return;
			}
			if(currentScreen instanceof PreviewCanvas){
				PreviewCanvas prw = (PreviewCanvas)currentScreen;
				prw.stop();
			}
			currentScreen = lastScreen; //goes to last screen
			// Returning to the preview makes the camera canvas the next Back target; returning
			// anywhere else leaves none, so a further Back exits.
			if(lastScreen instanceof PreviewCanvas){
				lastScreen = startScreen;
			}else{
				lastScreen = null;
			}
			if(currentScreen == null) //if currentScreen null - exit
				notifyDestroyed();
			Application.display.setCurrent(currentScreen);
		}
		if(command == Commands.exitCommand){
			notifyDestroyed();
		}
		// Checked after every command, so an error alert on display at this point is replaced by
		// previousScreen.
		if (display.getCurrent() instanceof ErrorAlert){
			display.setCurrent(previousScreen);
		}
	}
	
	/**
	 * Stores warning setting "Do not show warning again" to record store.
	 */
	private final void storeNeverShowWarning() {
		if (!(currentScreen instanceof WarningForm)) {
			return;
		}
		// The opened or created store itself is the flag; no record is written, and it is closed
		// at once.
		if (((WarningForm)currentScreen).isNeverShowSelected()) {
			RecordStore recordStore = null;
			try {
				recordStore = RecordStore.openRecordStore("never_show_warning", true);
			}
			catch (Exception exception) {
				Log.printMessage(exception.getMessage());
			}
			finally {
				try {
					recordStore.closeRecordStore();
				}
				catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Loads warning setting "Do not show warning again" from record store.
	 * @return Flag of whether warning is needed.
	 */
	private final boolean isWarningNeeded() {
		String[] recordStores = RecordStore.listRecordStores();
		
		if (recordStores != null) {
			for (int index=0; index<recordStores.length; ++index) {
				// The store's existence alone means the user chose never to see the warning.
				if (recordStores[index].equals("never_show_warning")) {
					return false;
				}
			}
		}
		return true;
	}
	
	//add error alert to the screen
	public static final void showError(String errorText){
		previousScreen = currentScreen;
		ErrorAlert errorAlert = new ErrorAlert(errorText);
		display.setCurrent(errorAlert);
		Log.printMessage(errorText);
	}
	
	//returns CRC32 checksum of the jar size of the app
	public final int getJarSize(){
		String jSize = getAppProperty("MIDlet-Jar-Size");
		Log.printMessage("jar size = " + jSize);
		if(jSize == null)
			jSize = "0";
		// A missing property counts as 0; the size becomes four little-endian bytes and their CRC
		// from a zero start is returned, and a non-numeric value makes parseInt throw.
		return Crc32.compute(Crc32.toBytes(Integer.parseInt(jSize)));
	}
	
	public final String getVersion(){
		return getAppProperty("MIDlet-Version");
	}
}
