/*
 * Checks two main-menu starts without any device shadow: the update check forwarding straight to
 * the main menu, and the menu while offline. Offline, every listed button has its text, and the
 * engine monitor and diagnosis record buttons only show their own offline toasts; tearDown
 * disconnects after each test.
 */
package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2 and the main menu's start. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@After
	public void tearDown() {
		AppLauncher.disconnect();
	}

	@Test
	public void updateCheckOpensTheMainMenu() {
		// setup runs create through resume, so anything the update check starts at once is the
		// next started activity.
		UpdateCheckActivity u = Robolectric.buildActivity(UpdateCheckActivity.class).setup().get();
		Intent next = shadowOf(u).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mainMenuShowsItsButtonsAndRefusesEngineJobsOffline() {
		MainMenuActivity m = AppLauncher.open(MainMenuActivity.class, null).get();
		int[] buttons = {R.id.btnDiagnosisRecord, R.id.btnEngineMonitor, R.id.btnSomeFiles, R.id.btnTachoMeter,
				R.id.btnInspectEngine, R.id.btnInspectIdling, R.id.btnInspectResetDBW, R.id.btnSetting};
		for (int id : buttons) {
			assertNotNull(((Button) m.findViewById(id)).getText());
		}
		// No link was made, so these clicks stay on the menu and only toast, each with its own
		// offline string.
		m.findViewById(R.id.btnEngineMonitor).performClick();
		assertEquals(m.getString(R.string.mainmenu_click_enginemonitor_offline), ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.btnDiagnosisRecord).performClick();
		assertEquals(m.getString(R.string.mainmenu_click_diagrecord_offline), ShadowToast.getTextOfLatestToast());
	}
}
