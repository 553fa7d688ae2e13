package pc;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * Stand-in for the PC application that the MIDlet streams to (another program, which can't be had
 * here), written from what BluetoothLink sends and expects. On its own emulated BlueCove device it
 * offers a serial-port service, reads the MIDlet's packets (16 byte header, payload, 4 byte
 * checksum), checks their magic and checksum, answers the hello as a PC application in its trial
 * period and saves each frame as an image file in the folder named on its command line.
 */
public final class PcApplication implements Runnable {
	private final File folder;
	private boolean expired = false;
	private StreamConnectionNotifier notifier;
	private StreamConnection connection;
	
	public PcApplication(File folder) {
		this.folder = folder;
	}
	
	public static void main(String[] args) {
		new PcApplication(new File(args.length > 0 ? args[0] : "frames")).run();
	}
	
	/**
	 * Answers the next hellos as a PC application whose trial has expired, or, with false, as one in
	 * its trial again. Only tests call it.
	 */
	public final void answerExpired(boolean expired) {
		this.expired = expired;
	}
	
	public final void run() {
		try {
			folder.mkdirs();
			notifier = (StreamConnectionNotifier)MicroeditionConnector.open("btspp://localhost:1101;name=PC");
			System.out.println("PC " + LocalDevice.getLocalDevice().getFriendlyName() + " waits for the phone");
			while (true) {
				connection = notifier.acceptAndOpen();
				System.out.println("Phone connected");
				serve(connection.openDataInputStream(), connection.openOutputStream());
				connection.close();
				System.out.println("Phone closed the connection");
			}
		} catch (IOException e) {
			System.out.println("PC stopped: " + e);
		}
	}
	
	/**
	 * Closes the service and the connection, as when the PC application is closed.
	 */
	public final void stop() throws IOException {
		notifier.close();
		if (connection != null) {
			connection.close();
		}
	}
	
	private void serve(DataInputStream in, OutputStream out) throws IOException {
		byte[] header = new byte[16];
		byte[] sum = new byte[4];
		while (true) {
			try {
				in.readFully(header);
			} catch (IOException e) {
				return;
			}
			if (intAt(header, 0) != 194) {
				System.out.println("packet with bad magic " + intAt(header, 0));
				return;
			}
			byte[] payload = new byte[intAt(header, 12) - 4];
			in.readFully(payload);
			in.readFully(sum);
			int kind = intAt(header, 8);
			boolean good = crc(crc(0, header), payload) == intAt(sum, 0);
			System.out.println("packet kind " + kind + ", sequence " + intAt(header, 4) + ", " + payload.length
					+ " bytes, checksum " + (good ? "good" : "bad"));
			if (kind == 29) {
				answerHello(payload, out);
			} else if (kind == 72) {
				saveFrame(payload, intAt(header, 4));
			}
		}
	}
	
	/**
	 * Hello payload: device name [32], platform name [24], app name [24], type, count, flags, mode
	 * (int), user id [15], jar size CRC (int), two packed channel settings (ints).
	 */
	private void answerHello(byte[] hello, OutputStream out) throws IOException {
		byte[] userId = new byte[15];
		System.arraycopy(hello, 87, userId, 0, 15);
		System.out.println("hello from " + text(hello, 0, 32) + ", platform " + text(hello, 32, 24) + ", user id "
				+ text(userId, 0, 15));
		// the registered answer would be the checksum itself; this PC is in its trial period
		int expected = crc(0, userId) + 255;
		if (expired) {
			expected = crc(0, userId) + 1;
		}
		int[] answer = { 194, 0, 14, 20, intAt(hello, 106), 0, expected, 0 };
		for (int i = 0; i < answer.length; i++) {
			for (int b = 0; b < 4; b++) {
				out.write(answer[i] >> (8 * b));
			}
		}
		out.flush();
	}
	
	private void saveFrame(byte[] image, int sequence) throws IOException {
		boolean png = image.length > 1 && image[0] == (byte)0x89 && image[1] == 'P';
		File file = new File(folder, "frame-" + sequence + (png ? ".png" : ".jpg"));
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(image);
		stream.close();
		System.out.println("frame saved: " + file + ", " + image.length + " bytes");
	}
	
	private static String text(byte[] bytes, int start, int size) {
		int end = start;
		while (end < start + size && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, start, end - start);
	}
	
	private static int intAt(byte[] bytes, int index) {
		return (bytes[index] & 0xFF) | ((bytes[index + 1] & 0xFF) << 8) | ((bytes[index + 2] & 0xFF) << 16)
				| ((bytes[index + 3] & 0xFF) << 24);
	}
	
	/**
	 * CRC-32, reflected, polynomial 0xEDB88320, from the given start value, no final inversion.
	 */
	static int crc(int crc, byte[] data) {
		for (int i = 0; i < data.length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc >>> 1) ^ ((crc & 1) != 0 ? 0xEDB88320 : 0);
			}
		}
		return crc;
	}
}
