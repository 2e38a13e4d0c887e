/*
 * Shows a spinner that cannot be cancelled while FtpConnection.downloadsoftware() runs on a worker
 * thread, then handles the result on the main thread. run() stores the result in the static Ret
 * before sending an empty message to handler, which reads it. On success it launches a separate
 * installer app and closes; on failure it opens the main menu and closes. The dialog is dismissed
 * in both cases.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalratix.ydis.common.FtpConnection;

/**
 * FTPダウンロードアクティビティークラス
 */
public class DownLoadProgress extends Activity implements Runnable {
    private ProgressDialog progressDialog;
    static boolean Ret;

    /**
     * Created on the main thread, so handleMessage runs there and may touch the dialog and start
     * activities.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	if (Ret) {
		    	// FTPダウンロード成功のときはEasyInstaller起動
				if (!invokeEasyInstaller()) {
					Toast.makeText(getApplicationContext(), R.string.Update_easyinstaller_not_found, Toast.LENGTH_SHORT)
					.show();
				}
	            finish();
        	} else {
        		// FTPダウンロード失敗のときはメインメニューに戻る
	            Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
	            startActivity(intent);
	            finish();
        	}
            progressDialog.dismiss();
            return;
        }
    };

    /**
     * 生成時処理
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(DownLoadProgress.this);
        progressDialog.setTitle(getString(R.string.download_progress_title));
        progressDialog.setMessage(getString(R.string.download_progress_message));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        //プログレスダイアログ表示
        progressDialog.show();

        /**
         * ダウンロード処理を別スレッドで実行する
         */
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * FTPダウンロード実行
     */
    public void run() {
    	Ret = FtpConnection.downloadsoftware();
        handler.sendEmptyMessage(0);
    }

    /**
     * EasyInstaller起動
     */
    private boolean invokeEasyInstaller(){
		boolean ret = false;
		// getLaunchIntentForPackage returns null when that package is not installed or has no
		// launch activity. If startActivity throws, ret stays false and the caller shows a toast.
		Intent appIntent = getPackageManager().getLaunchIntentForPackage("mobi.infolife.installer");
		try {
			startActivity(appIntent);
			ret = true;
	    } catch (Exception e){
	    }
        return ret;
	}
}
