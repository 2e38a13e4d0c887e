package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalratix.ydis.stubs.DataServerStandIn;
import com.dalratix.ydis.stubs.EcmStandIn;
import com.dalratix.ydis.stubs.ShadowEcmDevice;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J10: the state bar's Save writes the report, adds the comment and uploads it to the data server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEcmDevice.class)
public class ReportTest {
	DataServerStandIn server;

	@Before
	public void startServer() throws Exception {
		server = DataServerStandIn.start();
	}

	@After
	public void tearDown() {
		AppLauncher.disconnect();
		server.stop();
	}

	/** The state bar's Save button on a screen. */
	static View saveButton(android.app.Activity screen) {
		return AppLauncher.views(screen.getWindow().getDecorView(), StateBarLayout.class).get(0).getChildAt(2);
	}

	/** Saves from the state bar and waits for the new report; returns its file. */
	static File save(android.app.Activity screen) {
		String before = Global.SavedExcelFilename;
		saveButton(screen).performClick();
		AppLauncher.await(() -> !Global.SavedExcelFilename.equals(before) && !Global.ExcelSaveFlg);
		return new File(Global.ExcelStoragePath, Global.SavedExcelFilename);
	}

	/** Types into the comment dialog that Save opened and confirms it. */
	static void comment(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				List<EditText> fields = AppLauncher.views(d.getWindow().getDecorView(), EditText.class);
				fields.get(fields.size() - 1).setText(text);
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	static String cell(File xls, int row, int col) throws Exception {
		try (FileInputStream in = new FileInputStream(xls); HSSFWorkbook wb = new HSSFWorkbook(in)) {
			HSSFSheet sheet = wb.getSheet("YDIS Result");
			return sheet.getRow(row).getCell(col).getStringCellValue();
		}
	}

	@Test
	public void saveWritesTheReportWithItsCommentAndUploadsItQueuedWhileTheServerIsDown() throws Exception {
		EcmStandIn ecm = AppLauncher.ecm(AppLauncher.ECM);
		ecm.troubleCodes[0] = 15;
		ecm.troubleTimes[0] = 123;
		MainMenuActivity menu = AppLauncher.connect(AppLauncher.ECM);
		AppLauncher.await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);

		File report = save(menu);
		assertTrue(report.getName().startsWith("DNYABC"));
		comment("hull check");
		assertEquals("ABC-12345-00", cell(report, 3, 2));
		assertEquals("hull check", cell(report, 7, 6));
		assertEquals("Throttle Position Sensor", cell(report, 69, 0)); // the trouble history
		assertEquals("12.3", cell(report, 69, 2));
		assertEquals("Engine Speed", cell(report, 98, 0));           // the engine monitor
		assertEquals("3000", cell(report, 98, 2));
		assertTrue(Files.readAllLines(new File(Global.CommentSavedFilePath).toPath()).get(0)
				.startsWith(report.getName() + ",YDIS4455,ABC-12345-00,hull check"));
		AppLauncher.await(() -> server.reports.size() == 1);
		assertEquals("ABC-12345-00", DataServerStandIn.tag(server.reports.get(0), "HardwarePartNo"));

		// the server is down: the upload waits in the retry list, and goes out before the next one
		server.stop();
		File queued = save(menu);
		File retryList = new File(Global.YmanRetransmitFilePath);
		AppLauncher.await(() -> retryList.exists() && read(retryList).contains(queued.getPath()));
		List<String> before = new ArrayList<String>(server.reports);
		server = DataServerStandIn.start();
		save(menu);
		AppLauncher.await(() -> server.reports.size() == 2);
		assertTrue(server.reports.get(0).contains("<ReportingDate>" + queued.getName().substring(6, 16) + "</ReportingDate>"));
		assertEquals("", read(retryList).trim());
		assertEquals(1, before.size());
	}

	/** J11: the saved files, from the main menu's Files button. */
	@Test
	public void savedFilesListNewestFirstEditTheCommentSendAndDelete() throws Exception {
		AppLauncher.ecm(AppLauncher.ECM);
		MainMenuActivity menu = AppLauncher.connect(AppLauncher.ECM);
		AppLauncher.await(() -> Global.BTConnectionSuccessFlg && !Global.firstGetEngineMonitorFlg);
		File first = save(menu);
		comment("first");
		File second = save(menu); // its comment dialog is left unanswered: no comment row
		first.setLastModified(second.lastModified() - 60000);

		menu.findViewById(R.id.btnSomeFiles).performClick();
		SomeFilesActivity files = AppLauncher.open(SomeFilesActivity.class, AppLauncher.started(menu, SomeFilesActivity.class)).get();
		android.widget.ListView list = files.findViewById(R.id.listViFiles);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(second.getName(), list.getAdapter().getItem(0));
		assertEquals(first.getName(), list.getAdapter().getItem(1));

		// one file checked: its comment panel; a comment typed there goes to Comment.txt and the
		// report, and the engine serial the save wrote stays
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, files.findViewById(R.id.linerCommentLay).getVisibility());
		files.findViewById(R.id.btnCommentEdit).performClick();
		comment("second");
		assertEquals("second", cell(second, 7, 6));
		assertEquals("ABC-1234567", cell(second, 5, 2));
		assertTrue(read(new File(Global.CommentSavedFilePath)).contains(second.getName() + ",,ABC-12345-00,second"));

		// both checked: sent by mail with the report's subject
		shadowOf(list).performItemClick(1);
		files.findViewById(R.id.btnSendFile).performClick();
		android.content.Intent mail = shadowOf(files).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(2, mail.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM).size());
		assertEquals("YDIS report [YDIS4455][ABC-12345-00]", mail.getStringExtra(android.content.Intent.EXTRA_SUBJECT));

		// the first one unchecked again, then the other deleted after the confirmation
		shadowOf(list).performItemClick(0);
		files.findViewById(R.id.btnDeleteFile).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!first.exists() && second.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(!read(new File(Global.CommentSavedFilePath)).contains(first.getName()));
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			return "";
		}
	}
}
