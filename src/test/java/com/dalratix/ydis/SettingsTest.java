/*
 * Exercises the settings screen, the About dialog and the update download from the main menu, with
 * no device shadow. The settings test changes a checkbox and two spinners, disconnects, clears the
 * Global copies and reopens the menu to see them read back. The folder test moves saved files to a
 * chosen folder and back, then shows a failed move leaving the path alone. The download test runs
 * a local Apache FtpServer on port 21 and expects the fetched file in external storage.
 */
package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J12 settings, J13 about and J14 the update download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		AppLauncher.disconnect();
	}

	/**
	 * Finds a button by its shown text, not by id; throws AssertionError when none matches, so a
	 * changed string fails here.
	 */
	private static Button button(android.app.Activity a, int text) {
		for (Button b : AppLauncher.views(a.getWindow().getDecorView(), Button.class)) {
			if (b.getText().toString().equals(a.getString(text))) {
				return b;
			}
		}
		throw new AssertionError("no button " + a.getString(text));
	}

	/**
	 * Opens settings through the menu's button, as a user would, and returns the started screen.
	 */
	private static AppConfigActivity settings(MainMenuActivity menu) {
		menu.findViewById(R.id.btnSetting).performClick();
		return AppLauncher.open(AppConfigActivity.class, AppLauncher.started(menu, AppConfigActivity.class)).get();
	}

	@Test
	public void settingsAreKeptAndReadBackAtTheNextStart() {
		AppConfigActivity config = settings(AppLauncher.open(MainMenuActivity.class, null).get());
		// Assumes the first CheckBox is auto-save and the first two spinners are the speed unit
		// and the tacho style.
		CheckBox autoSave = AppLauncher.views(config.getWindow().getDecorView(), CheckBox.class).get(0);
		boolean was = autoSave.isChecked();
		autoSave.performClick();
		List<Spinner> spinners = AppLauncher.views(config.getWindow().getDecorView(), Spinner.class);
		spinners.get(0).setSelection(1); // mph
		spinners.get(1).setSelection(1); // digital
		// Spinner selection listeners run through the main looper, so it is idled before
		// disconnecting.
		shadowOf(Looper.getMainLooper()).idle();
		AppLauncher.disconnect();

		// Wiped so the asserts can only pass if opening the menu reloads the stored settings.
		Global.speedoMemeterUnit = null;
		Global.IsTachoDigital = false;
		AppLauncher.open(MainMenuActivity.class, null);
		assertEquals(!was, Global.mSaveEnable);
		assertEquals("mph", Global.speedoMemeterUnit);
		assertTrue(Global.IsTachoDigital);
	}

	@Test
	public void saveFolderMovesTheSavedFilesThereAndBack() throws Exception {
		MainMenuActivity menu = AppLauncher.open(MainMenuActivity.class, null).get();
		File home = new File(Global.StoragePath);
		// A report file and a Comment.txt line naming it, so the move has to carry both.
		File report = new File(home, "Excel/DNYABC2612161200" + "01.xls");
		report.getParentFile().mkdirs();
		Files.write(report.toPath(), new byte[] {1, 2, 3});
		Files.write(new File(home, "Comment.txt").toPath(), (report.getName() + ",,,c,\r\n").getBytes());
		File chosen = new File(Environment.getExternalStorageDirectory(), "reports");
		chosen.mkdirs();

		AppConfigActivity config = settings(menu);
		// Picks the reports/ entry and confirms; the files move and ExcelStoragePath points under
		// the new folder.
		pick(config, "reports/");

		assertTrue(new File(chosen, "Excel/" + report.getName()).exists());
		assertTrue(new File(chosen, "Comment.txt").exists());
		assertFalse(report.exists());
		assertEquals(chosen.getPath() + "/Excel", Global.ExcelStoragePath);

		// Restore moves everything back and resets the path to the home Excel folder.
		button(config, R.string.setting_menu_sd_card_restore).performClick();
		assertTrue(report.exists());
		assertFalse(new File(chosen, "Excel/" + report.getName()).exists());
		assertEquals(home.getPath() + "/Excel", Global.ExcelStoragePath);

		// a folder inside Excel cannot be copied: the user is told, and the path stays
		new File(home, "Excel/old").mkdirs();
		pick(config, "reports/");
		assertEquals(config.getString(R.string.setting_menu_error_IO), ShadowToast.getTextOfLatestToast());
		assertEquals(home.getPath() + "/Excel", Global.ExcelStoragePath);
		// The report is still in place, so a failed move does not lose it.
		assertTrue(report.exists());
	}

	/**
	 * Clicks each entry equal to folder, then idles so the dialog takes the click before OK; with
	 * no match, OK is pressed with nothing picked.
	 */
	private static void pick(AppConfigActivity config, String folder) {
		button(config, R.string.setting_menu_sd_card_select).performClick();
		ListView folders = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < folders.getCount(); i++) {
			if (folders.getItemAtPosition(i).equals(folder)) {
				shadowOf(folders).performItemClick(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installKeyRetryOpensTheRegistrationForm() {
		// Level 0 is set first; the About test expects it shown as Standard.
		Global.InstallKeyLevel = 0;
		MainMenuActivity menu = AppLauncher.open(MainMenuActivity.class, null).get();
		AppConfigActivity config = settings(menu);
		// Retry starts the registration form, sets IsInstallKeyRetry and finishes settings, so
		// back does not return here.
		button(config, R.string.setting_menu_retry_installkey).performClick();
		Intent next = shadowOf(config).getNextStartedActivity();
		assertEquals(ValidityCheckActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Global.IsInstallKeyRetry);
		assertTrue(config.isFinishing());
	}

	@Test
	public void aboutShowsNameVersionThresholdVersionAndKeyLevel() {
		Global.InstallKeyLevel = 0;
		MainMenuActivity menu = AppLauncher.open(MainMenuActivity.class, null).get();
		// Options item 4 opens About; idling lets its dialog show.
		shadowOf(menu).clickMenuItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About YDIS", shadowOf(about).getTitle().toString());
		// One line each for app name, version, threshold file version and key level, each ending
		// in a newline.
		assertEquals("YDIS\n1.0.0\nThreshold file version 1.00\nKey level Standard\n", shadowOf(about).getMessage().toString());

		// turned while it shows: the dialog is made again
		menu.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != about && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void updateDownloadFetchesTheFileFromTheFtpServer() throws Exception {
		// Temporary FTP root holding the update file under update/, served as the user's home.
		File root = Files.createTempDirectory("ftp").toFile();
		File update = new File(root, "update/YamahaDiagnosticSystemActivity.apk");
		update.getParentFile().mkdirs();
		Files.write(update.toPath(), "new version".getBytes());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("YOUR_FTP_PASSWORD");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			// The target folder in external storage is made first; the download writes into it.
			new File(Environment.getExternalStorageDirectory(), "com.dalratix.ydis").mkdirs();
			DownLoadProgress download = AppLauncher.open(DownLoadProgress.class, null).get();
			// The screen finishes itself when done; Ret is then expected true.
			AppLauncher.await(() -> download.isFinishing());
			assertTrue(DownLoadProgress.Ret);
			assertEquals("new version", new String(Files.readAllBytes(
					new File(Environment.getExternalStorageDirectory(), "com.dalratix.ydis/YamahaDiagnosticSystemActivity.apk").toPath())));
			// The last toast is the Update_easyinstaller_not_found text, shown after the file is
			// written.
			assertEquals(download.getString(R.string.Update_easyinstaller_not_found), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally so port 21 is freed even when an assertion fails.
			server.stop();
		}
	}
}
