/*
 * Runs the install-key setup screen: on start it picks one of three paths, a retry after a failed
 * install command, a saved configuration, or a first install. From those it either forwards to
 * UpdateCheckActivity, shows the entry form, or toasts and finishes. The Execute handler validates
 * the form, saves it to the "yamaha_countryid_shopid" preferences, checks the stored key and the
 * network, and runs YmanConnection.setupInstallKey. On success it records completion in the
 * separate "yamaha_datasave" preferences. Globals are loaded and written throughout, so the order
 * of reads and commits matters. An optional location-settings dialog is shown from a worker thread
 * that blocks until the dialog is dismissed.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.ydis.common.CsvWriteInstallKey;
import com.dalratix.ydis.common.YmanConnection;

import java.util.concurrent.CountDownLatch;

public class ValidityCheckActivity extends Activity {
	/**
	 * Name of the preferences file that holds device name, country, shop, install flag, key and
	 * level; initPreferences and initializeCommitValues clear it completely.
	 */
	private final String PREFERENCES_KEY         = "yamaha_countryid_shopid";	//アプリ情報保存場所
	private final String PREFERENCES_DEVICE_NAME = "device_name";
	private final String PREFERENCES_COUNTRY_KEY = "country_id";
	private final String PREFERENCES_SHOP_KEY    = "shop_id";
	private final String PREFERENCES_INSTALL_KEY = "install_key";
	private final String PREFERENCES_INSTALL_KEY_ID = "install_key_id";
	/**
	 * Stored under this exact spelling, so every read and write of the level must use this
	 * constant.
	 */
	private final String PREFERENCES_INSTALL_LEVEL = "inatall_level";	//インストールレベル

	private EditText mDeviceName = null;
	private EditText mCountryIdEdit = null;
	private EditText mShopIdEdit = null;
	private EditText mInstallKeyEditA = null;
	private EditText mInstallKeyEditB = null;
	private EditText mInstallKeyEditC = null;
	private EditText mInstallKeyEditD = null;
	private Button mExecute = null;
	private Button mCancel = null;

	private TextView mTxDeviceName = null;
	private TextView mTxCountryId = null;
	private TextView mTxShopId = null;
	private TextView mTxInstallkey = null;

	/**
	 * Set to the activity by showGpsSettingsAlert so the dialog's OK listener can start the
	 * location settings screen.
	 */
	private Context  mGpsContext = null;
	/**
	 * True once the user pressed OK in the location dialog, or once its dismissal has been
	 * handled; onResume uses it to move on after returning from settings.
	 */
	private boolean  mGpsSetuped = false;
	/**
	 * Created when the activity is constructed, so it posts to the UI thread;
	 * showDialogWaitDismiss uses it to show the dialog there.
	 */
	private Handler handler = new Handler();

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validity_check);
		// initControll must follow setContentView because it looks up the views, and it also
		// restores country, shop and level into Global before the branches below.
		initControll();

        YmanConnection.setActivity(this);
        Global.AppVersionForYman = getString(R.string.app_ver_foryman);

		// インストールコマンド失敗の再実行
		if (Global.IsInstallKeyRetry) {
			// The name is saved with the device-name header resource prepended (see
			// setCommitValues); here it is shown without its first four characters.
			mDeviceName.setText(getDeviceNameID().substring(4));
			mCountryIdEdit.setText(getCountryID());
			mShopIdEdit.setText(getShopID());
			showLayout(true);
		}
		else if (isExsitKeys()) {	// インストールキー既存
			// 有効インストールキー
			if (checkInstallKey()) {
				// ネット接続確認
				if (checkInternetConnection()) {
					// 既にYmanへインスコ済み→更新へ
					if(Global.InstallCompleteFlg)
					{
						showUpdateCheckActivity();
					}
					else {
						// 未インストールなのでインストール処理を表示
						mDeviceName.setText(getDeviceNameID().substring(4));
						mCountryIdEdit.setText(getCountryID());
						mShopIdEdit.setText(getShopID());
						showLayout(true);
					}
				}
				else {
					// 更新不可
					Toast.makeText(getApplicationContext(), getString(R.string.install_internet_con_not_connection), Toast.LENGTH_LONG).show();
					finish();
				}

			}
			// 無効キー
			else {
				Toast.makeText(getApplicationContext(), getString(R.string.install_invalid_parameter), Toast.LENGTH_LONG).show();
				finish();
			}

		}
		// 初回インストール
		else {
			initPreferences();
			showLayout(true);
		}
	}

	/**
	 * エントリーボックス、ボタン表示
	 * @param isVisible true:表示 false:非表示
	 */
	private void showLayout(boolean isVisible) {
		// Hiding uses INVISIBLE, so the form keeps its space in the layout.
		LinearLayout lay = (LinearLayout)findViewById(R.id.VALIDITY_CHECK_LAYOUT);
		lay.setVisibility((isVisible)? View.VISIBLE : View.INVISIBLE );
	}

	/**
	 * コントロール初期化
	 */
	private void initControll() {
		mDeviceName = (EditText)findViewById(R.id.DEVICE_NAME);
		mCountryIdEdit =(EditText)findViewById(R.id.COUNTRY_ID_EDIT);
		mShopIdEdit =(EditText)findViewById(R.id.SHOP_ID_EDIT);
		mInstallKeyEditA =(EditText)findViewById(R.id.INSTALL_KEY_EDIT_A);
		mInstallKeyEditB =(EditText)findViewById(R.id.INSTALL_KEY_EDIT_B);
		mInstallKeyEditC =(EditText)findViewById(R.id.INSTALL_KEY_EDIT_C);
		mInstallKeyEditD =(EditText)findViewById(R.id.INSTALL_KEY_EDIT_D);

		mTxDeviceName = (TextView)findViewById(R.id.txtViDeviceName);
		mTxCountryId = (TextView)findViewById(R.id.txtViCountryID);
		mTxShopId = (TextView)findViewById(R.id.txtViShopID);
		mTxInstallkey = (TextView)findViewById(R.id.txtViInstallkey);


		mExecute = (Button)findViewById(R.id.EXECUTE_BUTTON);
		mExecute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 有効ワランティカード
				if (isValidWarrant()) {
					// 有効インストールキー
					if (checkInstallKey()) {
						// ネット接続確認
						if (checkInternetConnection()) {
							// インストールコマンド実行
							if (YmanConnection.setupInstallKey()) {

								// 更新チェック
								Global.InstallCompleteFlg = true;
								// Completion is kept in "yamaha_datasave", not in the key file, so
								// clearing the key preferences does not reset it.
								SharedPreferences pref = getSharedPreferences("yamaha_datasave", MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();

								editor.putBoolean("install_complete", Global.InstallCompleteFlg);
								editor.commit();

								// インストールレベル保存
								editor = getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE).edit();
								// The level is written again after the install command, presumably
								// because setupInstallKey may change Global.InstallKeyLevel.
								editor.putInt(PREFERENCES_INSTALL_LEVEL, Global.InstallKeyLevel);
								editor.commit();

								showUpdateCheckActivity();
								hideSoftwareKeybord();
							}
							// インストール失敗
							else {
								// The form stays open; checkStatus marks the field matching
								// Global.YmanStatus so the user can correct it and press Execute
								// again.
								checkStatus();
							}
						}
						else {
							// 更新不可
							Toast.makeText(getApplicationContext(), getString(R.string.install_internet_con_not_connection), Toast.LENGTH_LONG).show();
							finish();
						}
					}
					// 無効キー
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.install_invalid_parameter), Toast.LENGTH_LONG).show();
						finish();
					}
				}
				// 無効ワランティカードの値
				else {
					// Unlike the other failures, this one does not finish, so the user can correct
					// the red-labelled fields.
					Toast.makeText(getApplicationContext(), getString(R.string.initial_setteing_failed_authentication), Toast.LENGTH_LONG).show();
				}
			}
		});

		mCancel = (Button)findViewById(R.id.CANCEL_BUTTON);
		mCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Clearing the retry flag stops the next start of this screen from reopening the
				// form with the old values.
				Global.IsInstallKeyRetry = false;	// 再実行の場合も止める
				finish();
			}
		});

		// データ復元
		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
		// Missing entries become "" and 0, the same values isExsitKeys treats as not configured.
		Global.Country_id = pref.getString(PREFERENCES_COUNTRY_KEY, "");
		Global.Shop_id = pref.getString(PREFERENCES_SHOP_KEY, "");
		Global.InstallKeyLevel = pref.getInt(PREFERENCES_INSTALL_LEVEL, 0);	// 未保存時は0
	}

	/**
	 * 入力時のキーボードを閉じる
	 */
	private void hideSoftwareKeybord() {
		// キーボード非表示可
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * 次の画面へ
	 */
	private void showUpdateCheckActivity() {
		// 更新チェック画面へ遷移
		Intent intent = new Intent(getApplicationContext(), UpdateCheckActivity.class);
		startActivity(intent);
		// The activity finishes right after starting the next screen, so this screen is not left
		// on the back stack.
		finish();
		return;
	}

	/**
	 * ネット接してるかのチェック確認
	 * @return true:成功 false:失敗
	 */
	private boolean checkInternetConnection() {
		// When the install is already complete, the method returns true without looking at the
		// network.
		boolean ret = true;

		// インストールフラグ抽出
		SharedPreferences pref = getSharedPreferences("yamaha_datasave", MODE_PRIVATE);
		Global.InstallCompleteFlg = pref.getBoolean("install_complete", false);

		// Installされてない時のみ実行
		if (!Global.InstallCompleteFlg) {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means no connection; a connected network is not otherwise
			// verified.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * インストールキー確認
	 * @return true:成功 false:失敗
	 */
	private boolean checkInstallKey() {
		boolean ret = false;
		String devicename = getDeviceNameID();
		String installKey = getInstallKeyId();

		// Both the saved name and the saved dashed key must be non-empty; otherwise everything in
		// the key preferences is wiped and InstallCompleteFlg is cleared.
		if ((installKey.length()>0) && (devicename.length()>0)) {
			CsvWriteInstallKey.InitializeFile(devicename, installKey);
			ret = true;
		}
		else {
			initializeCommitValues();
		}

		return ret;
	}

	/**
	 * インストールキー有無チェック
	 * @return true:あり(設定済み) false:なし(インストールのみ)
	 */
	private boolean isExsitKeys() {
		boolean ret = false;
		
		// データ復元
		Global.InstallKeyLevel=getInstallKeyLevel();
		String dname = getDeviceNameID();
        Global.Device_name = dname;
        Global.Registration_key = getInstallKeyId().replaceAll("-", "");

		if((dname.length()> 0) &&
			(getCountryID().length() > 0) &&
			( getShopID().length() > 0) &&
			( getInstallKey().equals("true"))
			 ) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 初期化
	 */
	private void initializeCommitValues() {
		Global.InstallCompleteFlg = false;	// 未インストール
		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// 値クリアー
		editor.clear().commit();
	}

	/**
	 * パラメータ保存
	 * @return true:成功 false:失敗
	 */
	private boolean setCommitValues() {
		boolean ret = false;
		// The saved name is the header resource followed by the typed text, and Global.Device_name
		// gets the same combined value.
		String devicename = new StringBuilder(getString(R.string.initial_setteing_devicename_header)).append(mDeviceName.getText().toString()).toString();
        Global.Device_name = devicename;
		String countryid = mCountryIdEdit.getText().toString();
		String shopid = mShopIdEdit.getText().toString();
		String installKeyA = mInstallKeyEditA.getText().toString();
		String installKeyB = mInstallKeyEditB.getText().toString();
		String installKeyC = mInstallKeyEditC.getText().toString();
		String installKeyD = mInstallKeyEditD.getText().toString();
		// Two forms of the key are kept: dashed in preferences, e.g. "Y1A02-020-...", and joined
		// without dashes in Global.Registration_key.
		String installKey = String.format("%s-%s-%s-%s", installKeyA, installKeyB, installKeyC, installKeyD);
		Global.Registration_key = String.format("%s%s%s%s", installKeyA, installKeyB, installKeyC, installKeyD);
		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// 保存値
		editor.putString(PREFERENCES_DEVICE_NAME, devicename);
		editor.putString(PREFERENCES_COUNTRY_KEY, countryid);
		editor.putString(PREFERENCES_SHOP_KEY, shopid);
		editor.putString(PREFERENCES_INSTALL_KEY, "true");
		editor.putString(PREFERENCES_INSTALL_KEY_ID, installKey);
		editor.putInt(PREFERENCES_INSTALL_LEVEL, Global.InstallKeyLevel);
		// Global country and shop are updated only when the commit reports success, while the
		// device name and registration key were already set above.
		ret = editor.commit();
		if (ret) {
			Global.Country_id = countryid.toString();
			Global.Shop_id = shopid.toString();
		}

		return ret;
	}

	/**
	 * エントリーボックス判定
	 * @return true:すべて成功 false:入力不備在り
	 */
	private boolean isValidWarrant() {
		boolean ret = false;

		// All checks run left to right and stop at the first failure, so only fields up to the
		// failing one get their label colour updated.
		if (     isDeviceNameId() 		/* 機器ID */
			 &&	isVaildCountryId()  /* 仕向け */
			 &&	isValidShopId()		/* ショップID */
			 &&	(isValidInstallKey() || isValidInstallKey2R3()) /* インストールキー */
		) {

			ret = setCommitValues();
		}
		return ret;
	}

	/**
	 * 機器ID妥当性判定
	 * @return true:成功 false:失敗
	 */
	private boolean isDeviceNameId() {
		boolean ret = false;
		if (mDeviceName != null) {

			String devicename = mDeviceName.getText().toString();

			if ( devicename.length() > 0 &&
					devicename.matches("[0-9]{5}T|[0-9]{6}")
				){
				ret = true;
				mTxDeviceName.setTextColor(Color.BLACK);
			}
			else {
				mTxDeviceName.setTextColor(Color.RED);
			}
		}

		return ret;
	}

	/**
	 * 仕向け地妥当性判定
	 * @return true:成功 false:失敗
	 */
	private boolean isVaildCountryId() {

		boolean ret = false;
		if (mCountryIdEdit != null) {

			String countryid = mCountryIdEdit.getText().toString();

			// replaceAll keeps the length, so this only requires at least one non-blank character.
			if (countryid.trim().replaceAll(" ", "_").length()>=1) {
				ret = true;
				mTxCountryId.setTextColor(Color.BLACK);
			}
			else {
				mTxCountryId.setTextColor(Color.RED);
				
			}
		}

		return ret;
	}

	/**
	 * ショップID妥当性判定
	 * @return true:成功 false:失敗
	 */
	private boolean isValidShopId() {

			boolean ret = false;
			String shopid = "";

			if (mShopIdEdit != null) {

				shopid = mShopIdEdit.getText().toString();
				// Only this normalised copy is validated; setCommitValues saves the raw field
				// text.
				shopid = shopid.trim().replaceAll(" ", "_");

				if (
						shopid.length() > 0 &&
						shopid.matches("^[\\u0020-\\u007E]+$")
					) {
					ret = true;
					mTxShopId.setTextColor(Color.BLACK);
				}
				else {
					mTxShopId.setTextColor(Color.RED);
				}
			}

		return ret;
	}

	/**
	 * インストールキーの妥当性判定
	 * @return true:成功 false:失敗
	 */
	private boolean isValidInstallKey() {

		boolean ret = false;

		// Fixed-pattern key: first field ends in "02", second is exactly "020", third is five
		// digits, a capital letter and a digit, fourth is four hex digits followed by E.
		if ((mInstallKeyEditA.getText().toString().matches("Y[0-9][A-Z]02")) &&
			(mInstallKeyEditB.getText().toString().matches("0[2]0")) &&
			(mInstallKeyEditC.getText().toString().matches("[0-9]{5}[A-Z][0-9]")) &&
			(mInstallKeyEditD.getText().toString().matches("[0-9A-F]{4}E"))){
			ret = true;
			mTxInstallkey.setTextColor(Color.BLACK);
		}

		if( ret == false) {
			mTxInstallkey.setTextColor(Color.RED);
		}
		
		return ret;
	}


	/**
	 * インストールキーの妥当性判定
	 * @return true:成功 false:失敗
	 */
	private boolean isValidInstallKey2R3() {

		boolean ret = false;
		String f1 = mInstallKeyEditA.getText().toString();
		if (f1.matches("Y[0-9][A-Z][0-9]{2}")) {
			String f2 = mInstallKeyEditB.getText().toString();
			if (f2.matches("0[0-9]{2}")) {
				String f3 = mInstallKeyEditC.getText().toString();
				if (f3.matches("[0-9]{5}[A-Z][0-9]")) {
					if (mInstallKeyEditD.getText().toString().matches("[0-9A-F]{4}E")){
						// Example: A "Y1A01" gives v2 = 1 from characters 3–4, and C "01200A1"
						// gives v1 = 1 from characters 0–1; 1 + 1 = 2, so the second test runs.
						int v2 = Integer.parseInt(f1.substring(3, 5));
						int v1 = Integer.parseInt(f3.substring(0, 2));
						if ((v1 + v2 == 2) ||
							(v1 - v2 == 2)) {
							// Continuing the example, B "010" gives v2 = 10 and C "01200A1" gives
							// v1 = 20; 20 + 10 = 30 is accepted.
							v2 = Integer.parseInt(f2.substring(1, 3));
							v1 = Integer.parseInt(f3.substring(2, 4));
							int cal = v1 + v2;
							if ((cal == 30) ||
								(cal == 40) ||
								(cal == 50)) {
								ret = true;
								mTxInstallkey.setTextColor(Color.BLACK);
							}
							else {
								// Only tried when the sum misses 30, 40 and 50; the difference v1
								// − v2 may hit one of them instead.
								cal = v1 - v2;
								if ((cal == 30) ||
										(cal == 40) ||
										(cal == 50)) {
									ret = true;
									mTxInstallkey.setTextColor(Color.BLACK);
								}
							}
						}
					}
				}
			}
		}

		if( ret == false) {
			mTxInstallkey.setTextColor(Color.RED);
		}
		
		return ret;
	}


	/**
	 * 初期設定値上書き
	 */
	private void initPreferences() {
		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// 値クリアー
		editor.clear().commit();

		return;
	}

	/**
	 * 機器IDの保存データ取得
	 * @return
	 */
	public String getDeviceNameID() {
		String ret = "";

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

		ret = pref.getString(PREFERENCES_DEVICE_NAME, "");

		return ret;
	}

	/**
	 * 国IDの保存データ取得
	 * @return
	 */
	public String getCountryID() {

		String ret = "";

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

		ret = pref.getString(PREFERENCES_COUNTRY_KEY, "");

		return ret;
	}

	/**
	 * ショップIDの保存データ取得
	 * @return
	 */
	public String getShopID() {

		String ret = "";

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

		ret = pref.getString(PREFERENCES_SHOP_KEY, "");

		return ret;
	}

	/**
	 * インストールキーの保存データ取得
	 * @return
	 */
	public String getInstallKey() {

		// Defaults to "false" so an unsaved flag never equals the "true" that isExsitKeys
		// requires.
		String ret = "false";

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

		ret = pref.getString(PREFERENCES_INSTALL_KEY, "false");

		return ret;
	}

	/**
	 * インストールキー値の保存データ取得
	 * @return
	 */
	public String getInstallKeyId() {

		String ret = "";

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

		ret = pref.getString(PREFERENCES_INSTALL_KEY_ID, "");

		return ret;
	}

	/**
	 * インストールキーレベル値の保存データ取得
	 * @return
	 */
	public int getInstallKeyLevel() {

		int ret = 0;

		SharedPreferences pref = getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

		ret = pref.getInt(PREFERENCES_INSTALL_LEVEL, 0);

		return ret;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reached after returning from the location settings opened by the dialog's OK button; it
		// forwards only when a saved configuration exists.
		if (mGpsSetuped && isExsitKeys()) {
			showUpdateCheckActivity();
		}
	}

	/**
	 * インストールコマンドエラー処理
	 */
	private void checkStatus() {
		String errMsg = "";
		mTxCountryId.setTextColor(Color.BLACK);
		mTxShopId.setTextColor(Color.BLACK);
		mTxDeviceName.setTextColor(Color.BLACK);
		mTxInstallkey.setTextColor(Color.BLACK);
		// Any status other than these codes shows no message and leaves all four labels black.
		switch (Global.YmanStatus)	{
		// -17 falls through to the -15 branch and is handled the same way.
		case -17:
		case -15:	// ADAPTERエラー
			errMsg = getString(R.string.yman_err_invalid_adapter);
			mTxDeviceName.setTextColor(Color.RED);
			mDeviceName.setFocusableInTouchMode(true);
			mDeviceName.requestFocus(View.FOCUS_UP);
			mDeviceName.setSelection(0);
			break;
		case -16:	// 無効なCOUNTRY
			errMsg = getString(R.string.yman_err_invalid_basecode);
			mTxCountryId.setTextColor(Color.RED);
			// A country error marks both the country and the shop label, but only the country
			// field gets focus.
			mTxShopId.setTextColor(Color.RED);
			mCountryIdEdit.setFocusableInTouchMode(true);
			mCountryIdEdit.requestFocus(View.FOCUS_UP);
			mCountryIdEdit.setSelection(0);
			break;
		case -37:	// インストールキー不正
			errMsg = getString(R.string.yman_err_invalid_installkey);
			mTxInstallkey.setTextColor(Color.RED);
			mInstallKeyEditA.setFocusableInTouchMode(true);
			mInstallKeyEditA.requestFocus(View.FOCUS_UP);
			mInstallKeyEditA.setSelection(0);
			break;

		}
		if (!errMsg.isEmpty()) {
			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * ダイアログが閉じられるまで待つ
	 * @param anHandler
	 * @param dialog
	 * @param cancel
	 */
	public final static void showDialogWaitDismiss(Handler anHandler,
			final Dialog dialog, final DialogInterface.OnDismissListener cancel) {
		// A single count is enough: the dismiss listener releases it exactly once.
		final CountDownLatch signal = new CountDownLatch(1);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					// countDown is in finally, so a waiting thread is released even if the
					// caller's listener throws.
					if (cancel != null) {
						cancel.onDismiss(dialog);
					}

				} finally {
					signal.countDown();
				}

			}
		});

		// A caller off the handler's looper thread posts show() and blocks until dismissal; on the
		// looper thread it shows and returns at once, because blocking there would stop the dialog
		// from being shown or dismissed.
		if (Thread.currentThread() != anHandler.getLooper().getThread()) {
			anHandler.post(new Runnable() {

				@Override
				public void run() {
					dialog.show();
				}
			});
			try {
				signal.await();
			} catch (InterruptedException e) {
			}
		} else {
			dialog.show();
		}
	}

	public void showGpsSettingsAlert()
	{
		// Reset so onResume does not move on before the user has answered this dialog.
		mGpsSetuped = false;
		mGpsContext = this;

	    final AlertDialog dlg = new AlertDialog.Builder(this)
		      .setTitle(R.string.gps_dialog_title)
		      .setMessage(R.string.gps_dialog_message)
		      .setPositiveButton(R.string.gps_dialog_button_ok, new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		              Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		              mGpsContext.startActivity(intent);
		              mGpsSetuped = true;
		          }
		      })
		      .setNegativeButton(R.string.gps_dialog_button_cancel,  new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		              dialog.cancel();
		          }
		      })
		      .create();

		// A worker thread is needed because showDialogWaitDismiss blocks until dismissal and must
		// not run on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				showDialogWaitDismiss(handler, dlg,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});

				// Runs after the dialog closes. It moves on when keys exist and OK was not
				// pressed; if OK was pressed, onResume moves on after settings. It shows the form
				// when no keys exist.
				ValidityCheckActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isExsitKeys() && (mGpsSetuped != true)) {
							showUpdateCheckActivity();
						}
						mGpsSetuped = true;
						if (!isExsitKeys()) {
							showLayout(true);
						}
					}
				});

			}
		}).start();
	}
}
