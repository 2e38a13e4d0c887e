/*
 * Manages one serial-port-profile link. connect() starts a ConnectThread that opens an RFCOMM
 * socket; on success, connected() passes the socket to a ConnectedThread, which reads the stream
 * and splits it into frames. State changes, the device name and each complete frame reach the
 * caller as Handler messages. Synchronized methods guard mState and both thread fields, and every
 * callback from a thread first checks that it comes from the current thread, so a replaced or
 * cancelled thread cannot change the state.
 */
package com.dalratix.ydis.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetoothアダプタ(SPP)との接続を管理するクラスです。
 * 接続と受信はそれぞれのスレッドで行い、受信データは応答フレーム [cmd][len][len バイト] 単位で
 * Handler に渡します。
 */
public class BluetoothService {
	private static final String TAG = "BluetoothService";

	/** シリアルポートプロファイルのUUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Handler へのメッセージ
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_CONNECTION_LOST = 5;
	public static final String DEVICE_NAME = "device_name";

	// 接続状態
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_CONNECT_FAILED = 4;

	/** 受信が途切れたとみなし、途中のフレームを捨てるまでの時間(ms) */
	private static final long FRAME_GAP_MS = 500;

	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg1 carries the new state; the message is handled later, on the Handler's thread.
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** 接続待ち状態にする(接続中の試行は中止する) */
	public synchronized void start() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		// While a link is open, the state stays STATE_CONNECTED.
		if (mConnectedThread == null) {
			setState(STATE_LISTEN);
		}
	}

	/** 指定のデバイスへ接続する */
	public synchronized void connect(BluetoothDevice device) {
		if (mConnectThread != null) {
			// The old attempt's socket is closed, and its later callback is ignored because
			// mConnectThread no longer points to it.
			mConnectThread.cancel();
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
		// A result from an attempt that has since been replaced only closes its socket and changes
		// no state.
		if (from != mConnectThread) {
			closeQuietly(socket);
			return;
		}
		mConnectThread = null;
		try {
			mConnectedThread = new ConnectedThread(socket);
		} catch (IOException e) {
			Log.e(TAG, "streams not opened", e);
			closeQuietly(socket);
			// A failure to open the streams is reported as a failed connection, not as a lost one.
			setState(STATE_CONNECT_FAILED);
			return;
		}
		mConnectedThread.start();

		// The device name message is sent before STATE_CONNECTED, so the Handler receives it
		// first.
		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	/** すべての接続を閉じる */
	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState(STATE_NONE);
	}

	/** 送信する。UIスレッドとタイマースレッドのどちらからも呼べる。未接続なら捨てる。 */
	public void write(byte[] out) {
		ConnectedThread r;
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// block the synchronized methods. ConnectedThread.write is itself synchronized, so writes
		// from two threads do not interleave.
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		if (r != null) r.write(out);
	}

	private synchronized void connectionFailed(ConnectThread from) {
		if (from != mConnectThread) return;
		mConnectThread = null;
		setState(STATE_CONNECT_FAILED);
	}

	private synchronized void connectionLost(ConnectedThread from) {
		if (from != mConnectedThread) return;
		mConnectedThread = null;
		// The state is set without a STATE_CHANGE message; the Handler learns of the loss from
		// MESSAGE_CONNECTION_LOST instead.
		mState = STATE_NONE;
		mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close() of socket failed", e);
		}
	}

	/** 接続を試みるスレッド */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		@Override
		public void run() {
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				if (mSocket != null) closeQuietly(mSocket);
				connectionFailed(this);
				return;
			}
			connected(this, mSocket, mDevice);
		}

		void cancel() {
			// Closing the socket makes a blocked connect() throw; run then calls connectionFailed,
			// which does nothing once this thread has been replaced or cleared.
			if (mSocket != null) closeQuietly(mSocket);
		}
	}

	/** 接続中の送受信を行うスレッド */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mInStream;
		private final OutputStream mOutStream;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mSocket = socket;
			mInStream = socket.getInputStream();
			mOutStream = socket.getOutputStream();
		}

		@Override
		public void run() {
			// The length is one byte, so the longest frame is the 2 header bytes plus 255 data
			// bytes.
			byte[] frame = new byte[2 + 255];
			int filled = 0;
			long last = 0;
			byte[] chunk = new byte[1024];
			while (true) {
				int n;
				try {
					n = mInStream.read(chunk);
				} catch (IOException e) {
					connectionLost(this);
					return;
				}
				if (n < 0) {
					connectionLost(this);
					return;
				}
				long now = System.currentTimeMillis();
				// If more than 500 ms pass between reads while a frame is incomplete, the partial
				// bytes are dropped and the next byte starts a new frame.
				if (filled > 0 && now - last > FRAME_GAP_MS) {
					filled = 0; // 途切れたフレームは捨てる
				}
				last = now;
				for (int i = 0; i < n; i++) {
					frame[filled++] = chunk[i];
					// A frame is complete once filled equals 2 plus the length byte. For example,
					// 03 02 AA BB completes at 4 bytes, and a length of 0 completes at 2. A copy
					// is sent because the frame buffer is reused.
					if (filled >= 2 && filled == 2 + (frame[1] & 0xFF)) {
						mHandler.obtainMessage(MESSAGE_READ, filled, -1, Arrays.copyOf(frame, filled)).sendToTarget();
						filled = 0;
					}
				}
			}
		}

		synchronized void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
				mOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			// Closing the socket makes the blocked read throw, so run ends through connectionLost,
			// which is ignored when this thread is no longer current.
			closeQuietly(mSocket);
		}
	}
}
