/*
 * Decides at startup whether to offer an app update or go straight to the main menu, recording the
 * check day in private preferences. onCreate chains the gate, the save of today's date and a
 * server version check, then either shows a Yes/No dialog or opens MainMenuActivity. The dialog is
 * shown from a worker thread that blocks in showDialogWaitDismiss until it closes, then hands the
 * Yes/No result back to the UI thread. The version check fetches a version file through
 * FtpConnection, reads its first line and compares its dot-separated parts with the app_ver string
 * resource.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dalratix.ydis.common.FtpConnection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;

public class UpdateCheckActivity extends Activity {
	
	// 新たに導入し、Activityクラスにはなかった変数
	private final String PREFERENCES_UPDATE_KEY = "previous_update_key"; // プリファレンス格納項目名（アップデート確認日格納項目名）

	/**
	 * The other key names the preferences file and this one names the entry inside it; both hold
	 * the same string.
	 */
	private final String PREFERENCES_PREVIOUS_KEY = "previous_update_key"; // プリファレンス格納項目名（アップデート確認日格納項目名）

	private final String mDateFormat = "yyyy/MM/dd"; // ダイアログ表示可否判断対象の日付フォーマット
	
	/**
	 * Set only by the Yes button and read after the dialog closes, so any other way of closing the
	 * dialog counts as No.
	 */
	private boolean mUpdateSelected = false;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the UI
	 * thread, so posts through it reach that thread.
	 */
	private android.os.Handler handler = new android.os.Handler();

	/**
	 * 更新確認を行い、新バージョンがある場合はアップデート確認ダイアログを、
	 * それ以外の場合はメインメニュー画面を表示する。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		boolean dialogFlag = false;
		// The && steps run left to right and stop at the first false, so today's date is saved
		// only when isUpdate passes, and the server is asked only when that save succeeds.
		if (isUpdate() && setToday() && isLatestVersion() == true) dialogFlag = true;
		
		if (dialogFlag == true) {
			// アップデート確認画面へ
			showUpdateInquiryAlert();
		} else {
			// メインメニュー画面へ
			showMainMenuActivity();
		}
	}
	
	/**
	 * Shows a dialog on the handler's thread and, when called from another thread, blocks the
	 * caller until the dialog is dismissed.
	 */
	public static final void showDialogWaitDismiss(
	        android.os.Handler handler,
	        final Dialog dialog,
	        final DialogInterface.OnDismissListener dismissListener
	)
	{
	    final CountDownLatch signal = new CountDownLatch(1);

	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	    {
	        public void onDismiss(DialogInterface dialog)
	        {
	            try
	            {
	                if (dismissListener != null)
	                    dismissListener.onDismiss(dialog);
	            }
	            finally
	            {
	                // Counting down in finally releases the waiting thread even if the caller's
	                // listener throws.
	                signal.countDown();
	            }
	        }
	    });

	    // Waiting on the handler's own thread would block the looper that must show and dismiss
	    // the dialog, so that case only shows it and returns at once.
	    if (Thread.currentThread() != handler.getLooper().getThread())
	    {
	        handler.post(new Runnable()
	        {
	            public void run()
	            {
	                dialog.show();
	            }
	        });

	        try
	        {
	            // An interrupt ends the wait early, and the method then returns while the dialog
	            // may still be open.
	            signal.await();
	        }
	        catch (final InterruptedException e)
	        {
	            // cancelled before the dialog was closed
	        }
	    }
	    else
	    {
	        // already in the message queue, so can't wait for it
	        dialog.show();
	    }
	}
	
	public void showUpdateInquiryAlert(){

		// Reset before each showing so a Yes from an earlier dialog is not reused.
		mUpdateSelected = false;

		final AlertDialog dlg = new AlertDialog.Builder(this)
		.setTitle(R.string.Update_dialog_title)
		.setMessage(R.string.Update_dialog_message)
		.setPositiveButton(R.string.Update_dialog_button_Yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mUpdateSelected = true;
			}
		})
		.setNegativeButton(R.string.Update_dialog_button_No,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling also dismisses the dialog, which releases the waiting thread with
				// mUpdateSelected still false.
				dialog.cancel();
			}
		})
		.create();
		
		// The dialog wait blocks, so it runs on a separate thread; showDialogWaitDismiss posts the
		// show to the UI thread through handler.
		new Thread(new Runnable() {

			public void run() {
		        showDialogWaitDismiss(handler, dlg, new DialogInterface.OnDismissListener()
		        {
		            public void onDismiss(DialogInterface dialog)
		            {
		            }
		        });

	            // Activity launches and finish must run on the UI thread, so the result is handed
	            // back after the dialog has closed.
	            runOnUiThread(new Runnable() {
					
					public void run() {
						if (mUpdateSelected){
							// Update処理実行	
							invokeUpdate();
							// 処理終了
							finish();
						} else {
							// MainMenuActivityへ遷移
							showMainMenuActivity();
						}
					}
				});

			}
		}).start();
	}
	
	/**
	 * 現在の前回アップデート確認日を取得する。
	 * （存在しない場合は空の文字列を返す。）
	 * 
	 * @return	前回アップデート確認日（文字列）
	 */
	private String getPreferencesKey(){
		SharedPreferences pref = getSharedPreferences(PREFERENCES_UPDATE_KEY,MODE_PRIVATE);
		// テストデータ
		final String TEST_DATA = "";
		
		// A missing entry comes back as the default, so the method returns "" when no date has
		// been saved.
		String val = pref.getString(PREFERENCES_PREVIOUS_KEY, TEST_DATA);

		if (val.equals("") == true)    return "";
		return val;
	}

	/**
	 * 前回アップデート確認日を更新する。
	 * 
	 * @param	val	更新する前回アップデート確認日
	 * @return	プリファレンス保存可否
	 */
	private boolean setPreferencesKey(String val){
	    SharedPreferences pref = getSharedPreferences(PREFERENCES_UPDATE_KEY,MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString(PREFERENCES_PREVIOUS_KEY, val);
		// commit writes synchronously and reports whether the write succeeded; onCreate uses that
		// result as a condition.
		return editor.commit();
	}
	
	/**
	 * 前回アップデート確認日を取得する。
	 * 値が存在しない場合にはnullを返す
	 * 
	 * @return	前回アップデート確認日（Date）
	 */
	private Date getPreviousDate(){
		SimpleDateFormat dateFmt = new SimpleDateFormat(mDateFormat , Locale.JAPANESE);
		String dateStr = getPreferencesKey();
		Date prevDate = null;
		
		if (dateStr != ""){
			try {
				// A stored string that does not match yyyy/MM/dd makes parse fail, and the method
				// then returns null.
				prevDate = dateFmt.parse(dateStr);
			} catch (ParseException e) {
				prevDate = null;
			}
		}
		return prevDate;
	}
	
	/**
	 * 今日の日付に前回アップデート確認日を更新する。
	 * 
	 * @return	プリファレンス保存可否
	 */
	private boolean setToday(){
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat dateFmt = new SimpleDateFormat(mDateFormat, Locale.JAPANESE);
		String todayStr = dateFmt.format(today);
		
		return setPreferencesKey(todayStr);
	}
	
	/**
	 * 一定期間経過後かを判断する。
	 * 
	 * @param	prevDate	  前回アップデート確認日
	 * @return	true:一定期間経過後 false:未経過
	 */
	private static boolean isElapsedTime(Date prevDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(prevDate);
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		// Calendar is lenient by default, so passing the year's end rolls over: day 360 plus 7
		// gives 367, which in a 365-day year becomes day 2 of the next year.
		dayOfYear += 7; //7日経過したら表示
		cal.set(Calendar.DAY_OF_YEAR,dayOfYear);
		
		Calendar todayCal = Calendar.getInstance();
		// True only when the shifted moment, which keeps prevDate's time of day, is before the
		// current moment.
		int rtn = cal.compareTo(todayCal);
		if (rtn < 0)	return true;
		return false;
	}
	
	/**
	 * 更新確認を行うか判断する。
	 * 
	 * @return	常にfalse
	 */
	private boolean isUpdate(){
		return false;
	}

	/**
	 * ファイルを読み込み、最初の空でない行を"."で区切ったリストを返す
	 * 
	 **/
	private ArrayList<String> getCurrentVersion(String path) {
        FileReader fr = null;
        ArrayList<String> list = new ArrayList<String>();

        try {
            fr = new FileReader(path);

            BufferedReader br = null;
            try {
                br = new BufferedReader(fr);

                String str;
                // Blank lines yield no tokens and are skipped; the first line with any token ends
                // the loop, so "1.2.3" gives ["1", "2", "3"].
                while ( (str = br.readLine()) != null) {
                	StringTokenizer tokens = new StringTokenizer(str, ".");
                	while(tokens.hasMoreTokens()){
                		String subStr = tokens.nextToken();
                		list.add(subStr);
                	}
                	if (list.size() > 0 ) break;
                }
            } catch (IOException e) {

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e1) {
                    }
                }
            }
        } catch (FileNotFoundException e) {

        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                }
            }
        }
        
        // A missing file or a read error gives an empty or partly filled list rather than an
        // exception.
        return list;
    }

    // 数字かの判定
    static boolean isInteger(String str){
        try {
            // Only whole strings that fit in an int pass, so "", "3a" and " 3" are not integers;
            // tokens are not trimmed on the download side.
            Integer.parseInt(str);
        } catch (NumberFormatException e){
            return false;
        } 
        return true;
    }

	/**
	 * Update版の有無
	 * @param downloadList ダウンロードしたバージョン番号のリスト
	 * @return true : 更新あり / false : 無
	 * 
	 **/
	private boolean isNewVersion(ArrayList<String> downloadList) {
		
		boolean isNew = false;
		
		String appVerStr = this.getString(R.string.app_ver);
		StringTokenizer tokens = new StringTokenizer(appVerStr, ".");
		// i indexes downloadList and advances only when two parts are equal, so skipped app parts
		// do not consume download parts.
		int i=0;
		while(tokens.hasMoreTokens()){
    		String subStr = tokens.nextToken().trim();
    		// Non-integer app parts are skipped: for app_ver "1.x.2", part 2 is compared with
    		// download part index 1.
    		if (isInteger(subStr)) {
        		int appVer = 0;
        		int downloadVer = 0;
        		appVer = Integer.parseInt(subStr) ;

        		// A missing or non-integer download part counts as no update. Example: for app_ver
        		// 1.2.3 the result is true for 1.2.4 and 2.0.0, and false for 1.2.3, 1.1.9 and 1.2.
        		if (i >= downloadList.size() || !isInteger(downloadList.get(i))) {
        			isNew = false;
        			break;
        		}
        		downloadVer = Integer.parseInt(downloadList.get(i));
        		//downloadListのバージョンが小さい場合
        		if ( downloadVer < appVer){
        			isNew = false;
        			break;
        		//downloadListのバージョンが大きい場合
        		} else if ( downloadVer > appVer){
        			isNew = true;
        			break;
        		//最後の項目まで一致である場合はfalseとする。
        		} else if ( downloadVer == appVer && !tokens.hasMoreTokens()){
        			isNew = false;
        		// それ以外の場合
        		} else {
        			// Equal parts with more app parts left set true only for now; a later part, or
        			// a missing download part, decides the result.
        			isNew = true;
	        		i++;
        		}
    		}
		}
		return isNew;
	}

	private boolean isLatestVersion() {

		String[] args = new String[1];
		args[0] = "";
		
		boolean isNewVer = false;

		// args is passed as an out-parameter, and args[0] is then read as the path of the
		// downloaded version file.
		if (FtpConnection.downloadversiontext(args) == true) {
			ArrayList<String> downLoadList = getCurrentVersion(args[0]);
			isNewVer = isNewVersion(downLoadList); // 新バージョンがあるかのチェックを行う。
		}
		return isNewVer;

	}

	private boolean invokeEasyInstaller() {
		// EasyInstallerをアクティビティ表示
		boolean isExist = false;
		Intent intent;
		PackageManager pm = getPackageManager();
	    // The launch intent is looked up by package name; any exception from starting it is turned
	    // into false.
	    intent = pm.getLaunchIntentForPackage("mobi.infolife.installer");

	    try {
			startActivity(intent);
	    	isExist = true;
	    } catch (Exception e) {
	    	isExist = false;
	    }
		return isExist;
	}

	private boolean invokeUpdate(){
		
		boolean isExist = false;
		Log.d("FtpConnection", "download start");
		Intent intent = new Intent(getApplicationContext(), DownLoadProgress.class);
		// Starts the download screen and finishes this one; the result is always true.
		startActivity(intent);
		isExist = true;
		//done
		finish();
	
		return isExist;
	}

	/**
	 * メインメニュー画面を起動して本画面を終了する。
	 * （インストールキー再試行中の場合は起動しない）
	 */
	private void showMainMenuActivity(){
		// The retry flag suppresses the menu launch only once, because it is cleared below on
		// every call.
		if (Global.IsInstallKeyRetry == false) {
			Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
			startActivity(intent);
		}
		Global.IsInstallKeyRetry = false;
		finish();
	}
}
