package com.dalratix.ydis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalratix.ydis.common.CsvReadWrite;
import com.dalratix.ydis.communication.BluetoothService;
import com.dalratix.ydis.communication.CommunicationAlgorithm;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine database in the assets: loading at the main menu's start, the model's files, the conversions. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@After
	public void tearDown() {
		AppLauncher.disconnect();
	}

	/** The product number reply of the handshake: "ABC-12345-00". */
	static byte[] productNumberReply() {
		int[] codes = {0xF0, 0xEF, 0xEE, 0xED, 0xEC, 0xE4, 0xE3, 0xE2, 0xE1, 0xE0};
		String chars = "ABC1234500";
		byte[] frame = new byte[2 + 20];
		frame[0] = 0x03;
		frame[1] = 20;
		for (int i = 0; i < 10; i++) {
			frame[2 + 2 * i] = (byte) codes[i];
			frame[3 + 2 * i] = (byte) chars.charAt(i);
		}
		return frame;
	}

	@Test
	public void mainMenuLoadsTheDatabaseAndTheModelWithItsThresholds() {
		MainMenuActivity menu = AppLauncher.open(MainMenuActivity.class, null).get();
		assertTrue(Global.DBfileReadSuccessFlg);

		YamahaDiagnosticSystemActivity splash = AppLauncher.open(YamahaDiagnosticSystemActivity.class, null).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());

		BluetoothService link = new BluetoothService(menu, menu.mHandler); // not connected: writes are dropped
		CommunicationAlgorithm ca = Global.mCommunicationAlgorithm = new CommunicationAlgorithm(menu, menu.mHandler);
		assertEquals(0, ca.CommunicationInitProcedure(link, productNumberReply(), (short) 3));
		assertTrue(Global.m_DBFileReader.ReadSEType(35, Global.StoragePath));
		assertEquals(35, Global.m_DBFileReader.getSysData().getCheckCode());
		assertTrue(Global.IsThresholdIdleLoaded);
		assertTrue(Global.IsThresholdStopLoaded);

		// one engine monitor reply: each conversion mode turns its raw bytes into the shown text
		ca.GetEngineMonitorStart(link);
		byte[] reply = {0x03, 20,
				0x00, 0x0B, 0x01, (byte) 0xB8,   // rpm 3000, Calc
				0x40, 100,                        // water temperature 100 - 40, Calc
				0x08, 0x00, 0x09, 125,            // battery 125 / 10, Calc
				0x10, (byte) 128,                 // throttle, Map 0..255 to 0..100 %
				0x11, 0x01,                       // neutral switch bit 0, Switch
				0x12, 0x02,                       // shift position, Pat
				0x13, 40,                         // ignition timing 40 - 30, Special
				0x14, 0x02};                      // oil pressure switch: bit 1 high, active low, Switch
		assertEquals(0, ca.GetEngineMonitorProc(link, reply));
		assertArrayEquals(new String[] {"3000", "60", "12.5", "50.2", "ON", "Reverse", "BTDC 10", "OFF"},
				Global.GetEngineMonitorData.getStrValues());
		assertEquals("r/min", Global.GetEngineMonitorData.getStrUnitName()[0].trim());
	}

	@Test
	public void csvTablesKeepQuotedCommasAndStopAtAWidthChange() {
		String csv = "0001,\"a, b\"\n0002,\"say \"\"hi\"\"\"\n0003,x,extra\n0004,y\n";
		String[][] rows = CsvReadWrite.read(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
		assertEquals("a, b", rows[0][1]);
		assertEquals("say \"hi\"", rows[1][1]);
		assertEquals(null, rows[2][0]);
		assertEquals(null, rows[3][0]);
	}
}
