/*
 * Checks the analog and digital tachometer screens and the DBW reset, all reached from a connected
 * main menu. connect stores the tacho style and speed unit, seeds engine speed and hours into the
 * ecm object, connects, waits for the first read and enables GPS; drive then feeds a GPS speed.
 * The screens draw numbers as one image per digit, so checks compare each ImageView's source
 * resource and the needle's RotateAnimation end angle. Leaving the analog screen has to hand
 * polling back to the engine monitor.
 */
package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dalratix.ydis.stubs.EcmStandIn;
import com.dalratix.ydis.stubs.ShadowEcmDevice;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J8 and J9: the tachometer in both styles, and the DBW reset, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEcmDevice.class)
public class TachometerTest {
	EcmStandIn ecm;
	MainMenuActivity menu;

	@After
	public void tearDown() {
		AppLauncher.disconnect();
	}

	/**
	 * Preferences and engine values are written before connecting, so they are in place for the
	 * first read that the wait below covers.
	 */
	private void connect(boolean digital, String speedUnit) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(Global.PREFERENCES_KEY, 0).edit().putBoolean(Global.PREFERENCES_TACHO_DIGITAL, digital)
				.putString(Global.PREFERENCES_SPEEDUNIT, speedUnit).commit();
		ecm = AppLauncher.ecm(AppLauncher.ECM);
		ecm.raw2(0x00, 0x01, 3500);
		ecm.raw2(0x60, 0x61, 873); // 87.3 h
		menu = AppLauncher.connect(AppLauncher.ECM);
		AppLauncher.await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);
		// GPS is enabled after connecting; the fixes drive simulates reach the screens through
		// this provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Speed is in m/s as GPS reports it: 10 m/s is 36 km/h (10 × 3.6), or 36 / 1.609 ≈ 22.4, shown
	 * as 22 mph.
	 */
	private static void drive(float metresPerSecond) {
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(35.0);
		at.setLongitude(137.0);
		at.setSpeed(metresPerSecond);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(at);
	}

	/**
	 * Resource id the ImageView's drawable was made from; every digit is compared this way.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * True only when each id shows the image at the same index; both arrays must be the same
	 * length.
	 */
	private static boolean shows(Activity a, int[] ids, int[] images) {
		for (int i = 0; i < ids.length; i++) {
			if (image(a, ids[i]) != images[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Trip ones and tenths digits; a trip of 3.1 expects slot_black_3 and slot_white_1.
	 */
	private static boolean showsTrip(Activity a, int ones, int tenths) {
		return shows(a, new int[] {R.id.imViTripOnePalce, R.id.imViTripDecimalOnePalce}, new int[] {ones, tenths});
	}

	/**
	 * Reads RotateAnimation's private mToDegrees, the needle's target angle, by reflection; with
	 * no animation set yet the read throws, and the wait below counts that as not yet.
	 */
	private static float needleDegrees(Activity a, int id) throws Exception {
		Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
		to.setAccessible(true);
		return to.getFloat(a.findViewById(id).getAnimation());
	}

	@Test
	public void analogShowsTheGaugeValuesResetsTheTripAndHandsBackTheLink() throws Exception {
		connect(false, "km/h");
		menu.findViewById(R.id.btnTachoMeter).performClick();
		ActivityController<TachoMeterActivity> c = AppLauncher.open(TachoMeterActivity.class, AppLauncher.started(menu, TachoMeterActivity.class));
		TachoMeterActivity tacho = c.get();
		drive(10f); // 36 km/h

		int[] digits = {R.id.imViBatteryNumTenPalce, R.id.imViBatteryNumOnePalce, R.id.imViBatteryDecimalOnePalce,
				R.id.imViTotalHundredPalce, R.id.imViTotalTenPalce, R.id.imViTotalOnePalce, R.id.imViTotalDecimalOnePalce,
				R.id.imViSpeedHundredPalce, R.id.imViSpeedTenPalce, R.id.imViSpeedOnePalce, R.id.speed_unit,
				R.id.imViTripOnePalce, R.id.imViTripDecimalOnePalce};
		int[] shown = {R.drawable.num_1, R.drawable.num_2, R.drawable.num_5_small,          // 12.5 V
				R.drawable.slot_black_bl, R.drawable.slot_black_8, R.drawable.slot_black_7, R.drawable.slot_white_3, // 87.3 h
				R.drawable.num_bl, R.drawable.num_3, R.drawable.num_6, R.drawable.speedometer_kmh,               // 36 km/h
				R.drawable.slot_black_0, R.drawable.slot_white_0};                             // trip 0.0
		// Polled, not checked once, since GPS and engine reads arrive asynchronously.
		AppLauncher.await(() -> shows(tacho, digits, shown));
		AppLauncher.await(() -> {
			try {
				return needleDegrees(tacho, R.id.imViNeedleMeter) == -104f        // 3500 of 7000 r/min on a 208° dial
						&& needleDegrees(tacho, R.id.imViNeedleWaterTemp) == 0f;  // 60 of 0..120 °C on a ±65° dial
			} catch (Exception e) {
				return false;
			}
		});

		ecm.raw2(0x60, 0x61, 904); // the engine runs on: 90.4 h, trip 3.1 h (the float difference is 3.0999985)
		// Trip is hours minus the hours at start: 90.4 − 87.3 = 3.0999985 must show 3 and 1, so
		// the tenths are rounded, not cut.
		AppLauncher.await(() -> showsTrip(tacho, R.drawable.slot_black_3, R.drawable.slot_white_1));
		// Reset makes 90.4 the new base, so the trip goes back to 0.0 with the hours unchanged.
		tacho.findViewById(R.id.imBtnReset).performClick();
		AppLauncher.await(() -> showsTrip(tacho, R.drawable.slot_black_0, R.drawable.slot_white_0));
		showsCheckEngineOnAFault(tacho);

		// leaving the screen gives the loop back to the engine monitor
		shadowOf(android.os.Looper.getMainLooper()).idle();
		c.pause().stop().destroy();
		// The flag is cleared on destroy, and a new rpm of 4000 reaching GetEngineMonitorData
		// shows the monitor read runs again.
		assertFalse(Global.SwitchTachoMeterFlg);
		ecm.raw2(0x00, 0x01, 4000);
		AppLauncher.await(() -> "4000".equals(Global.GetEngineMonitorData.getStrValues()[0]));
	}

	@Test
	public void digitalShowsRpmDigitsAndMph() {
		connect(true, "mph");
		menu.findViewById(R.id.btnTachoMeter).performClick();
		TachoMeterDigitalActivity tacho = AppLauncher.open(TachoMeterDigitalActivity.class, AppLauncher.started(menu, TachoMeterDigitalActivity.class)).get();
		drive(10f); // 22 mph
		// 3500 r/min fills the thousands and hundreds digits with 3 and 5; 22 mph fills only the
		// speed tens and ones.
		AppLauncher.await(() -> shows(tacho,
				new int[] {R.id.imViThousandNum, R.id.imViHoundredNum, R.id.imViSpeedTenPalce, R.id.imViSpeedOnePalce, R.id.speed_unit},
				new int[] {R.drawable.tacho_num_3, R.drawable.tacho_num_5, R.drawable.num_2, R.drawable.num_2, R.drawable.speedometer_mph}));
		ecm.raw2(0x60, 0x61, 904); // trip 3.1 h
		AppLauncher.await(() -> showsTrip(tacho, R.drawable.slot_black_3, R.drawable.slot_white_1));
		// The thousands digit is still visible at 3500 after the trip update.
		assertEquals(View.VISIBLE, tacho.findViewById(R.id.imViThousandNum).getVisibility());
		showsCheckEngineOnAFault(tacho);
	}

	/** The check-engine lamp stays off while the diagnosis bits are clear and lights on a set one. */
	private void showsCheckEngineOnAFault(Activity tacho) {
		View lamp = tacho.findViewById(R.id.imViCheckEngine);
		// With no bit set the lamp is expected INVISIBLE, not GONE.
		AppLauncher.await(() -> lamp.getVisibility() == View.INVISIBLE);
		// 0x01 at 0x50 sets a diagnosis bit; 0x00 is put back afterwards so later steps see no
		// fault.
		ecm.raw.put(0x50, 0x01);
		AppLauncher.await(() -> lamp.getVisibility() == View.VISIBLE && image(tacho, R.id.imViCheckEngine) == R.drawable.check_engine_error);
		ecm.raw.put(0x50, 0x00);
	}

	@Test
	public void dbwResetSendsTheKeyForTheSeedAndEnds() {
		// Offline first: the menu's pending start for a result is answered RESULT_CANCELED, after
		// which the reset button only toasts DBW_Reset_disable.
		MainMenuActivity offline = AppLauncher.open(MainMenuActivity.class, null).get();
		shadowOf(offline).receiveResult(shadowOf(offline).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		offline.findViewById(R.id.btnInspectResetDBW).performClick();
		assertEquals(offline.getString(R.string.DBW_Reset_disable), ShadowToast.getTextOfLatestToast());

		connect(false, "km/h");
		// Seed the ecm object hands out; the key it gets back is checked at the end.
		ecm.dbwSeed = 0x12;
		menu.findViewById(R.id.btnInspectResetDBW).performClick();
		// the end comes 5 s after the last answer, without holding the screen meanwhile
		long[] longest = {0};
		AppLauncher.await(() -> {
			long start = System.nanoTime();
			// Moves the main looper's clock 100 ms per poll, so the 5 s end delay passes after 50
			// polls.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			longest[0] = Math.max(longest[0], System.nanoTime() - start);
			return ShadowToast.showedToast(menu.getString(R.string.DBW_Reset_end));
		});
		// Each step must take under 4 s of real time; blocking the main thread for the 5 s end
		// would exceed that.
		assertTrue(longest[0] < 4_000_000_000L);
		assertEquals(0xDE, ecm.dbwKeyReceived); // ~(nibble swap of 0x12)
		assertEquals(true, ecm.dbwFinished);
	}
}
