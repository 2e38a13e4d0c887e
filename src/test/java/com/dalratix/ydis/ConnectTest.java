/*
 * Robolectric tests of MainMenuActivity's connection path, with ShadowEcmDevice in place of the
 * device. The first test connects through AppLauncher with two addresses and waits for monitoring
 * to start. It checks the product number, the check code, the toast and the first three engine
 * values, then uses the state bar to go offline and reconnect. The second test feeds handshake
 * frames straight to CommunicationProc and checks Global.comProcFlg after each one. tearDown calls
 * AppLauncher.disconnect after each test.
 */
package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalratix.ydis.communication.BluetoothService;
import com.dalratix.ydis.communication.CommunicationAlgorithm;

import com.dalratix.ydis.stubs.EcmStandIn;
import com.dalratix.ydis.stubs.ShadowEcmDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J4: from the main menu's start to a connected, monitoring engine module. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEcmDevice.class)
public class ConnectTest {
	static final String ECM = AppLauncher.ECM;
	static final String NOBODY = "00:11:22:33:44:66";

	@After
	public void tearDown() {
		AppLauncher.disconnect();
	}

	@Test
	public void connectsThroughAFailingAddressMonitorsAndReconnectsFromTheStateBar() {
		AppLauncher.ecm(ECM);
		MainMenuActivity menu = AppLauncher.connect(NOBODY, ECM);
		// Waits until the link flag is set and the first engine monitor read has cleared
		// firstGetEngineMonitorFlg.
		AppLauncher.await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);

		assertEquals("ABC-12345-00", Global.mCommunicationAlgorithm.getProductNumber());
		assertEquals(35, Global.m_DBFileReader.getSysData().getCheckCode());
		assertEquals(menu.getString(R.string.bt_connected_to) + "YDIS4455", ShadowToast.getTextOfLatestToast());
		assertEquals("3000", Global.mEngineData.get(0).Data);
		assertEquals("60", Global.mEngineData.get(1).Data);
		assertEquals("12.5", Global.mEngineData.get(2).Data);

		// The state bar's second child is the status text that is both read and clicked below.
		TextView status = (TextView) AppLauncher.views(menu.getWindow().getDecorView(), StateBarLayout.class).get(0).getChildAt(1);
		AppLauncher.await(() -> status.getText().equals(menu.getString(R.string.statebar_status_online)));

		// The first click is expected to go offline; the second click, with pickAgain choosing a
		// device again, is expected to connect again.
		status.performClick();
		AppLauncher.await(() -> !Global.BTConnectionSuccessFlg && status.getText().equals(menu.getString(R.string.statebar_status_offline)));

		status.performClick();
		AppLauncher.pickAgain(menu);
		AppLauncher.await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);
	}

	@Test
	public void handshakeRestartsOnAWrongEchoAndRefusesTwoDifferentCheckCodes() {
		MainMenuActivity menu = AppLauncher.open(MainMenuActivity.class, null).get();
		Global.mBTService = new BluetoothService(menu, menu.mHandler); // not connected: writes are dropped
		Global.mCommunicationAlgorithm = new CommunicationAlgorithm(menu, menu.mHandler);
		Global.mCommunicationAlgorithm.CalcRecognitionCodeFromAddress(ECM);

		Global.comProcFlg = 1;
		// This frame is command 0x02 with length 2 and data 0x77 0xAA. At step 1, the wrong data
		// is expected to reset comProcFlg to 0.
		menu.CommunicationProc(new byte[] {0x02, 0x02, 0x77, (byte) 0xAA}); // not the recognition code
		assertEquals(0, Global.comProcFlg);

		Global.comProcFlg = 4;
		// The two replies differ only in their last byte, 0x23 and then 0x24. The first leaves
		// comProcFlg at 4; the second disagrees with it and is expected to set 100 and show the
		// log_comm_error toast.
		menu.CommunicationProc(new byte[] {0x03, 0x04, (byte) 0xFE, 0x00, (byte) 0xFF, 0x23});
		assertEquals(4, Global.comProcFlg);
		menu.CommunicationProc(new byte[] {0x03, 0x04, (byte) 0xFE, 0x00, (byte) 0xFF, 0x24});
		assertEquals(100, Global.comProcFlg);
		assertEquals(menu.getString(R.string.log_comm_error), ShadowToast.getTextOfLatestToast());
	}
}
