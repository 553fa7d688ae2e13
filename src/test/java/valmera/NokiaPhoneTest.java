package valmera;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

import pc.PcApplication;

public class NokiaPhoneTest {
	static PcApplication pc;
	
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start("nokia");
		pc = new PcApplication(new File("target/frames"));
		EmulatorTestsHelper.runNewEmulatorStack(pc);
	}
	
	@Test
	public void explore() throws Exception {
		Phone.waitForScreen("CameraCanvas", 10);
		Phone.press("connect");
		Phone.waitForScreen("WarningForm", 5);
		Phone.press("ok");
		List list = (List)Phone.waitForScreen("DeviceListScreen", 5);
		list.setSelectedIndex(0, true);
		Phone.press("select");
		System.out.println("TITLE " + list.getTitle());
		Thread.sleep(15000);
		System.out.println("TITLE " + list.getTitle() + " size " + list.size());
		list.setSelectedIndex(1, true);
		Phone.press("select");
		Thread.sleep(15000);
		System.out.println("SCREEN " + Phone.screen());
	}
}
