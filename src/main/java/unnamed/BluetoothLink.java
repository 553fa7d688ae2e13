/*
 * Finds nearby Bluetooth devices, looks up a service on the chosen one, opens a stream connection,
 * sends a hello message and, if the answer is accepted, streams camera snapshots to the other side
 * as framed packets. Control starts in startDiscovery, whose DiscoveryListener callbacks pass
 * devices to the ConnectionHandler; connectToDevice then drives the service search,
 * serviceSearchCompleted opens the link, and sendInitialMessage sends the hello and reads the
 * answer. A checksum in that answer chooses between a normal preview, a preview that ends after
 * five minutes, or an alert. Once the preview shows, a background thread sends snapshots through
 * sendFrame and buildPacket while stopped stays false. The connection, its streams and the
 * sequence counter are shared by the callback path and that thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.media.control.VideoControl;

import valmera.Application;

public final class BluetoothLink implements DiscoveryListener {
    /**
     * Set when capture starts; in legacy mode the capture loop ends the session once 300000 ms
     * have passed since this time.
     */
    private long startTime = 0L;
    /**
     * Kept from startDiscovery and reused by searchServices and cancelDiscovery.
     */
    private DiscoveryAgent agent;
    private StreamConnection connection = null;    
    private RemoteDevice remoteDevice = null;
    private PreviewCanvas preview;
    private String connectionUrl = null;
    /**
     * Incremented on each sendFrame call, even when the frame is not written, so the hello takes 0
     * and the first snapshot 1.
     */
    private int sequence = 0;
    /**
     * Id of the latest service search, kept so cancelDiscovery can stop it.
     */
    private int serviceSearchId = 0;
    /**
     * Set once in connectToDevice and not reset when the UUID set flips, so 20000 ms bounds every
     * search retry for one device together.
     */
    private long connectStart;
    private long openStart;
    // while true the capture thread waits or stops sending frames
    public boolean stopped;
    private DataInputStream inputStream;
    private OutputStream outputStream;
    private byte[] snapshot = null;
    private ConnectionHandler listener;
    /**
     * Flipped after each failed search, so searches alternate between primaryUuids and
     * fallbackUuids until one yields a URL or the time runs out.
     */
    private boolean usePrimaryUuid = true;
    private static final UUID[] primaryUuids = new UUID[] { new UUID(1121269L) };
    private static final UUID[] fallbackUuids = new UUID[] { new UUID(4353L) };
    private int mode = 1;
    /**
     * Holds the encoded hello from buildHello until sendInitialMessage sends it.
     */
    private ByteArrayOutputStream pendingMessage = null;    
    /**
     * Set by readAnswer2 when the answer's checksum is the computed one plus 255.
     */
    private boolean legacyMode = false;
    private long readStart;
    private int checksum;
    
    public BluetoothLink(ConnectionHandler listener) {
       this.listener = listener;
    }
   
    /**
     * Starts a general (GIAC) inquiry that reports through this object's callbacks; an exception
     * whose text contains "-44" selects the Bluetooth-off message, any other shows a generic one.
     */
    public final void startDiscovery() {
       try {
          agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
          agent.startInquiry(DiscoveryAgent.GIAC, this);
       } catch (Exception e) {          
          if (e.toString().indexOf("-44") != -1) {
             Application.showError("Bluetooth is off.\nPlease turn on Bluetooth in the phone settings.");
          } else {
             Application.showError("Bluetooth discovery error");
          }
       }
    }
    
    /**
     * The name comes from the cached value (false means the device is not asked again); a name
     * failure is only logged and the device is still handed to the listener.
     */
    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {          
       try {
          Log.printMessage("deviceDiscovered, name = " + remoteDevice.getFriendlyName(false));
       } catch (IOException e) {
          Log.printException(e);
          e.printStackTrace();
       }
       
       listener.addDevice(remoteDevice);
    }

    /**
     * The listener is told discovery ended before rc is checked, so it hears of every outcome; any
     * code other than completed or terminated also shows the Bluetooth-off error.
     */
    public final void inquiryCompleted(int rc) {
       Log.printMessage("inquiryCompleted, rc: " + rc);
       
       listener.discoveryFinished();
       
       if ((rc == DiscoveryListener.INQUIRY_COMPLETED) || (rc == DiscoveryListener.INQUIRY_TERMINATED)) {
          return;
       } else {
          Application.showError("Bluetooth is off.\nPlease turn on Bluetooth in the phone settings.");
       }
    }    
        
    /**
     * Does nothing if discovery never started; otherwise cancels both the inquiry and the last
     * service search by its id.
     */
    public final void cancelDiscovery() {
       if (agent != null) {
      	  agent.cancelInquiry(this);	   
      	  agent.cancelServiceSearch(serviceSearchId);
       }
    }
    
    /**
     * Only the first record's URL is kept, asking for no authentication or encryption and not
     * requiring the master role; an empty array leaves any earlier URL in place.
     */
    public final void servicesDiscovered(int id, ServiceRecord[] records) {
       Log.printMessage("servicesDiscovered, num servises = " + records.length);
       
       if (records.length > 0) {
     	  connectionUrl = records[0].getConnectionURL(0, false);	   
   	   
     	  Log.printMessage("conUrl = " + connectionUrl);
       }
    }

    /**
     * A connection is opened only when the search ended normally and some servicesDiscovered call
     * set connectionUrl; errors, no records or a missing URL all lead to a new search with the
     * other UUID set.
     */
    public final void serviceSearchCompleted(int id, int rc) {            
       if (((rc == DiscoveryListener.SERVICE_SEARCH_COMPLETED) || (rc == DiscoveryListener.SERVICE_SEARCH_TERMINATED)) && (connectionUrl != null)) {
          boolean connected = openConnection(connectionUrl);
          
          // The hello is only sent once openConnection has returned with both streams open.
          if (connected) {
             sendInitialMessage();
          }
       } else {
          // retry the search with the other service UUID
          usePrimaryUuid = !usePrimaryUuid;
          
          searchServices();
       }            
    }
    
    /**
     * Remembers the device and starts the 20-second clock before the first search so retries are
     * measured from here.
     */
    public final void connectToDevice(RemoteDevice rd) {
       try {
          Log.printMessage("BTdscvr.connectTodevice() " + rd.getFriendlyName(false));
       } catch (IOException ex) {
          Log.printException(ex);
       }
       
       remoteDevice = rd;
       connectStart = System.currentTimeMillis();
       
       searchServices();
    }
    
    /**
     * Returns quietly when no device has been chosen; otherwise starts an asynchronous search
     * whose results come back through servicesDiscovered and serviceSearchCompleted.
     */
    private final void searchServices() {
       if (remoteDevice == null) {
          return;
       }

       UUID[] uuids;
       
       if (usePrimaryUuid) {
          uuids = primaryUuids;
       } else {
          uuids = fallbackUuids;
       }
       
       boolean done = false;
       
       // A failed start is retried at once with no pause, so this loop spins until a search starts
       // or 20000 ms after connectStart have passed.
       while (!done) {
          try {
             if ((System.currentTimeMillis() - connectStart) >= 20000L) {
                listener.handleCommand(Commands.stopCommand);
                Application.showError("Connection timeout.\nPlease check if Mobiola Web Camera is running on your PC and Bluetooth device is ready.");
                
                return;
             }
             
             // A null attribute set requests only the default attributes, which is enough for
             // getConnectionURL.
             serviceSearchId = agent.searchServices(null, uuids, remoteDevice, this);
             done = true;
          } catch (Exception e) {
             Log.printMessage("seacrService---" + e.toString());
          }
       }
    }
    
    private final boolean openConnection(String conUrl) {
       openStart = System.currentTimeMillis();
       
       // Keeps opening until a connection and its streams exist; a security refusal stops at once,
       // other errors retry until 20 seconds have passed.
       do {
          if ((System.currentTimeMillis() - openStart) > 20000L) {
             listener.handleCommand(Commands.stopCommand);
             Application.showError("Connection timeout.\nPlease check if Mobiola Web Camera is running on your PC and Bluetooth device is ready.");
             
             return false;
          }

          try {
             connection = (StreamConnection)Connector.open(conUrl);
             outputStream = connection.openOutputStream();
             // Output is opened before input; if either throws, the connection is closed and the
             // whole open is tried again.
             inputStream = connection.openDataInputStream();
          } catch (Exception e) {
             // a connection whose streams did not open is closed and opened again
             closeStreams();
             connection = null;
             
             if (e instanceof SecurityException) {
                listener.handleCommand(Commands.stopCommand);
                Application.showError("Error connecting to PC.\nAccess denied");
                
                return false;
             }
             
             Log.printMessage("BD->conn---" + e.toString());
          }
       } while (connection == null);
       
       return true;
    }
        
    /**
     * Sends the hello as frame kind 29 and then reads the answer synchronously, blocking the
     * callback thread that ended the service search.
     */
    private final void sendInitialMessage() {
       buildHello();
       
       if (pendingMessage != null) {
          sendFrame(pendingMessage, 29);
          readAnswer2();          
       }
    }
    
    /**
     * Fills the fixed-size hello fields, falling back to a placeholder when the local name is
     * missing or unreadable, and stores the encoded bytes in pendingMessage.
     */
    private final void buildHello() {
       HelloMessage hello = new HelloMessage();
       
       hello.type = 4;
       hello.flags = 0;
       hello.mode = mode;
       
       String deviceName = null;
       
       try {
          deviceName = LocalDevice.getLocalDevice().getFriendlyName();
       } catch (Exception e) {
          Application.showError("BD->CPCM0---" + e.toString());
       }
       
       if (deviceName == null) {
          deviceName = "Phone Name";
       }
       
       writeFixedString(deviceName, hello.deviceName);
       writeFixedString("Java", hello.platformName);
       writeFixedString("Mobiola Lite ver. 1.0", hello.appName);
       writeFixedString(Application.getDataManager().imei, hello.userId);
       hello.jarSize = Application.getInstance().getJarSize();
       fillSettings(hello.settings);
       
       // A fresh stream is made on each call, so a repeated hello does not append to an older one.
       pendingMessage = new ByteArrayOutputStream();
       
       try {
          pendingMessage.write(hello.toBytes());
       } catch (IOException e) {
          Application.showError("BD->CPCM0---" + e.toString());
       }
    }
    
    // copies the string as single bytes, zero-terminated if it fits
    private final void writeFixedString(String str, byte[] buffer) {
       int i = 0;
       
       // Each char keeps only its low 8 bits; for example "Java" in a 24-byte buffer fills indexes
       // 0 to 3 and writes a zero at 4, while a 15-character string in a 15-byte buffer gets no
       // terminator.
       for (i=0; i<str.length(); i++) {
          if (i >= buffer.length) {
             break;
          }
          
          buffer[i] = (byte)str.charAt(i);
       }
       
       if (i < buffer.length) {
          buffer[i] = 0;
       }
    }
    
    /**
     * Needs at least two entries, as HelloMessage always makes; entry 0 sets channel 1 with gain,
     * brightness and contrast of 100, entry 1 sets channel 0 with those at 50.
     */
    public final void fillSettings(ChannelSettings[] s) {
       s[0].contrast = 100;
       s[0].flip = 1;
       s[0].brightness = 100;
       s[0].mirror = 1;
       s[0].gain = 100;
       s[0].compression = 1;
       s[0].channel = 1;
       s[0].enabled = 1;
       s[0].format = 0;
       
       s[1].flip = 1;
       s[1].contrast = 50;
       s[1].brightness = 50;
       s[1].mirror = 1;
       s[1].gain = 50;
       s[1].compression = 1;
       s[1].channel = 0;
       s[1].enabled = 1;
       s[1].format = 0;
    }
    
    /**
     * Wraps the payload in a header and checksum and writes it; each call takes the next sequence
     * number whether or not the frame goes out.
     */
    private final void sendFrame(ByteArrayOutputStream data, int frameType) {
       if (!isReady()) {
     	  return;
       }
       
       // The size the finished frame must have: a 1000-byte snapshot gives 1000 + 16 + 4 = 1020.
       int len = data.size() + Answer.HEADER_SIZE + 4;

       if (len == 0) {
       	  return;
       }
       
       ByteArrayOutputStream frame = new ByteArrayOutputStream();

       int written = buildPacket(frame, data.toByteArray(), sequence++, frameType);
       
       if ((outputStream != null) && (connection != null)) {
          // buildPacket returns -1 on failure, which never equals len, so a frame that failed to
          // build is dropped without writing.
          if (written == len) {
             // frames are written in chunks of at most 127 bytes
             if (frame.size() < 127) {
                writeBytes(frame.toByteArray());
             } else {
                byte byteBuff[] = new byte[127];
                byte byteArray[] = frame.toByteArray();
                
                // A 1020-byte frame goes out as eight 127-byte chunks (1016 bytes) and a last
                // 4-byte chunk, whose buffer is shrunk to fit.
                for (int i=0; i<frame.size(); i+=byteBuff.length) {
                   if ((i + byteBuff.length) > frame.size()) {
                      byteBuff = new byte[frame.size()-i];
                   }
                   
                   System.arraycopy(byteArray, i, byteBuff, 0, byteBuff.length);            
                   
                   writeBytes(byteBuff);
                }            
             }
          }
       } else {
          // With no open stream or connection the frame is dropped and the preview is stopped.
          preview.stop();
       }
    }
    
    /**
     * A write error is logged; only when "Error Writing 1" appears past the first character of its
     * text is the link reopened and the same bytes written once more.
     */
    private final void writeBytes(byte[] bytes) {
       try {
          outputStream.write(bytes);
       } catch (IOException e) {
          Log.printMessage(e.toString());
          
          if (e.toString().indexOf("Error Writing 1") > 0) {
             reconnect();
             
             try {
                outputStream.write(bytes);
             } catch (Exception ie) {
                Log.printMessage(ie.toString());
             }
          }
       } finally {
          // A failed flush sets stopped so the capture loop ends and, once the preview exists,
          // stops it and backs out of the screens; during the hello only the error shows.
          try {
             outputStream.flush();
          } catch (Exception e) {
             stopped = true;
   	         
   	         if (preview != null) {
   	            preview.stop();
   	      
                if (!(Application.getCurrentScreen() instanceof PreviewCanvas)) {
                   Application.getInstance().commandAction(Commands.backCommand, null);
                }
             
     	         Application.getInstance().commandAction(Commands.backCommand, null);
     	      }
     	      Application.showError("Data transfer error.\nPlease try again");
          }
       }
    }
    
    /**
     * Reopens the saved connectionUrl, replacing the connection and both streams; a failure is
     * only logged, and later writes use whatever streams are then held.
     */
    private final void reconnect() {
       try {
          closeStreams();
          
          connection = (StreamConnection)Connector.open(connectionUrl);
          outputStream = connection.openOutputStream();
          inputStream = connection.openDataInputStream();
       } catch (Exception e) {
          Log.printMessage("reconnect " + e.toString());
       }
    }

    /**
     * Waits for the answer to the hello, checks its header and checksum, and either shows the
     * preview or closes the link; the input stream is closed in every case, so nothing more is
     * read after this.
     */
    private final void readAnswer2() {
       legacyMode = false;
       
       Answer answer = new Answer();
       
       int len = 0;
       
       readStart = System.currentTimeMillis();
       
       // Polls available() every 300 ms until at least Answer.SIZE (32) bytes are waiting or 20000
       // ms have passed.
       while (len < Answer.SIZE) {
          try {
        	 Thread.sleep(300);
        	  
  	         len = inputStream.available();
          } catch (Exception e) {
             Log.printMessage("readAnswer---" + e.toString());
          }
          
          if ((System.currentTimeMillis() - readStart) > 20000L) {
             break;
          }
       }
       
       // After a timeout with some but fewer than 32 bytes, read can block waiting for the rest or
       // fail; when nothing arrived the answer keeps its zero defaults.
       if (len > 0) {
          try {
             answer.read(inputStream);
          } catch (IOException e) {
             // an answer cut short counts as no answer
             Log.printMessage("readAnswer---" + e.toString());
             answer = new Answer();
          }
       }
       
       try {
    	  inputStream.close();
       } catch (Exception e) {
          Application.showError("can't close devIn " + e.toString());
       }
       
       // A default answer has zero magic and kind, so no answer, a failed read or a wrong header
       // all reach the timeout branch.
       if ((answer.header.magic == 194) && (answer.header.kind == 14)) {
          // Fifteen bytes, the same size as the userId sent in the hello, so the checksum covers
          // the same bytes.
          byte[] crypted = new byte[15];

          writeFixedString(Application.getDataManager().imei, crypted);          
    	  
    	  int checksum = Crc32.compute(crypted);
   	   
          Log.printMessage("readAnswer(): " + checksum + " " + answer.expectedChecksum);
   	   	   	   
   	      if (checksum == answer.expectedChecksum) {
   	   	     showPreview();
   	      } else if ((checksum + 255) == answer.expectedChecksum) {
   	   	     // this session is stopped after a fixed time
   	   	     legacyMode = true;
   	      	   
   	   	     showPreview();
   	      } else {
   	   	     Application.show(new ExpiredAlert());
   	      
   	   	     closeStreams();
   	      }   	   	 
       } else {
          closeStreams();
          
          listener.handleCommand(Commands.stopCommand);
          Application.showError("Connection timeout.\nPlease check if Mobiola Web Camera is running on your PC and Bluetooth device is ready.");
       }
    }
    
    /**
     * The preview is created before capture starts because the capture thread locks on it and
     * reads its videoControl.
     */
    private final void showPreview() {
       preview = new PreviewCanvas(this);         
       
       Application.show(preview);
       
       preview.repaint();
       
       startCapture();
    }
    
    private final void startCapture() {
       startTime = System.currentTimeMillis();
       stopped = true;
       
       Thread t = new Thread() {
          private ByteArrayOutputStream stream;
          private VideoControl vc;
            
          public final void run() {
             // Chooses the first token whose text contains jpeg: with "encoding=png encoding=jpeg"
             // the first token is dropped and the loop ends on the second; if no token matches,
             // the last token is used.
             String encoding = System.getProperty("video.snapshot.encodings");             
             
             Log.printMessage("supported: " + encoding);
             
             // picks a jpeg encoding from the space separated list
             while (encoding.indexOf(" ") != -1) {
                String enc = encoding.substring(0, encoding.indexOf(" "));
                
                if (enc.toLowerCase().indexOf("jpeg") != -1) {
                   encoding = enc;
                } else {   
                   encoding = encoding.substring(encoding.indexOf(" ")+1);
                }
             }
             
             // Waits while stopped is true; the preview is expected to clear it, and setting it
             // again ends the capture loop.
             while (stopped) {
                try {
                   Thread.sleep(200L);
                } catch (Exception e) {                   
                }
             }
             
             while (!stopped) {        
                try {               
                   // Until the preview has published a VideoControl, each pass only reads it and
                   // continues, so stopped is checked again before any snapshot.
                   synchronized (preview) {
                      if (vc == null) {
                         vc = preview.videoControl;
                         continue;
                      }
                   }

                   // Locking the VideoControl keeps this snapshot from overlapping any other code
                   // that locks the same object.
                   synchronized (vc) {                    
                      snapshot = vc.getSnapshot(encoding);
                   }                     

                   if (snapshot != null) {
                      stream = new ByteArrayOutputStream();

                      stream.write(snapshot);
      	   	   	         
                      // Snapshots go out as frame kind 72, each with its own sequence number.
                      sendFrame(stream, 72);
      	   	   	         
                      if (legacyMode && ((System.currentTimeMillis()-startTime) > 300000L)) {
                         preview.stop();
      	   	      
                         if (!(Application.getCurrentScreen() instanceof PreviewCanvas)) {
                            Application.getInstance().commandAction(Commands.backCommand, null);
                         }
      	   	                  
                         Application.show(new TrialStopAlert());
                      }                            
                   }
                } catch (Exception e) {
            	   // Only a security refusal ends capture here; any other exception is dropped and
            	   // the loop tries the next snapshot.
            	   if (e instanceof SecurityException) {
            	      stopped = true;
   	   	               
   	   	                if (!(Application.getCurrentScreen() instanceof PreviewCanvas)) {
   	   	                   Application.getInstance().commandAction(Commands.backCommand, null);
   	   	                }
   	   	                
            		    Application.getInstance().commandAction(Commands.backCommand, null);
                     Application.showError("Not able to receive a picture from camera.\nAccess denied");   
            	   }                                    
                }                                           
             }
             
             // Runs once the loop ends, so setting stopped also closes the link.
             closeStreams();
          }
       }; 
       
       t.start();
    }
    
    /**
     * Closes the output stream and connection but not the input stream, which readAnswer2 closes
     * itself; the references stay set afterwards.
     */
    private final void closeStreams() {
       if (outputStream != null) {
          try {
             outputStream.close();
          } catch (Exception e) {
             Log.printMessage("can't close devOut " + e.toString());
          }                    
       }
       
       if (connection != null) {
  	      try {
  	    	 connection.close();
  	      } catch (Exception e) {
             Log.printMessage("can't close con " + e.toString());
  	      }    
       }
    }
    
    private final boolean isReady() {
       return true;
    }
    
    // header, payload and a trailing checksum over both
    private final int buildPacket(ByteArrayOutputStream frame, byte[] payload, int sequence, int kind) {
       try {
          int size = Answer.HEADER_SIZE + payload.length + 4;          
          
          PacketHeader head = new PacketHeader();
          
          head.magic = 194;
          head.sequence = sequence;
          head.kind = kind;
          head.length = size - Answer.HEADER_SIZE;
          
          frame.write(head.toBytes());
          frame.write(payload);
          
          // The checksum is computed over the header and payload already in frame, before the
          // checksum bytes are appended.
          checksum = Crc32.update(0, frame.toByteArray(), frame.size());
          
          frame.write(Crc32.toBytes(checksum));
          
          return frame.size();             
       } catch (Exception e) {
          Log.printMessage("BD->getReaP---" + e.toString());
          
          return -1;
       }      
    }
    
    /**
     * Four ints written in the order magic, sequence, kind, length through Crc32 helpers, and read
     * back in the same order.
     */
    private static final class PacketHeader {
       public int magic, sequence, kind, length;
       
       public final byte[] toBytes() {
          ByteArrayOutputStream s = new ByteArrayOutputStream();
          
          try {
             s.write(Crc32.toBytes(magic));
             s.write(Crc32.toBytes(sequence));             
             s.write(Crc32.toBytes(kind));             
             s.write(Crc32.toBytes(length));
          } catch (IOException e) {
             Application.showError(e.toString());
          }
          
          return s.toByteArray();
       }
       
       public final void read(DataInputStream s) throws IOException {
          magic = Crc32.readInt(s);
          sequence = Crc32.readInt(s);
          kind = Crc32.readInt(s);
          length = Crc32.readInt(s);
       }
    }
    
    private static final class ChannelSettings {
       public byte enabled, channel, compression, gain, mirror, brightness, flip, contrast, format;
       
       // packs all settings into one int as bit fields
       public final int pack() {
          int data = 0;
          
          data += (enabled & 0x01);
          data += ((channel & 0x03) << 1);
          data += ((compression & 0x01) << 3);
          data += ((gain & 0xff) << 4);
          data += ((mirror & 0x01) << 12);
          data += ((brightness & 0xff) << 13);
          data += ((flip & 0x01) << 21);
          data += ((contrast & 0xff) << 22);
          data += ((format & 0x03) << 30);
          
          return data;
       }
       
       /**
        * Reverses pack; 8-bit fields above 127 come back as negative bytes, but pack masks them
        * with 0xff, so repacking gives the same bits.
        */
       public final void read(DataInputStream s) throws IOException {
          int data = Crc32.readInt(s);
          
          enabled = (byte)((data & 0x01));
          channel = (byte)((data >> 1) & 0x03);
          compression = (byte)((data >> 3) & 0x01);
          gain = (byte)((data >> 4) & 0xff);
          mirror = (byte)((data >> 12) & 0x01);
          brightness = (byte)((data >> 13) & 0xff);
          flip = (byte)((data >> 21) & 0x01);
          contrast = (byte)((data >> 22) & 0xff);
          format = (byte)((data >> 30) & 0x03);
       }
    }
    
    /**
     * The hello layout: three fixed name buffers of 32, 24 and 24 bytes, single bytes for type,
     * count and flags, mode, a 15-byte userId, jarSize and two packed channel settings.
     */
    private static final class HelloMessage {
       public byte[] deviceName, platformName, appName;
       public byte type, count, flags;
       public int mode;
       public byte[] userId;
       public int jarSize;
       public ChannelSettings[] settings;
       
       HelloMessage() {
          deviceName = new byte[32];
          platformName = new byte[24];
          appName = new byte[24];
          count = 2;
          userId = new byte[15];
          settings = new ChannelSettings[2];
          
          for (int i=0; i<settings.length; i++) {
             settings[i] = new ChannelSettings();
          }
       }
       
       /**
        * write(int) on the byte fields emits one byte each; the ints go through Crc32.toBytes in
        * the order shown.
        */
       public final byte[] toBytes() {
          ByteArrayOutputStream s = new ByteArrayOutputStream();
          
          try {
             s.write(deviceName);
             s.write(platformName);
             s.write(appName);             
             s.write(type);             
             s.write(count);                          
             s.write(flags);                          
             s.write(Crc32.toBytes(mode));                          
             s.write(userId);                          
             s.write(Crc32.toBytes(jarSize));
             
             for (int i=0; i<settings.length; i++) {
                s.write(Crc32.toBytes(settings[i].pack()));
             }
          } catch (Exception e) {
             Application.showError("PP->---getB" + e.toString());
          }
          
          return s.toByteArray();
       }        
    }
    
    /**
     * SIZE is the byte count readAnswer2 waits for; HEADER_SIZE is the header length sendFrame and
     * buildPacket count on.
     */
    private static final class Answer {
       public static final int SIZE = 32;
       public static final int HEADER_SIZE = 16;
       
       public PacketHeader header;
       public ChannelSettings settings;
       public int expectedChecksum;
       
       Answer() {
          header = new PacketHeader();
          settings = new ChannelSettings();
       }
       
       /**
        * After header and settings three more ints are read, and only the middle one is kept as
        * expectedChecksum.
        */
       public final void read(DataInputStream s) throws IOException {
          header.read(s);
          settings.read(s);
          Crc32.readInt(s);
          expectedChecksum = Crc32.readInt(s);
          Crc32.readInt(s);
       }
    }    
}
