/*
 * Forces a device to pair again by reaching the system Bluetooth service through reflection. It
 * removes and recreates the bond for the device address, waits, then sends a fixed PIN. Any
 * failure is caught and only logged, so callers never learn whether re-bonding happened.
 */
package com.dalratix.ydis.communication;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.util.Log;

import com.dalratix.ydis.common.Sleep;

import java.lang.reflect.Method;

/**
 * Bluetoothデバイスと再ボンド(再接続)を行うクラスです。
 */
public class BluetoothReBond {

	/**
	 * Bluetoothデバイスのボンドを解除し、再びボンド(接続)を行います。
	 * @param device BluetoothDevice
	 */
	public static void ReBond(BluetoothDevice device) {
		try {
			Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
			Method method_getService = ServiceManager.getDeclaredMethod("getService", String.class);
			IBinder binder = (IBinder) method_getService.invoke(null, "bluetooth");

			Class<?> IBluetooth = Class.forName("android.bluetooth.IBluetooth");
			// Relies on the Stub being the first nested class that reflection returns for
			// IBluetooth.
			Class<?> Stub = IBluetooth.getDeclaredClasses()[0];
			Method method_asInterface = Stub.getDeclaredMethod("asInterface", IBinder.class);
			method_asInterface.setAccessible(true);

			Object myInterface = method_asInterface.invoke(null, binder);
			IBluetooth.getMethod("removeBond", String.class).invoke(myInterface, device.getAddress());
			IBluetooth.getMethod("createBond", String.class).invoke(myInterface, device.getAddress());
		    // Waits two seconds after createBond before setPin is called.
		    new Sleep().sleep(2000L);

		    byte[] bArray = {'0','0','0','0'};
			IBluetooth.getMethod("setPin", String.class, byte[].class).invoke(myInterface, device.getAddress(), bArray);
		} catch (Exception ex) {
			// String.valueOf turns a null exception message into the text "null".
			Log.e("BluetoothReBond", String.valueOf(ex.getMessage()));
		}
	}

}
