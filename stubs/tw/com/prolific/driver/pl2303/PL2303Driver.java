/*
 * Stand-in for Prolific's PL2303 USB-serial driver with a weighing scale on the cable, which no
 * registry here serves. Written from Weight's calls only. It is made with the readings the scale
 * will give, in order (the last one repeats), or with none when no scale answers. Each "p"
 * written queues the next reading, and read returns what is queued.
 */
package tw.com.prolific.driver.pl2303;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PL2303Driver {

	public enum BaudRate { B9600 }
	public enum DataBits { D8 }
	public enum Parity { NONE }
	public enum StopBits { S1 }
	public enum FlowControl { XONXOFF }

	private final String[] readings;
	private int next = 0;
	private boolean enumerated = false;
	private boolean connected = false;
	private final ByteArrayOutputStream queued = new ByteArrayOutputStream();

	public PL2303Driver(String... readings) {
		this.readings = readings;
	}

	/** Finds the cable; with no scale nothing answers. */
	public boolean enumerate() {
		enumerated = readings.length > 0;
		return enumerated;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Opens the port; the cable must have been enumerated first. */
	public boolean InitByPortSetting(BaudRate baud, DataBits data, StopBits stop, Parity parity,
			FlowControl flow) {
		connected = enumerated;
		return connected;
	}

	public void PL2303Device_SetCommTimeouts(int timeout) {
	}

	public int write(byte[] buf, int len) {
		if (!connected)
			return -1;
		for (int i = 0; i < len; i++) {
			if (buf[i] == 'p') {
				queued.writeBytes(readings[Math.min(next, readings.length - 1)].getBytes(StandardCharsets.ISO_8859_1));
				next++;
			}
		}
		return len;
	}

	public int read(byte[] buf) {
		byte[] answer = queued.toByteArray();
		int len = Math.min(answer.length, buf.length);
		System.arraycopy(answer, 0, buf, 0, len);
		queued.reset();
		return len;
	}
}
