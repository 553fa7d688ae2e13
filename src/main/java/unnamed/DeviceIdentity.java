/*
 * Works out, in its constructor, the handset platform, the screen size, a full-screen logo image
 * and a 15-character imei string. The platform code chooses which system property supplies the
 * digits for imei. The logo is read back as raw pixels from a record store; if that fails it is
 * scaled from a bundled image with scaleImage and stored again for the next start.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import valmera.Application;

public final class DeviceIdentity {
    public String imei = "";
    public Image logo;
    // 0 = unknown, 1 = Sony Ericsson, 2 = Nokia, 3 = Motorola
    public int platform = 0;
    private int screenWidth;
    private int screenHeight;
    
    public DeviceIdentity() throws IOException {
       detectPlatform();
       
       // notifyDestroyed is requested, but the constructor goes on and builds the rest of the
       // object.
       if (platform == 0) {
          Log.printMessage("Platform did not identify. exit.");
          
          Application.getInstance().notifyDestroyed();
       }
       
       // A throwaway Canvas is made only to read the full-screen size that the logo is built for.
       Displayable screen = new Canvas() {
          public final void paint(Graphics g) {
          }
       };
       
       screenWidth = screen.getWidth();
       screenHeight = screen.getHeight();
       
       logo = null;
       
       loadLogoFromStore();
       
       if (logo == null) {
          saveLogoToStore();
       }

       String id = null;
       
       // Only platforms 1 and 2 read a property; platform 3 leaves id null and ends with the
       // fallback string.
       if (platform == 1) {
          id = System.getProperty("com.sonyericsson.imei");
       }
       
       if (platform == 2) {
          id = System.getProperty("com.nokia.mid.imei");
       }
       
       if (id != null) {
          Log.printMessage(id);
          
          // Keeps digits only, so "12-34" becomes "1234".
          for (int i=0; i<id.length(); i++) {
             char c = id.charAt(i);
             
             if (Character.isDigit(c)) {
                imei += c;
             }
          }
       }

       // Fewer than 15 digits, none included, give the fixed fallback; more are cut to the first
       // 15, so imei always has exactly 15 characters.
       if (imei.length() < 15) {
          imei = "000000000000000";
       }
       
       if (imei.length() > 15) {
          imei = imei.substring(0, 15);
       }
       
       Log.printMessage("result: " + imei);
    }
    
    private final void loadLogoFromStore() {
       String[] rsList;
       
       if ((rsList = RecordStore.listRecordStores()) != null) {
          for (int i=0; i<rsList.length; i++) {
             if (rsList[i].equals("logo_image_store")) {
                try {
                   Log.printMessage("Get Logo Image from record store");
                   
                   RecordStore store = RecordStore.openRecordStore("logo_image_store", false);
                   
                   byte logoBytes[] = store.getRecord(1);
                   
                   // The stored pixels must cover the current screen size; if not, an exception
                   // leaves logo null and the constructor saves a fresh one.
                   logo = Image.createRGBImage(Crc32.bytesToInts(logoBytes, 0, logoBytes.length), screenWidth, screenHeight, false);
                   
                   store.closeRecordStore();
                   
                   break;
                } catch (Exception e) {
                   Log.printMessage("DataManager->record store opening error---"+e.toString());
                }                
             }
          }
       }
    }
    
    private final void saveLogoToStore() {
       try {                         
          logo = scaleImage(Image.createImage(getClass().getResourceAsStream("/logo.jpg")), screenWidth, screenHeight);                    
          
          Log.printMessage("Save Logo Image into record store");
          RecordStore store = RecordStore.openRecordStore("logo_image_store", true, RecordStore.AUTHMODE_PRIVATE, true);
          
          int[] logoPixelsArray = new int[screenWidth*screenHeight];
          
          logo.getRGB(logoPixelsArray, 0, screenWidth, 0, 0, screenWidth, screenHeight);
          
          byte[] bytes = Crc32.intsToBytes(logoPixelsArray, 0, logoPixelsArray.length);                    
          // A stale record 1, such as one for another screen size, is replaced, as load reads
          // only record 1.
          if (store.getNumRecords() > 0) {
             store.setRecord(1, bytes, 0, bytes.length);
          } else {
             store.addRecord(bytes, 0, bytes.length);
          }
          
          store.closeRecordStore();
       } catch (Exception e) {
          Log.printMessage("DataManager->record store creation error---"+e.toString());
       }
    }
    
    private final void detectPlatform() {
       String platform = System.getProperty("microedition.platform");
       
       Log.printMessage("platform: " + platform);
       
       if (platform != null) {
          platform = platform.toLowerCase();
          
          if (platform.indexOf("sonyericsson") != -1) {
             this.platform = 1;
             return;
          }
          
          if (platform.indexOf("nokia") != -1) {
             this.platform = 2;
             return;
          }
          
          if (platform.indexOf("motorola") != -1) {
             this.platform = 3;
             return;
          }
       }          
    }
    
    /**
     * Scales a region of the source with the target's aspect ratio, taken from the top-left
     * corner; a 100x100 source to 176x208 uses fctX = 100*176/208 = 84 and fctY = 100.
     */
    public static final Image scaleImage(Image img, int scaledWidth, int scaledHeight) {
       int orgHeight = img.getHeight();
       int orgWidth = img.getWidth();
       
       int fctX, fctY;
       
       if (scaledWidth > scaledHeight) {
          fctX = orgWidth;
          fctY = orgWidth * scaledHeight / scaledWidth;
       } else {
          fctX = orgHeight * scaledWidth / scaledHeight;
          fctY = orgHeight;
       }
       
       Image scaled = Image.createImage(scaledWidth, scaledHeight);
       Graphics g = scaled.getGraphics();
       
       // copies one source pixel per target pixel through a 1x1 clip
       for (int y=0; y<scaledHeight; y++) {
          for (int x=0; x<scaledWidth; x++) {
             g.setClip(x, y, 1, 1);
             // Offsetting the draw puts source column x*fctX/scaledWidth under the clip; for x =
             // 88 that is column 42, drawn at 88 - 42 = 46.
             g.drawImage(img, x - (x * fctX) / scaledWidth, y - (y * fctY) / scaledHeight, Graphics.TOP | Graphics.LEFT);
          }
       }

       // Returns an immutable copy of the mutable drawing buffer.
       return Image.createImage(scaled);       
    }
}
