/*
 * Drives the engine monitor, its sort screen, CSV logging, auto-save and the two inspection
 * screens under Robolectric, with ShadowEcmDevice installed for the device link. Each test goes
 * through open, which connects to the ECM, waits for the link and the first engine-monitor read,
 * clicks a main-menu button and opens the screen that click started. Values are set through the
 * ecm object's raw2 and read back from each cell's text view at item index plus TEXT. Screens
 * share state through static Global fields, and tearDown disconnects after every test.
 */
package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.ydis.common.CsvWriteEMLoggingData;
import com.dalratix.ydis.stubs.EcmStandIn;
import com.dalratix.ydis.stubs.ShadowEcmDevice;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6 and J7: the engine monitor and the inspections, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEcmDevice.class)
public class EngineMonitorTest {
	/**
	 * Offset added to an item index to get its cell's view id, so item 2 is id 200002; text and
	 * background both look views up this way.
	 */
	static final int TEXT = 200000; // EngineMonitorActivity's data view ids: item ID + 200000

	/**
	 * Set by open; tests write engine values into it, and raw2(0x00, 0x01, 3500) later reads back
	 * as "3500 r/min" in cell 0.
	 */
	EcmStandIn ecm;
	/**
	 * Main menu from the last open call; the auto-save test calls its preference reader directly.
	 */
	MainMenuActivity menu;

	/**
	 * Runs after every test, so a link left up by open does not carry into the next test.
	 */
	@After
	public void tearDown() {
		AppLauncher.disconnect();
	}

