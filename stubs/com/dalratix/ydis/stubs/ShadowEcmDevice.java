package com.dalratix.ydis.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth link to the adapter: Robolectric's device shadow, except that each
 * RFCOMM socket is new and leads to the {@link EcmStandIn} registered under the device's address.
 * A device with no stand-in fails to connect. Use with @Config(shadows = ShadowEcmDevice.class).
 */
@Implements(BluetoothDevice.class)
public class ShadowEcmDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		EcmStandIn ecm = EcmStandIn.find(device.getAddress());
		if (ecm == null) {
			socket.close(); // a closed socket's connect() fails

		} else {
			ecm.attach(shadow);
		}
		return socket;
	}
}
