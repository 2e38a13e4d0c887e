package com.dalratix.ydis.stubs;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the engine control module (ECM) behind the Bluetooth serial adapter, a device.
 * It answers each request frame [cmd][n][p1..pn] with [cmd][2n][p1 d1 .. pn dn]: every request
 * byte echoed and followed by one data byte. The data bytes are the values its caller gave it
 * (product number, check code, serial, trouble codes and times, raw bytes per op code, logging
 * samples, DBW seed); it keeps the state the app changes (a delete clears the trouble codes) and
 * computes nothing the app computes. It plugs into Robolectric's Bluetooth shadows through
 * {@link ShadowEcmDevice}: register it under an address with {@link #at(String)}.
 */
public class EcmStandIn {

	private static final Map<String, EcmStandIn> DEVICES = new ConcurrentHashMap<String, EcmStandIn>();

	// values given by the caller
	public volatile String productNumber = "ABC-12345-00";
	public volatile int checkCode = 35;
	public volatile String serial = "ABC1234567";
	/** op codes that switch the ECM into a numbered-item mode, answered with 00 */
	public volatile int historyMainOp = 0x20, historyDeleteOp = 0x21, historyTimeOp = 0x22;
	public volatile int loggingStopOp = 0x30;
	/** trouble codes (0 = empty slot) and their raw times, one slot each */
	public final int[] troubleCodes = new int[5];
	public final int[] troubleTimes = new int[5];
	/** raw data byte answered for each op code in plain mode (monitor, gauge, hours, self-diagnosis) */
	public final Map<Integer, Integer> raw = new ConcurrentHashMap<Integer, Integer>();
	/** logging samples per logging item op code, two bytes each */
	public final Map<Integer, int[]> logSamples = new ConcurrentHashMap<Integer, int[]>();
	public volatile int dbwSeed = 0x12;
	/** how many DBW state polls answer "busy" before "done" */
	public volatile int dbwBusyPolls = 1;

	// what the app did
	public volatile int dbwKeyReceived = -1;
	public volatile boolean dbwFinished;

	private int mode;          // 0 plain, else the op code of the item mode
	private boolean expectKey;
	private int busyLeft;
	private final BlockingQueue<byte[]> inbox = new LinkedBlockingQueue<byte[]>();

	/** Registers a stand-in under a Bluetooth address; a device at any other address fails to connect. */
	public static EcmStandIn at(String address) {
		EcmStandIn ecm = new EcmStandIn();
		DEVICES.put(address, ecm);
		return ecm;
	}

	static EcmStandIn find(String address) {
		return DEVICES.get(address);
	}

	public static void clear() {
		DEVICES.clear();
	}

	/** Sets a two-byte raw value: its high byte is the data of op01, its low byte that of op02. */
	public void raw2(int op01, int op02, int value) {
		raw.put(op01, (value >> 8) & 0xFF);
		raw.put(op02, value & 0xFF);
	}

	/** Joins a socket: the app's writes come here, the replies go to the socket's input stream. */
	void attach(ShadowBluetoothSocket socket) {
		final PipedOutputStream toApp = socket.getInputStreamFeeder();
		socket.setOutputStream(new PipedOutputStream() {
			@Override
			public void write(int b) {
				inbox.add(new byte[] {(byte) b});
			}

			@Override
			public void write(byte[] b, int off, int len) {
				inbox.add(Arrays.copyOfRange(b, off, off + len));
			}

			@Override
			public void flush() {
			}
		});
		// replies are written from this one long-lived thread, so the pipe never sees a dead writer
		Thread worker = new Thread("ecm-stand-in") {
			@Override
			public void run() {
				try {
					while (true) {
						byte[] frame = inbox.take();
						int n = frame.length > 1 ? frame[1] & 0xFF : 0;
						byte[] payload = Arrays.copyOfRange(frame, 2, Math.min(frame.length, 2 + n));
						toApp.write(reply(frame[0], payload));
						toApp.flush();
					}
				} catch (InterruptedException | IOException e) {
					// the app closed the link
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	synchronized byte[] reply(byte cmd, byte[] p) {
		byte[] data = new byte[p.length];
		if (cmd == 0x01) {
			data[0] = (byte) 0xFF;             // recognition start
		} else if (cmd == 0x02) {
			data[0] = (byte) 0xAA;             // recognition code accepted
		} else if (p.length == 1) {
			data[0] = (byte) single(p[0] & 0xFF);
		} else if (mode != 0) {
			for (int i = 0; i < p.length; i++) {
				data[i] = (byte) item(p[i] & 0xFF, p.length);
			}
		} else if ((p[0] & 0xFF) == 0xF0) {     // product number characters, hyphens left out
			String chars = productNumber.replace("-", "");
			for (int i = 0; i < p.length; i++) {
				data[i] = (byte) chars.charAt(i);
			}
		} else if ((p[0] & 0xFF) == 0xFE) {     // check code, high then low byte
			data[0] = (byte) (checkCode >> 8);
			data[1] = (byte) checkCode;
		} else if ((p[0] & 0xFF) == 0x74 && (p[2] & 0xFF) == 0xA6) { // engine serial request
			for (int i = 0; i < p.length; i++) {
				int k = p[i] & 0xFF;
				data[i] = (byte) (i >= 4 && k >= 1 && k <= 10 ? serial.charAt(k - 1) : 0);
			}
		} else {
			for (int i = 0; i < p.length; i++) {
				Integer v = raw.get(p[i] & 0xFF);
				data[i] = (byte) (v == null ? 0 : v);
			}
		}
		byte[] out = new byte[2 + 2 * p.length];
		out[0] = cmd;
		out[1] = (byte) (2 * p.length);
		for (int i = 0; i < p.length; i++) {
			out[2 + 2 * i] = p[i];
			out[3 + 2 * i] = data[i];
		}
		return out;
	}

	/** a one-byte request: mode changes, acknowledgements, the DBW sequence, or a plain op code */
	private int single(int op) {
		if (expectKey) {
			expectKey = false;
			dbwKeyReceived = op;
			return 0;
		}
		if (op == 0x00) {
			mode = 0;
			return 0;
		}
		if (op == historyMainOp || op == historyTimeOp || op == historyDeleteOp || logSamples.containsKey(op)) {
			mode = op;
			return 0;
		}
		switch (op) {
		case 0xFD: case 0xDE: case 0x7C:
			return 0;
		case 0x7A:
			return dbwSeed;
		case 0x7B:
			expectKey = true;
			return 0;
		case 0x7D:
			busyLeft = dbwBusyPolls;
			dbwFinished = false;
			return 0;
		case 0x7E:
			if (busyLeft > 0) {
				busyLeft--;
				return 1;
			}
			dbwFinished = true;
			return 0;
		}
		if (op == loggingStopOp) {
			return 0;
		}
		Integer v = raw.get(op);
		return v == null ? 0 : v;
	}

	/** item number k (1-based) of the current numbered-item mode; count is the request's length */
	private int item(int k, int count) {
		if (mode == historyMainOp) {
			return k <= 5 ? troubleCodes[k - 1] : 0;
		}
		if (mode == historyDeleteOp) {
			Arrays.fill(troubleCodes, 0);
			Arrays.fill(troubleTimes, 0);
			return 0;
		}
		if (mode == historyTimeOp) {
			if (count == 5) {
				return troubleTimes[k - 1] & 0xFF;
			}
			int value = troubleTimes[(k - 1) / 2];
			return k % 2 == 1 ? value >> 8 : value & 0xFF;
		}
		int[] samples = logSamples.get(mode);
		int value = samples[Math.min((k - 1) / 2, samples.length - 1)];
		return k % 2 == 1 ? (value >> 8) & 0xFF : value & 0xFF;
	}
}
