package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.ydis.stubs.EcmStandIn;
import com.dalratix.ydis.stubs.ShadowEcmDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Start command (a stand-in for the Android host, not a test): Robolectric plays the device, the
 * app starts as a user starts it, and what its screen shows is printed.
 * Argument "validity" (default): the launcher, ValidityCheckActivity.
 * Argument "main": MainMenuActivity, as it opens behind the licence check.
 * Argument "connect": the main menu, Bluetooth switched on, the device list, the pick of the ECM
 * stand-in ({@link EcmStandIn}), then the connected screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEcmDevice.class)
public class AppLauncher {
	public static final String ECM = "00:11:22:33:44:55";
	/** the screens started through {@link #open}, closed by {@link #disconnect} */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();


	public static void main(String[] args) {
		System.setProperty("ydis.screen", args.length > 0 ? args[0] : "validity");
		Result result = JUnitCore.runClasses(AppLauncher.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		String name = System.getProperty("ydis.screen");
		Activity activity;
		if ("connect".equals(name)) {
			try {
				com.dalratix.ydis.stubs.DataServerStandIn.start(); // reports saved in this run upload there
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			ecm(ECM);
			activity = connect(ECM);
			await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);
			long end = System.currentTimeMillis() + 1500; // the state bar refreshes once a second
			await(() -> System.currentTimeMillis() > end);
			System.out.println("product " + Global.mCommunicationAlgorithm.getProductNumber()
					+ ", check code " + Global.m_DBFileReader.getSysData().getCheckCode());
			for (Global.EngineData d : Global.mEngineData) {
				System.out.println("monitor: " + d.Item + " = " + d.Data + " " + d.Unit);
			}
		} else {
			Class<? extends Activity> screen = "main".equals(name) ? MainMenuActivity.class : ValidityCheckActivity.class;
			activity = Robolectric.buildActivity(screen).setup().get();
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		print(activity.getWindow().getDecorView(), "");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Runs the main looper until the condition holds, while the link's threads work. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The ECM stand-in at an address, with the values the model's monitor reads. */
	public static EcmStandIn ecm(String address) {
		EcmStandIn ecm = EcmStandIn.at(address);
		ecm.raw2(0x00, 0x01, 3000);  // rpm
		ecm.raw.put(0x40, 100);      // water temperature, raw
		ecm.raw2(0x08, 0x09, 125);   // battery, raw
		ecm.raw2(0x60, 0x61, 1234);  // engine hours, raw
		ecm.raw.put(0x10, 128);      // throttle, raw
		ecm.raw.put(0x11, 0x01);     // neutral switch bits
		ecm.raw.put(0x12, 0x01);     // shift position
		ecm.raw.put(0x13, 40);       // ignition timing, raw
		ecm.logSamples.put(0x31, new int[] {2800, 2900, 3000, 3100}); // logged rpm
		return ecm;
	}

	/**
	 * The user's way in: main menu, Bluetooth switched on, the device list, a pick of the row
	 * that shows the first address (the other bonded devices follow it as candidates).
	 */
	public static MainMenuActivity connect(String... bonded) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = new LinkedHashSet<BluetoothDevice>();
		for (String address : bonded) {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			shadowOf(device).setName("YDIS" + address.substring(12).replace(":", ""));
			devices.add(device);
		}
		shadowOf(adapter).setBondedDevices(devices);

		MainMenuActivity menu = open(MainMenuActivity.class, null).get();
		ShadowStatFs.registerStats(Global.ExcelStoragePath, 1 << 20, 1 << 20, 1 << 20); // 4 GiB free
		IntentForResult enable = shadowOf(menu).getNextStartedActivityForResult();
		while (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable.intent.getAction())) {
			enable = shadowOf(menu).getNextStartedActivityForResult();
		}
		shadowOf(adapter).setEnabled(true);
		shadowOf(menu).receiveResult(enable.intent, Activity.RESULT_OK, null);

		IntentForResult list = shadowOf(menu).getNextStartedActivityForResult();
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, list.intent).setup().get();
		ListView rows = picker.findViewById(R.id.paired_devices);
		for (int i = 0; i < rows.getCount(); i++) {
			if (((String) rows.getItemAtPosition(i)).endsWith(bonded[0])) {
				shadowOf(rows).performItemClick(i);
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(menu).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		return menu;
	}

	/** Stops the link, its timers and the stand-ins, as leaving the app does. */
	public static void disconnect() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<?> screen = screens.get(i);
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		screens.clear();
		if (Global.mCommunicationAlgorithm != null) {
			Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
			Global.mCommunicationAlgorithm.TimeoutTimerStop();
		}
		if (Global.mBTService != null) {
			Global.mBTService.stop();
		}
		EcmStandIn.clear();
		if (Global.mBootTimeoutTimer != null) {
			Global.mBootTimeoutTimer.cancel();
		}
		if (BaseActivity.mReConnectTimer != null) {
			BaseActivity.mReConnectTimer.cancel();
		}
		// what an open screen holds, as a new process would start without it
		Global.SwitchTachoMeterFlg = false;
		Global.RunBlockFlg = false;
		try {
			java.lang.reflect.Field gps = GpsAccessor.class.getDeclaredField("instance");
			gps.setAccessible(true);
			gps.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a screen as the app's intent asks, and keeps it to be closed by {@link #disconnect}. */
	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c;
	}

	/** Waits for the app to start an activity of the given class, and returns its intent. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		await(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The device list reopened by the app: pick the stand-in's row again. */
	public static void pickAgain(MainMenuActivity menu) {
		IntentForResult list = shadowOf(menu).getNextStartedActivityForResult();
		while (list == null || !list.intent.getComponent().getClassName().equals(DeviceListActivity.class.getName())) {
			shadowOf(Looper.getMainLooper()).idle();
			list = shadowOf(menu).getNextStartedActivityForResult();
		}
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, list.intent).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.paired_devices)).performItemClick(0);
		shadowOf(menu).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	/** Every view of a type in a view tree, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add((T) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