	/**
	 * Bounded by EngineMonitorActivity so the inspection screens, which share the cell ids, can be
	 * opened with the same helper.
	 */
	private <T extends EngineMonitorActivity> ActivityController<T> open(int button, Class<T> screen) {
		ecm = AppLauncher.ecm(AppLauncher.ECM);
		menu = AppLauncher.connect(AppLauncher.ECM);
		// Both conditions are needed before the click: MainMenuTest shows the engine monitor
		// button only toasts while offline.
		AppLauncher.await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);
		menu.findViewById(button).performClick();
		// The menu's started intent for the screen class is handed to AppLauncher.open, which
		// returns the screen's controller.
		return AppLauncher.open(screen, AppLauncher.started(menu, screen));
	}

	/**
	 * Reads a cell's text; findViewById returns null for a hidden or undrawn item, and getText
	 * then throws.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(TEXT + id)).getText().toString();
	}

	@Test
	public void gridShowsLiveValuesKeepsItsWordSizeAndHidesItems() {
		ActivityController<EngineMonitorActivity> c = open(R.id.btnEngineMonitor, EngineMonitorActivity.class);
		EngineMonitorActivity em = c.get();
		// 3000 r/min and 12.5 V are the ecm object's values before this test writes anything.
		AppLauncher.await(() -> text(em, 0).equals("3000 r/min") && text(em, 2).equals("12.5 V"));
		// The rpm change must reach the grid, so the cells keep refreshing after their first draw.
		ecm.raw2(0x00, 0x01, 3500);
		AppLauncher.await(() -> text(em, 0).equals("3500 r/min"));

		// word size: bigger, and still bigger when the screen is opened again
		float before = ((TextView) em.findViewById(TEXT)).getTextSize();
		// One click grows the text by 5; the reopened screen below is a new instance, so the size
		// must be kept outside the activity.
		em.findViewById(R.id.btnAddEngineMonitorWordSize).performClick();
		// Full teardown of the first instance, so the reopened screen cannot reuse its views.
		c.pause().stop().destroy();
		EngineMonitorActivity again = AppLauncher.open(EngineMonitorActivity.class, null).get();
		assertEquals(before + 5, ((TextView) again.findViewById(TEXT)).getTextSize(), 0.01);

		// hide mode: untick an item, OK hides it; About comes back with the normal menu
		Menu options = new RoboMenu(again);
		again.onCreateOptionsMenu(options);
		// Item FIRST + 2 enters hide mode; onPrepareOptionsMenu is called by hand after each
		// switch because nothing else prepares this RoboMenu.
		again.onOptionsItemSelected(options.findItem(Menu.FIRST + 2));
		again.onPrepareOptionsMenu(options);
		assertFalse(options.findItem(Menu.FIRST + 5).isVisible());
		// In hide mode a cell click unticks the item; OK applies it by clearing Visibility in
		// Global.mEngineData and dropping the view.
		again.findViewById(TEXT + 1).performClick();
		again.findViewById(R.id.btnOK).performClick();
		assertFalse(Global.mEngineData.get(1).Visibility);
		assertEquals(null, again.findViewById(TEXT + 1));
		again.onPrepareOptionsMenu(options);
		assertTrue(options.findItem(Menu.FIRST + 5).isVisible());
	}

	@Test
	public void sortDragReordersTheGrid() {
		EngineMonitorActivity em = open(R.id.btnEngineMonitor, EngineMonitorActivity.class).get();
		// Menu item FIRST + 4 starts SortActivity for a result; the request is kept so its intent
		// can both open the screen and be answered.
		shadowOf(em).clickMenuItem(Menu.FIRST + 4);
		IntentForResult request = shadowOf(em).getNextStartedActivityForResult();
		SortActivity sort = AppLauncher.open(SortActivity.class, request.intent).get();
		ListView list = rows(sort);

		// long press on the first row, drag it onto the third, lift
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		float y = list.getChildAt(2).getTop() + 1;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
		// Finishing makes the result code and intent readable from the shadow before they are fed
		// back.
		sort.finish();

		// receiveResult passes the sort result to the monitor, which rewrites
		// Global.mEngineMonitorDataIndexs.
		shadowOf(em).receiveResult(request.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		// Worked order: dragging row 0 onto row 2 turns 0,1,2 into 1,2,0, so item 1 leads and item
		// 0 is last.
		assertEquals(Integer.valueOf(1), Global.mEngineMonitorDataIndexs.get(0));
		assertEquals(Integer.valueOf(2), Global.mEngineMonitorDataIndexs.get(1));
		assertEquals(Integer.valueOf(0), Global.mEngineMonitorDataIndexs.get(2));
		ViewGroup grid = em.findViewById(R.id.relativeGridLayout);
		assertEquals(TEXT + 1, ((ViewGroup) grid.getChildAt(0)).getChildAt(0).getId());

		// an order list that does not fit the data: no rows to sort, and a grid with no views
		// that the live values pass over
		android.content.Intent odd = new android.content.Intent(request.intent);
		// A one-entry order list does not fit the data, so no rows are built; an intent with no
		// list makes the sort screen finish at once.
		odd.putIntegerArrayListExtra(SortActivity.SORT_ARRAY, new java.util.ArrayList<Integer>(java.util.List.of(0)));
		assertEquals(0, rows(AppLauncher.open(SortActivity.class, odd).get()).getAdapter().getCount());
		assertTrue(AppLauncher.open(SortActivity.class, new android.content.Intent()).get().isFinishing());
		// The same one-entry list in Global gives a grid with no cells, while the engine data
		// itself still updates.
		Global.mEngineMonitorDataIndexs = new java.util.ArrayList<Integer>(java.util.List.of(0));
		EngineMonitorActivity mismatched = AppLauncher.open(EngineMonitorActivity.class, null).get();
		ecm.raw2(0x00, 0x01, 3700);
		AppLauncher.await(() -> "3700".equals(Global.mEngineData.get(0).Data));
		// Waits about three refresh periods past the data change, so any tick that added views
		// would have run.
		long ticks = System.currentTimeMillis() + 300; // the grid refreshes every 100 ms
		AppLauncher.await(() -> System.currentTimeMillis() > ticks);
		assertEquals(0, ((ViewGroup) mismatched.findViewById(R.id.relativeGridLayout)).getChildCount());
		// Cleared because Global is static and later tests must see no order list.
		Global.mEngineMonitorDataIndexs = null;
	}

	/**
	 * Assumes the ListView is the first child of the content view's first child; a layout change
	 * breaks this helper.
	 */
	private static ListView rows(SortActivity sort) {
		return (ListView) ((ViewGroup) ((ViewGroup) sort.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void loggingWritesRowsAndHoldsTheScreen() throws Exception {
		EngineMonitorActivity em = open(R.id.btnEngineMonitor, EngineMonitorActivity.class).get();
		Locale.setDefault(Locale.GERMANY); // a comma locale: the header names the numbers' own marks
		em.findViewById(R.id.btnAddEngineMonitorLogging).performClick();
		File csv = new File(CsvWriteEMLoggingData.getFullPath());
		assertTrue(csv.getName().startsWith("LNY"));
		// Even under the German default the header row names en-US, a point decimal and a comma
		// separator, so the numbers do not follow the default locale.
		assertTrue(Files.readAllLines(csv.toPath()).contains("\"Locale\",\"en-US\",\".\",\",\""));
		// Header size is taken at once; the wait needs three data rows after it, the first holding
		// the 3000 rpm value.
		int header = Files.readAllLines(csv.toPath()).size();
		AppLauncher.await(() -> {
			try {
				return Files.readAllLines(csv.toPath()).size() >= header + 3;
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(Files.readAllLines(csv.toPath()).get(header).contains("\"3000\""));

		// Back while logging is consumed and the screen stays; the dialog it shows is dismissed so
		// the next latest dialog is the stop prompt.
		assertTrue(em.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(em.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		em.findViewById(R.id.btnAddEngineMonitorLogging).performClick();
		// A second click asks to stop; its positive button stops logging, and idling runs the
		// posted work before the flag is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Global.mCommunicationAlgorithm.EngineMonitorLoggingFlg);
	}

	@Test
	public void autoSaveRunsOncePerDayAcrossAStart() {
		Global.MainMenuContext = null;
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Auto-save is switched on in preferences before connecting, so the monitor saves once
		// connected.
		app.getSharedPreferences(Global.PREFERENCES_KEY, 0).edit().putBoolean(Global.PREFERENCES_ENGINEMONITOR_AUTOSAVE, true).commit();
		open(R.id.btnEngineMonitor, EngineMonitorActivity.class);
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
		AppLauncher.await(() -> today.equals(app.getSharedPreferences(Global.PREFERENCES_SAVE_KEY, 0)
				.getString(Global.PREFERENCES_LAST_SAVE_DAY_KEY, "")));

		// the next start reads the day back, so the monitor does not save again today
		menu.GetEngineSavePreferences();
		assertEquals(today, new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Global.LastSaveDay));
		// With the day and product number both matching the last save, EngineRotationSave is
		// expected to end with mSaveFinished true.
		Global.LastSaveProductNo = Global.mCommunicationAlgorithm.getProductNumber();
		new EngineMonitorActivity().EngineRotationSave();
		assertTrue(Global.mSaveFinished);
	}

	@Test
	public void inspectionsColourValuesByTheirThresholds() {
		// Inspection cells use the same TEXT ids, with a background drawable per value:
		// custom_normal_text in range, custom_decision_text and custom_expansion_text out of it.
		InspectEngineActivity stop = open(R.id.btnInspectEngine, InspectEngineActivity.class).get();
		assertTrue(menu.findViewById(R.id.btnInspectIdling).isEnabled());
		AppLauncher.await(() -> text(stop, 0).equals("3000 r/min"));
		assertEquals(R.drawable.custom_expansion_text, background(stop, 0)); // engine stopped: any rpm above 1 is red
		assertEquals(R.drawable.custom_decision_text, background(stop, 1));  // 60 °C: above 40
		assertEquals(R.drawable.custom_normal_text, background(stop, 2));    // 12.5 V: inside 12..14

		menu.findViewById(R.id.btnInspectIdling).performClick();
		InspectIdlingActivity idle = AppLauncher.open(InspectIdlingActivity.class, AppLauncher.started(menu, InspectIdlingActivity.class)).get();
		// The idle screen has its own ranges, so the same 60 °C that is decision-coloured when
		// stopped is normal here.
		AppLauncher.await(() -> background(idle, 0) == R.drawable.custom_expansion_text); // idling above 1000
		assertEquals(R.drawable.custom_normal_text, background(idle, 1));                   // 60 °C: inside 50..80
	}

	/**
	 * Compares by the resource id Robolectric records when the drawable was loaded, not by
	 * drawable equality.
	 */
	private static int background(Activity a, int id) {
		View v = a.findViewById(TEXT + id);
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
