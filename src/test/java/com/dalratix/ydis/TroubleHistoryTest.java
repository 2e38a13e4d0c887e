package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.ydis.stubs.EcmStandIn;
import com.dalratix.ydis.stubs.ShadowEcmDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J5: the trouble history, from the main menu's Diagnosis Record button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEcmDevice.class)
public class TroubleHistoryTest {

	@After
	public void tearDown() {
		AppLauncher.disconnect();
	}

	private static MyInflater row(ListView list, int i) {
		// Adapter items are MyInflater rows holding left, centre and right texts.
		return (MyInflater) list.getAdapter().getItem(i);
	}

	@Test
	public void recordListsTheCodesShowsTheirMessagesAndDeletes() {
		EcmStandIn ecm = AppLauncher.ecm(AppLauncher.ECM);
		// Slots left at 0 count as empty, which is why the list holds exactly two rows.
		ecm.troubleCodes[0] = 15;
		ecm.troubleTimes[0] = 123;   // 12.3 h
		ecm.troubleCodes[1] = 28;
		ecm.troubleTimes[1] = 4567;  // 456.7 h
		// raw2 splits 100 into high byte 0 for op 0x62 and low byte 100 for op 0x63.
		ecm.raw2(0x62, 0x63, 100);   // 0-3000 r/min: 10.0 h
		ecm.raw2(0x64, 0x65, 25);    // 3000- r/min: 2.5 h
		MainMenuActivity menu = AppLauncher.connect(AppLauncher.ECM);
		// The menu click is only made once the link is up and the first engine monitor read is
		// done.
		AppLauncher.await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);

		menu.findViewById(R.id.btnDiagnosisRecord).performClick();
		Intent opened = AppLauncher.started(menu, DiagnosisRecordActivity.class);
		DiagnosisRecordActivity screen = AppLauncher.open(DiagnosisRecordActivity.class, opened).get();

		ListView list = screen.findViewById(R.id.listViDiagRecord);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("15", row(list, 0).getTextLeft());
		assertEquals("Throttle Position Sensor", row(list, 0).getTextCenter());
		assertEquals("12.3", row(list, 0).getTextRight());
		assertEquals("28", row(list, 1).getTextLeft());
		assertEquals("Battery Voltage Low", row(list, 1).getTextCenter());
		assertEquals("456.7", row(list, 1).getTextRight());
		assertEquals("ABC-12345-00", ((TextView) screen.findViewById(R.id.txtViECUNumber)).getText().toString());

		ListView hours = screen.findViewById(R.id.listViDriveTime);
		assertEquals("10.0", row(hours, 0).getTextRight());
		assertEquals("2.5", row(hours, 1).getTextRight());
		assertEquals(screen.getString(R.string.total_hours_of_operation), row(hours, 2).getTextCenter());
		// 123.4 is the raw engine hours value 1234 set by AppLauncher.ecm, shown with one decimal.
		assertEquals("123.4", row(hours, 2).getTextRight());

		// a tap shows the row's three messages, a second tap hides them
		View panel = screen.findViewById(R.id.linearLayoutMessage);
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Throttle position sensor signal is out of range.\nCheck the sensor wiring.\nCheck the throttle body.",
				((TextView) screen.findViewById(R.id.txtViMessage)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals(View.GONE, panel.getVisibility());

		// menu Delete clears the module's history, reads it again and redraws the list empty
		shadowOf(screen).clickMenuItem(2);
		AppLauncher.await(() -> ecm.troubleCodes[0] == 0 && list.getAdapter() != null && list.getAdapter().getCount() == 0
				&& !Global.mCommunicationAlgorithm.DeleteDiagRecordFlg);
	}
}
