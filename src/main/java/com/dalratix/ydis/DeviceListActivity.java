/*
 * Lets the user pick a Bluetooth device from two lists: the bonded devices, filled in at once, and
 * the devices found by a discovery scan. onCreate fills the paired list and registers mReceiver
 * for found and discovery-finished broadcasts; onDestroy cancels discovery and unregisters it.
 * When this is not the first connection, the scan starts by itself. Each row is the text
 * "name\naddress", and addAddress reads the address back from that text when a row is tapped.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

/**
 * 接続するBluetoothデバイスを選ぶ画面です。ペアリング済みのデバイスと、スキャンで見つかった
 * デバイスを一覧にし、選ばれたデバイスのアドレスを EXTRA_DEVICE_ADDRESS で返します。
 * 選ばずに戻ると RESULT_CANCELED を返します。
 */
public class DeviceListActivity extends Activity {

	/** 戻り値のキー: 接続候補のアドレス(ArrayList&lt;String&gt;) */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/** 初回接続か(2回目以降は接続に失敗した後の選び直し) */
	private boolean mFirstConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// The result is canceled by default, so leaving with Back returns RESULT_CANCELED; only a
		// tap on a device row replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		// A missing extra counts as a first connection, so in that case no scan starts until the
		// button is pressed.
		mFirstConnection = getIntent().getBooleanExtra(getString(R.string.INTENT_KEY_CONNECTION_FIRST), true);
		setTitle(R.string.select_device);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// Hiding the button after the first press means a running scan is not restarted
				// from it.
				v.setVisibility(View.GONE);
			}
		});

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered before any scan can start, so no found device is missed;
		// onDestroy unregisters it.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// A null set and an empty set are both handled by showing the none_paired placeholder row.
		if (pairedDevices != null && pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// A device without a name still gives a row ending in "\n" plus the address, which
				// addAddress can parse.
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			// The placeholder has no newline, so addAddress skips it and tapping it returns
			// nothing.
			mPairedDevicesArrayAdapter.add(getString(R.string.none_paired));
		}
		// 選び直しのときは、探せるように最初からスキャンする
		if (!mFirstConnection) {
			doDiscovery();
			scanButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}

	/**
	 * Calling this again cancels a running scan and starts a new one; the receiver resets the
	 * progress indicator and title when the scan finishes.
	 */
	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	/** 選ばれた行のアドレスを先頭に、同じ一覧の残りのデバイスを接続候補として返す */
	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The scan is stopped before the result is returned, so it is not still running when
			// the caller connects.
			mBtAdapter.cancelDiscovery();
			ArrayList<String> addresses = new ArrayList<String>();
			// The tapped row goes first. For example, tapping B in a list A, B, C returns [B, A,
			// C].
			addAddress(addresses, (String) parent.getItemAtPosition(position));
			if (addresses.isEmpty()) {
				return; // 「デバイスなし」の行
			}
			// Only rows from the tapped list are added, so paired and newly found devices are
			// never mixed in one result.
			for (int i = 0; i < parent.getCount(); i++) {
				if (i != position) {
					addAddress(addresses, (String) parent.getItemAtPosition(i));
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra(EXTRA_DEVICE_ADDRESS, addresses);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * The text after the last newline is used, and only if checkBluetoothAddress accepts it, so
	 * placeholder rows add nothing.
	 */
	private static void addAddress(ArrayList<String> addresses, String row) {
		int nl = row.lastIndexOf('\n');
		if (nl >= 0 && BluetoothAdapter.checkBluetoothAddress(row.substring(nl + 1))) {
			addresses.add(row.substring(nl + 1));
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because they already appear in the paired list.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);
				// The none_found placeholder is added only when the scan produced no rows.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add(getString(R.string.none_found));
				}
			}
		}
	};
}
