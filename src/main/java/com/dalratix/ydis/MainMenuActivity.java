/*
 * Runs the main menu. onCreate wires eight buttons to one click handler, publishes the activity
 * through Global.MainMenuContext, syncs stored settings into Global and, unless the launching
 * intent says otherwise, calls Initialize. onClick opens the monitor, tachometer and inspect
 * screens only while Global reports both a Bluetooth link and a loaded DB file, and hands
 * diagnosis-record and DBW-reset requests to the shared CommunicationAlgorithm. The GPS tracker is
 * created and started in onResume and stopped in onPause. onDestroy stops the communication
 * timers, ends the diagnostic session if connected, and stops the Bluetooth service.
 */
package com.dalratix.ydis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainMenuActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "main";

	// OptionMenu用item
	private static final int MENU_ID_MENU3 = 4;
	
	private Button mBtnDiagnosisRecord;
	private Button mBtnEngineMonitor;
	private Button mBtnInspectEngine;
	private Button mBtnInspectIdling;
	private Button mBtnSomeFiles;
	private Button mBtnTachoMeter;
	private Button mBtnSetting;
	private Button mBtnResetDBW;
	
	private boolean mVideoFlg;
	private VideoView mVideoViLogo;
	
	/**
	 * Read from the INTENT_KEY_DESTROY_CHECK extra in onCreate and then forced to true, so it only
	 * decides whether onCreate calls Initialize. onDestroy always sees true.
	 */
	private boolean destroyCheckFlg;
    
	@Override
	// 生成
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		// The theme must be applied before super.onCreate and setContentView so that the inflated
		// layout uses it.
		setTheme(Global.ActivityTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		
		// Buttonの処理
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// 故障診断履歴Button
		mBtnDiagnosisRecord = (Button) findViewById(R.id.btnDiagnosisRecord);
		mBtnDiagnosisRecord.setOnClickListener(this);
		
		// エンジンモニターButton
		mBtnEngineMonitor = (Button) findViewById(R.id.btnEngineMonitor);
		mBtnEngineMonitor.setOnClickListener(this);
		
		// データ保管一覧Button
		mBtnSomeFiles = (Button) findViewById(R.id.btnSomeFiles);
		mBtnSomeFiles.setOnClickListener(this);		
		
		// テコメーターButton
		mBtnTachoMeter = (Button)findViewById(R.id.btnTachoMeter);
		mBtnTachoMeter.setOnClickListener(this);	
		
		// 定置点検Button
		mBtnInspectEngine = (Button)findViewById(R.id.btnInspectEngine);
		mBtnInspectEngine.setOnClickListener(this);		
		
		// アイドリング点検Button
		mBtnInspectIdling = (Button)findViewById(R.id.btnInspectIdling);
		mBtnInspectIdling.setOnClickListener(this);		

		// DBWリセットButton
		mBtnResetDBW = (Button)findViewById(R.id.btnInspectResetDBW);
		mBtnResetDBW.setOnClickListener(this);		
		
		// Setting Button
		mBtnSetting = (Button) findViewById(R.id.btnSetting);
		mBtnSetting.setOnClickListener(this);		
		
		Intent intentDestroy = getIntent();
		destroyCheckFlg = intentDestroy.getBooleanExtra(getString(R.string.INTENT_KEY_DESTROY_CHECK), true);
		
		// メインメニューアクティビティコンテキスト保存
		Global.MainMenuContext = this;
		Global.RebootCheckFlg = true;
		
		// 設定の保存値をメモリに反映
		MakePreferences();
		
		// エンジンモニタ用自動保存フラグ
		GetEngineSavePreferences();

		// A missing extra counts as true, so a plain launch resets AutoPairingCount and runs
		// Initialize. An explicit false skips both.
		if (destroyCheckFlg) {
			Global.AutoPairingCount = 0;
			Initialize();
		}

		DisplaySplashFlg = false;	

		// Set back to true here so this instance's onDestroy always runs the teardown, even when
		// the launch extra was false.
		destroyCheckFlg = true;
		super.StoragePathCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
        // createGps must come before gpsStart, because GpsAccessor.Gps() returns null until a
        // GpsTrack exists. Later resumes reuse the first tracker.
        GpsAccessor.Get().createGps(this);
        gpsStart();
	}


	@Override
	public synchronized void onPause() {
		super.onPause();
    	Log.d(TAG, "onPause");
        // onResume always runs before onPause, so the tracker created there exists when it is
        // stopped here.
        gpsStop();
	}
    
    @Override
    public void onStop() {
        super.onStop();
    	Log.d(TAG, "onStop");
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		Log.d(TAG, "onDestroy");
		
		// Teardown order: the periodic communication timer and the timeout timer stop first,
		// EndDiagnostic is sent only while the link is up and a CommunicationAlgorithm exists, and
		// the BluetoothService is stopped last.
		if (destroyCheckFlg) {
			Global.RebootCheckFlg = false;

			// CommunicationAlgorithmのオブジェクトが生成されているかチェック
			if (Global.mCommunicationAlgorithm != null) {
				// 通信タイマーが実行されていたら停止させる
				Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
				// タイムアウトタイマーの停止
				Global.mCommunicationAlgorithm.TimeoutTimerStop();
			}		
			
			// BluetoothServiceのオブジェクトが作成されているかチェック
			if (Global.mBTService != null) {
				if (Global.BTConnectionSuccessFlg) {	
					if (Global.mCommunicationAlgorithm != null) {
						// 診断終了
						Global.mCommunicationAlgorithm.EndDiagnostic(Global.mBTService);
					}
				}
				
				// サービス終了
				Global.mBTService.stop();
			}
		}
		
		// 切断メッセージ表示
		Toast.makeText(getApplicationContext(), getString(R.string.disconnect_adapter), Toast.LENGTH_LONG).show();						
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ActivityMode = false;
		if(Global.ActivityTheme == R.style.MyLightTheme){
			ActivityMode = false;
		}
		else{
			ActivityMode = false;
		}
		
		// Adds a single About item; onOptionsItemSelected matches its id, MENU_ID_MENU3 (4).
		menu.add(0, MENU_ID_MENU3, 0, getString(R.string.common_menu_about));
		menu.findItem(MENU_ID_MENU3).setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
		switch (item.getItemId()) {
		// Shows the About dialog through the support fragment manager. Any other item id goes to
		// the base class.
		case MENU_ID_MENU3:
			AboutDialog dialog = new AboutDialog();
			dialog.show(getSupportFragmentManager(), getString(R.string.aboutdialog_title));
			break;
			
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent =null;
		
		
		// For the diagnosis record, a sys-data check code of 1 does nothing. Otherwise only a
		// progress dialog is opened and GetDiagRecordFlg is set on the shared
		// CommunicationAlgorithm; no request is sent from this method.
		switch (v.getId()) {
		// 故障診断履歴Button
		case R.id.btnDiagnosisRecord:
			
			// Bluetooth接続が成功しているかチェック
			if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
				// 機体接続しているかチェック
				if (Global.m_DBFileReader.getSysData().getCheckCode() == 1) {
					// 機体未接続時は何もしない
				}
				else {
					// プログレスダイアログ作成
					Global.mCommunicationAlgorithm.ProgressDialogRun(Global.MainMenuContext, getString(R.string.mainmenu_click_diagrecord_proceeding));

					// 故障診断履歴実行フラグをセット
					Global.mCommunicationAlgorithm.GetDiagRecordFlg = true;
				}
			}
			else {
				Toast.makeText(Global.MainMenuContext, getString(R.string.mainmenu_click_diagrecord_offline), Toast.LENGTH_SHORT).show();
			}
			break;

		// エンジンモニターButton
		case R.id.btnEngineMonitor:
			if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {

				intent = new Intent(Global.MainMenuContext, EngineMonitorActivity.class);
				// REQUEST_RE_CONNECT is shared with both inspect screens, so the result alone does not
				// tell which screen returned.
				startActivityForResult(intent, REQUEST_RE_CONNECT);
			}
			else {
				Toast.makeText(Global.MainMenuContext, getString(R.string.mainmenu_click_enginemonitor_offline), Toast.LENGTH_SHORT).show();
			}
			break;
		
		// テコメーターButton
		case R.id.btnTachoMeter:
			
			// 機体接続されているかチェック	
			if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
				
				// IsTachoDigital is loaded from PREFERENCES_TACHO_DIGITAL in
				// GetEngineSavePreferences. False selects TachoMeterActivity and true selects
				// TachoMeterDigitalActivity.
				if (!Global.IsTachoDigital) {
					intent = new Intent(Global.MainMenuContext, TachoMeterActivity.class);
				}

				else {
					intent = new Intent(Global.MainMenuContext, TachoMeterDigitalActivity.class);		
				}
				
				startActivity(intent);
			}
			else {
				Toast.makeText(Global.MainMenuContext, getString(R.string.mainmenu_click_tachometer_offline), Toast.LENGTH_SHORT).show();
			}
			break;
			
		// SomeFilesButton
		case R.id.btnSomeFiles:
			
			// StoragePathが存在するかチェック	
			if (StoragePathExistCheck()) {
				// Opening the file list needs no Bluetooth link or DB file, only the
				// storage-folder check.
				intent = new Intent(Global.MainMenuContext, SomeFilesActivity.class);
				startActivity(intent);
			}
			else {
				Toast.makeText(Global.MainMenuContext, getString(R.string.mainmenu_click_somefiles_no_dir), Toast.LENGTH_SHORT).show();
			}
			break;

		// InspectEngineButton(定置)
		case R.id.btnInspectEngine:
			
			// Bluetooth接続が成功しているかチェック
			if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
				
				// The break inside this if leaves the whole switch, so no activity starts. The
				// click checks IsThresholdLoaded, while updateActivity enables this button from
				// IsThresholdStopLoaded.
				if(Global.IsThresholdLoaded != true) {
					Toast.makeText(Global.MainMenuContext, getString(R.string.enginemonitor_not_exist_th), Toast.LENGTH_SHORT).show();
					break;
				}
				
				intent = new Intent(Global.MainMenuContext, InspectEngineActivity.class);
				startActivityForResult(intent, REQUEST_RE_CONNECT);
			} else {
				Toast.makeText(Global.MainMenuContext, getString(R.string.mainmenu_click_inspectengine_offline), Toast.LENGTH_SHORT).show();
			}
			break;
			
		// InspectIdling(アイドリング)
		case R.id.btnInspectIdling:
			
			// Bluetooth接続が成功しているかチェック
			if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg){
				
				// The break inside this if leaves the whole switch, so no activity starts. The
				// click checks IsThresholdLoaded, while updateActivity enables this button from
				// IsThresholdIdleLoaded.
				if(Global.IsThresholdLoaded != true) {
					Toast.makeText(Global.MainMenuContext, getString(R.string.enginemonitor_not_exist_th), Toast.LENGTH_SHORT).show();
					break;
				}
				
				intent = new Intent(Global.MainMenuContext, InspectIdlingActivity.class);	
				startActivityForResult(intent, REQUEST_RE_CONNECT);
			} else {
				Toast.makeText(Global.MainMenuContext, getString(R.string.mainmenu_click_inspectidling_offline), Toast.LENGTH_SHORT).show();
			}
			break;
		
		// resetDBWButton
		case R.id.btnInspectResetDBW:
			// DBWリセットが可能かチェック
			if (!Global.mCommunicationAlgorithm.DBWResetEnable()) {
				// No connection flags are checked for the DBW reset, so
				// Global.mCommunicationAlgorithm must already exist. DBWResetEnable alone decides
				// between this toast and the progress dialog.
				Toast.makeText(this, getString(R.string.DBW_Reset_disable), Toast.LENGTH_SHORT).show();
			}
			else {
				// プログレスダイアログ作成
				Global.mCommunicationAlgorithm.ProgressDialogRun(this, getString(R.string.DBW_Reset_proceeding));
			}
			break;
		// SettingButton
		case R.id.btnSetting:
			// Settings open without any connection or storage check.
			intent = new Intent(Global.MainMenuContext, AppConfigActivity.class);
			startActivity(intent);
			break;
		
		default: break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * 画面のレイアウトを更新する。
	 */
	@Override
	protected void updateActivity() {
		// Each inspect button is enabled from its own threshold flag. The null checks skip buttons
		// that onCreate has not looked up yet.
		if (mBtnInspectIdling != null) {
			mBtnInspectIdling.setEnabled(Global.IsThresholdIdleLoaded);
		}
		if (mBtnInspectEngine != null) {
			mBtnInspectEngine.setEnabled(Global.IsThresholdStopLoaded);
		}
	}

	// Preferencesでの環境設定情報の設定・取得
	public void MakePreferences() {
		
		// Preferencesクラスの生成
		SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_SAVE_KEY, MODE_PRIVATE);
		// Each value is read with its default and written straight back, so after the first run
		// every key exists explicitly in its file. For example, a fresh install stores speed unit
		// "km/h" and autosave false. commit writes synchronously on the calling thread.
		String strLastSaveKey = pref.getString(Global.PREFERENCES_LAST_SAVE_PRODUCT_NO_KEY, "");
		String strDay = pref.getString(Global.PREFERENCES_LAST_SAVE_DAY_KEY, "");
		
		// Preferencesにデータを設定
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Global.PREFERENCES_LAST_SAVE_PRODUCT_NO_KEY, strLastSaveKey);
		editor.putString(Global.PREFERENCES_LAST_SAVE_DAY_KEY, strDay);
		editor.commit();
		
		// The second pass applies the same read-and-rewrite to the five settings keys in the
		// PREFERENCES_KEY file.
		pref = getSharedPreferences(Global.PREFERENCES_KEY, MODE_PRIVATE);
		boolean bEngine = pref.getBoolean(Global.PREFERENCES_ENGINEMONITOR_AUTOSAVE, false);
		String strSpeedUnit = pref.getString(Global.PREFERENCES_SPEEDUNIT, "km/h");
		boolean bGpsdata = pref.getBoolean(Global.PREFERENCES_GPS_LOWENERGY, false);
		String strSavePath = pref.getString(Global.PREFERENCES_SAVEPATH, "");
		boolean bTachoDigital = pref.getBoolean(Global.PREFERENCES_TACHO_DIGITAL, false);	
		
		editor = pref.edit();
		editor.putBoolean(Global.PREFERENCES_ENGINEMONITOR_AUTOSAVE, bEngine);
		editor.putString(Global.PREFERENCES_SPEEDUNIT, strSpeedUnit);
		editor.putBoolean(Global.PREFERENCES_GPS_LOWENERGY, bGpsdata);
		editor.putString(Global.PREFERENCES_SAVEPATH, strSavePath);
		editor.putBoolean(Global.PREFERENCES_TACHO_DIGITAL, bTachoDigital);
		editor.commit();
	}

	/**
	 * 保存用Preferences を取得する。
	 */
	public void GetEngineSavePreferences() {
		// Preferencesクラスの生成
		SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_SAVE_KEY, MODE_PRIVATE);

		// Read from the PREFERENCES_SAVE_KEY file, like the save day below, while the tacho flag is
		// read from the PREFERENCES_KEY file.
		Global.LastSaveProductNo = pref.getString(Global.PREFERENCES_LAST_SAVE_PRODUCT_NO_KEY, "");
		

		pref = getSharedPreferences(Global.PREFERENCES_KEY, MODE_PRIVATE);
		Global.IsTachoDigital = pref.getBoolean(Global.PREFERENCES_TACHO_DIGITAL, false);
		
		// 日付保持
		Locale locale = Locale.getDefault();
		// The stored day is parsed as yyyy/MM/dd. The empty default on a first run throws
		// ParseException, so LastSaveDay becomes 2000/01/01 instead of staying null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", locale);
		String strDay = getSharedPreferences(Global.PREFERENCES_SAVE_KEY, MODE_PRIVATE).getString(Global.PREFERENCES_LAST_SAVE_DAY_KEY, "");
		// 日付に変換
		try {
			Global.LastSaveDay = sdf.parse(strDay);
		} catch (ParseException e) {
			Global.LastSaveDay = new Date("2000/01/01");
		}
		
		// Set to true on every call, whatever was read above.
		Global.mSaveFinished = true;
	}
	
	private void gpsStart(){
		GpsAccessor locate = GpsAccessor.Get();
		locate.Gps().startGPS();
	}
	
	private void gpsStop(){
		GpsAccessor locate = GpsAccessor.Get();
		locate.Gps().stopGPS();
	}

}
