/*
 * Builds a settings screen entirely in code. Each change is written at once to a Global field and
 * to shared preferences. Rows cover engine auto-save, a hidden GPS power-save row, speed unit,
 * tacho style and the data save folder, plus a row for re-entering the install key when the key
 * level is below 1. Choosing a folder, through the directory dialog or the restore button, goes
 * through onFileSelected. That method moves the comment file, the retransmit file and the Excel
 * folder from the current save path to the new one, then saves the new path and reloads it into
 * Global.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AppConfigActivity extends Activity implements FileOpenDialogListener
{

	// メニュー項目のメッセージ表示用ビュー
	private TextView mSdCardLabel = null;
	private CheckBox mcheckBoxShortCutCreationbutton = null;
	
	/**
	 * コンストラクタ
	 */
	public AppConfigActivity()
	{
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		createLayout();
		
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Converts 20 density-independent pixels to pixels, adding 0.5 before the int cast so the
	 * value rounds: density 1.5 gives 30.5 and then 30, and density 2.625 gives 53.0 and then 53.
	 */
	private int getPixelSize(){
		float scale = getResources().getDisplayMetrics().density;
		int pixelsize = (int)(20.0f * scale + 0.5f);
		return pixelsize;
	}

	/**
	 * 画面を作成する
	 */
	private void createLayout()
	{
		// One padding value, computed once, is used on both sides of every label on the screen.
		int pixelsize = getPixelSize();
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(linearLayout);
		
		LinearLayout linearLayoutEngine = new LinearLayout(this);
		linearLayoutEngine.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutEngine.setGravity(Gravity.CENTER_VERTICAL);
		
		CheckBox checkBoxEngine = new CheckBox(this);
		// Each checkbox starts from its Global value, and its click handler writes the new state
		// to Global before persisting it, so the running app sees the change before the preference
		// commit runs.
		checkBoxEngine.setChecked(Global.mSaveEnable);
		checkBoxEngine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBoxEngine = (CheckBox) v;
				Global.mSaveEnable = checkBoxEngine.isChecked();
				setPreferencesKey(Global.PREFERENCES_ENGINEMONITOR_AUTOSAVE, Global.mSaveEnable);
			}
		});
		
		linearLayoutEngine.addView(checkBoxEngine);
		TextView labelEngine = new TextView(this);
		labelEngine.setText(R.string.setting_menu_engine_auto_save);
		
		labelEngine.setTextSize(21f);
		labelEngine.setTextColor(Color.BLACK);
		labelEngine.setPadding(pixelsize, 0, pixelsize, 0);
		
		linearLayoutEngine.addView(labelEngine);
		
		linearLayout.addView(linearLayoutEngine);
		
		//Divider
		linearLayout.addView(createDividerHorizontalDark());
		
		LinearLayout linearLayoutGps = new LinearLayout(this);
		linearLayoutGps.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutGps.setGravity(Gravity.CENTER_VERTICAL);
		
		CheckBox checkBoxGps = new CheckBox(this);
		checkBoxGps.setChecked(Global.gpsLowEnergy);
		checkBoxGps.setOnClickListener(new CheckBox.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBoxGps = (CheckBox) v;
				Global.gpsLowEnergy = checkBoxGps.isChecked();
				setPreferencesKey(Global.PREFERENCES_GPS_LOWENERGY, Global.gpsLowEnergy);
			}
		});
		linearLayoutGps.addView(checkBoxGps);
		
		TextView labelGps = new TextView(this);
		labelGps.setText(R.string.setting_menu_gps_power_save);
		
		labelGps.setTextSize(21f);
		labelGps.setTextColor(Color.BLACK);
		labelGps.setPadding(pixelsize, 0, pixelsize, 0);
		linearLayoutGps.addView(labelGps);
		linearLayout.addView(linearLayoutGps);
		
		LinearLayout linearGpsSetting = new LinearLayout(this);
		linearGpsSetting.setOrientation(LinearLayout.HORIZONTAL);
		linearGpsSetting.setGravity(Gravity.CENTER_VERTICAL);
		
		Button btnGpsSetting = new Button(this);
		btnGpsSetting.setText(R.string.setting_menu_check_gps_setting);
		btnGpsSetting.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the system location settings screen, outside this app.
				Intent intent  = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		linearGpsSetting.addView(btnGpsSetting);
		linearLayout.addView(linearGpsSetting);
		// The GPS power-save row and the GPS settings button are fully built and wired, but GONE
		// hides them and takes up no layout space.
		linearLayoutGps.setVisibility(View.GONE);
		linearGpsSetting.setVisibility(View.GONE);
		
		LinearLayout linearLayoutUnit = new LinearLayout(this);
		linearLayoutUnit.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutUnit.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView labelSpeedUnit = new TextView(this);
		labelSpeedUnit.setText(R.string.setting_menu_speed_unit);
		labelSpeedUnit.setTextSize(21f);
		labelSpeedUnit.setTextColor(Color.BLACK);
		labelSpeedUnit.setPadding(pixelsize, 0, pixelsize, 0);
		linearLayoutUnit.addView(labelSpeedUnit);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		// The spinner entries are these literal strings, so Global.speedoMemeterUnit must hold
		// exactly km/h or mph for the loop below to select it.
		adapter.add("km/h");

		adapter.add("mph");

		Spinner spinner = new Spinner(this);
		
		// アダプタを指定
		spinner.setAdapter(adapter);
		
		//spinnerの初期位置の設定
			
		for(int i = 0; i < adapter.getCount();i++){
			// If the stored unit matches neither entry, no selection is set and the spinner stays
			// on its first item, km/h.
			if(Global.speedoMemeterUnit.equals(adapter.getItem(i))){
				spinner.setSelection(i);
			}
		}

		// Android usually reports the initial selection through onItemSelected after layout, so
		// opening the screen can write the current unit back to preferences unchanged.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner)parent;
				// The item text itself is stored, not its position, so the stored value is the
				// same string the loop above compares.
				Global.speedoMemeterUnit = (String)spinner.getSelectedItem();
	
				setPreferencesKey(Global.PREFERENCES_SPEEDUNIT, Global.speedoMemeterUnit);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}});

		linearLayoutUnit.addView(spinner);
		linearLayout.addView(linearLayoutUnit);
		
		//Divider
		linearLayout.addView(createDividerHorizontalDark());
		
		//Label
		TextView labelSD = new TextView(this);
		labelSD.setText(R.string.setting_menu_sd_card_path);
		
		labelSD.setTextSize(21f);
		labelSD.setTextColor(Color.BLACK);
		labelSD.setPadding(pixelsize, 0, pixelsize, 0);
		
		linearLayout.addView(labelSD);
		
		mSdCardLabel = new TextView(this);
		// An empty saved path means the default is in use, and the label then shows
		// StoragePathFixed. onFileSelected, by contrast, treats the default source as StoragePath.
		if(Global.DataSaveSelectPath.equals("")){
			mSdCardLabel.setText(Global.StoragePathFixed);
		}else{
			mSdCardLabel.setText(Global.DataSaveSelectPath);
		}
		mSdCardLabel.setTextSize(21f);

		mSdCardLabel.setPadding(pixelsize, 0, pixelsize, 0);
		mSdCardLabel.setClickable(true);
		mSdCardLabel.setFocusable(true);

		linearLayout.addView(mSdCardLabel);
		
		LinearLayout linearSD = new LinearLayout(this);
		linearSD.setOrientation(LinearLayout.HORIZONTAL);
		linearSD.setGravity(Gravity.CENTER_VERTICAL);
		
		Button btnInitSD = new Button(this);
		btnInitSD.setText(R.string.setting_menu_sd_card_restore);
		btnInitSD
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Restore sends the default StoragePath through the same move routine.
						// Files move back from the chosen folder, and the saved path becomes that
						// full default path rather than an empty string.
						File file = new File(Global.StoragePath);
						onFileSelected(file);
					}
				});
		
		Button btnSelectSD = new Button(this);
		btnSelectSD.setText(R.string.setting_menu_sd_card_select);
		btnSelectSD
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDirectorySelectDialog();
					}
				});

		linearSD.addView(btnInitSD);
		linearSD.addView(btnSelectSD);
		linearLayout.addView(linearSD);
		
		//Divider
		linearLayout.addView(createDividerHorizontalDark());
		
		LinearLayout linearLayoutUnitTacho = new LinearLayout(this);
		linearLayoutUnitTacho.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutUnitTacho.setGravity(Gravity.CENTER_VERTICAL);
		
		//Label
		TextView labelTachoDisplayStyle = new TextView(this);
		labelTachoDisplayStyle.setText(R.string.tacho_style_message);
		labelTachoDisplayStyle.setTextSize(21f);
		labelTachoDisplayStyle.setTextColor(Color.BLACK);
		labelTachoDisplayStyle.setPadding(pixelsize, 0, pixelsize, 0);
		linearLayoutUnitTacho.addView(labelTachoDisplayStyle);
		
		ArrayAdapter<String> adapterTacho = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item );
		adapterTacho.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		String strAnalog = getString(R.string.tacho_style_analog);
		String strDigital = getString(R.string.tacho_style_digital);
		// These two entries are localized strings added in this order, so index 0 is analog and
		// index 1 is digital, matching the setSelection calls below.
		adapterTacho.add(strAnalog);
		adapterTacho.add(strDigital);

		Spinner spinnerTacho = new Spinner(this);
		
		// アダプタを指定
		spinnerTacho.setAdapter(adapterTacho);

		//spinnerの初期位置の設定
			
		if(Global.IsTachoDigital){
			// デジタル
			spinnerTacho.setSelection(1);
		} else {
			// アナログ
			spinnerTacho.setSelection(0);
		}
	
		spinnerTacho.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner)parent;
				String strSel = (String)spinner.getSelectedItem();
				
				// Any selection other than the analog label counts as digital, so this comparison
				// must use the same string resource the entries were built from.
				if(strSel.equals(getString(R.string.tacho_style_analog))){
					Global.IsTachoDigital = false;
				} else {
					Global.IsTachoDigital = true;
				}
				setPreferencesKey(Global.PREFERENCES_TACHO_DIGITAL, Global.IsTachoDigital);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}});
	
		linearLayoutUnitTacho.addView(spinnerTacho);
		linearLayout.addView(linearLayoutUnitTacho);
		
		//インストールキーレベルが1未満の時のみインストールキー再入力を表示する
		if(Global.InstallKeyLevel < 1) {
			// Divider
			linearLayout.addView(createDividerHorizontalDark());
			
			// This row is added only when the install key level is below 1, the same test the
			// About dialog uses to show its ver_0 label.
			LinearLayout linearRetryInstallKey = new LinearLayout(this);
			linearRetryInstallKey.setOrientation(LinearLayout.HORIZONTAL);
			linearRetryInstallKey.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView labelInstallKey = new TextView(this);
			labelInstallKey.setText(R.string.initial_setteing_installkey);
			labelInstallKey.setTextSize(21f);
			labelInstallKey.setTextColor(Color.BLACK);
			labelInstallKey.setPadding(pixelsize, 0, pixelsize, 0);
			
			linearRetryInstallKey.addView(labelInstallKey);
			
			Button btnRetryInstallKeyInput = new Button(this);
			btnRetryInstallKeyInput.setText(R.string.setting_menu_retry_installkey);
			
			btnRetryInstallKeyInput.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					// インストールキー再入力フラグを設定
					Global.IsInstallKeyRetry = true;
					// ＢＴ切断
					if(Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg){
						// A disconnect is requested only when both the Bluetooth connection and
						// the DB file read had succeeded. Only Global flags are set here; no
						// disconnect call is made in this class.
						Global.mBTDisconnect = true;
						Global.mBTReconnect = false;
					}
					// インストールキー確認アクティビティを表示する
					Intent intent = new Intent(Global.MainMenuContext, ValidityCheckActivity.class);
					// The key check screen is started from the main menu context held in Global,
					// and finish then removes this settings screen from the back stack.
					startActivity(intent);
				
					finish();
				}
			});
			
			linearRetryInstallKey.addView(btnRetryInstallKeyInput);
			
			linearLayout.addView(linearRetryInstallKey);
		}
		
	}
	
	/**
	 * ディレクトリ選択ダイアログを開く.
	 */
	private void showDirectorySelectDialog()
	{
		// Passing this activity as the listener routes the chosen folder back to onFileSelected,
		// and browsing starts at the external storage root.
		FileOpenDialog fod = new FileOpenDialog(this, this, true);
		fod.openDirectory(Environment.getExternalStorageDirectory().getPath().toString());
	}


	/* (非 Javadoc)
	 * @see com.dalratix.ydis.FileOpenDialogListener#onFileSelected(java.io.File)
	 */
	@Override
	public void onFileSelected(File file)
	{
		
		String new_Path = file.getAbsolutePath(); //移動先
		
		String StorageFile = Global.COMMENT_FILE_NAME;
		String RetransferFile = Global.RETRANSMIT_FILE_NAME;
		String StorageFolder = Global.EXCEL_FOLDER_NAME;
		
		
		// The source is the current save path, or StoragePath when no custom path is saved. For
		// example, with an empty saved path, StoragePath /a and a chosen folder /b, the comment
		// file moves from /a to /b.
		String old_Path = Global.DataSaveSelectPath.equals("") ? Global.StoragePath : Global.DataSaveSelectPath; //移動元
		String old_CommentFilePath=old_Path + "/" + StorageFile; //移動元ファイルパス
		String old_RetransferFilePath = old_Path + "/" + RetransferFile; //移動元ファイルパス(再送ファイル)
		File old_ExcelDirectory = new File(old_Path + "/" + StorageFolder); //移動元ファイルパス(Excel)
		
		File new_ExcelDirectory = new File(new_Path + "/" + StorageFolder);
			
		
		// A non-empty path always ends in saving it. Choosing the folder already in use skips the
		// move but still saves and reloads the path.
		if(file.getAbsolutePath().length() > 0){
			if(!old_Path.equals(new_Path)){
			
				// The Excel folder is listed once, up front, and that same name list drives both
				// the copy loop and the delete loop below.
				String fileArray[] = old_ExcelDirectory.list();

				try {
					//Comment.txt
					if (checkPath(old_CommentFilePath)) {
						// Each file is copied before its source is deleted, so an exception thrown
						// by the copy leaves that source file in place.
						copyFile(old_Path, new_Path, "/" + StorageFile);
						delete(old_CommentFilePath);
					}
					//RETRANSMIT_FILE_NAME
					if (checkPath(old_RetransferFilePath)) {
						copyFile(old_Path, new_Path, "/"
								+ RetransferFile);
						delete(old_RetransferFilePath);
					}
					//Excelフォルダ
					if(checkPath(old_ExcelDirectory.getAbsolutePath())){
						//1ファイル以上あるときのみ移動
						if(fileArray.length > 0){
							// The target Excel folder is created only when there is something to
							// copy; mkdirs also creates any missing parent folders.
							new_ExcelDirectory.mkdirs(); //移動先にディレクトリ作成
							for(int i = 0;i < fileArray.length;i++){
								copyFile(old_ExcelDirectory.getAbsolutePath(), new_ExcelDirectory.getAbsolutePath(),"/"+fileArray[i]);
							}
						}
						//移動したファイルを削除
						for(int i = 0;i < fileArray.length;i++){
							// The old files are deleted one by one first, because File.delete
							// removes a directory only when it is empty.
							delete(old_ExcelDirectory.getAbsolutePath() + "/" + fileArray[i]);
						}
						//空っぽになったディレクトリを削除
						delete(old_ExcelDirectory.getAbsolutePath());
					}
				} catch (FileNotFoundException e) {
					// Both exception types print the stack trace and show the same I/O error
					// toast.
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.setting_menu_error_IO),
							Toast.LENGTH_LONG).show();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.setting_menu_error_IO),
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// A failed move returns above and keeps the old path, where the files stayed.
			mSdCardLabel.setText(new_Path);
			// The preference is committed before setDataSavePath, which reads it back into
			// Global.DataSaveSelectPath; reversing these two calls would reload the old path.
			setPreferencesKey(Global.PREFERENCES_SAVEPATH, new_Path);
			
			setDataSavePath();
		}
	}
	
	/**
	 * ファイルもしくはフォルダが存在するかを確認
	 * @param checkPath 確認したいファイルもしくはフォルダパス
	 * @return true:存在する false:存在しない
	 */
	private boolean checkPath(String checkPath){
		// Returns true for a file or a directory alike, so for the Excel folder it only proves
		// that something exists at that path.
		File fileOld = new File(checkPath);
		return fileOld.exists();
	}
	
	/**
	 * ファイルもしくはフォルダの削除
	 * @param path 削除したいファイルもしくはフォルダパス
	 * @return true:削除した false:存在しないか削除に失敗した
	 */
	private boolean delete(String path){
		File file = new File(path);

		// A missing path returns false without any delete attempt, and a failed delete also
		// returns false.
		if (file.exists()) {
			boolean result = file.delete();
			return result;
		} else {
			return false;
		}
	}
	
	// 水平線を作成
	private ImageView createDividerHorizontalDark(){
		// FIT_XY stretches the divider image to whatever width and height the parent layout gives
		// it.
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.divider_horizontal_black);
		image.setScaleType(ScaleType.FIT_XY);
		return image;
	}
	
	/**
	 * 各種パスの設定を行う.
	 */
	private void setDataSavePath()
	{
		
		SharedPreferences prefs = this.getSharedPreferences(Global.PREFERENCES_KEY,
				MODE_PRIVATE);

		// An absent key reads as an empty string, which this screen treats as the default storage
		// path.
		Global.DataSaveSelectPath = prefs.getString(Global.PREFERENCES_SAVEPATH, "");
		// Global.getDataSavePath runs after the field is set, so it sees the newly saved value.
		Global.getDataSavePath();
	}
	
	/**
	 * プリファレンスのキーを設定する.
	 * @param key
	 * @param value
	 */
	private void setPreferencesKey(String key, String value)
	{
		SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_KEY,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes to storage before returning. Both overloads open the same preferences
		// file, named by Global.PREFERENCES_KEY.
		editor.commit();
	}
	
	private void setPreferencesKey(String key, boolean value)
	{
		SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_KEY,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * ファイルのコピー（コピー元とコピー先のパスが同じ場合は何もしない）
	 * @param inputPath コピー元ディレクトリパス
	 * @param outputPath コピー先ディレクトリパス
	 * @param fileName ファイル名 (/は必要)
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void copyFile(String inputPath, String outputPath, String fileName) throws IOException, FileNotFoundException {
		
		// Equal directory strings skip the copy, so a file is never opened for writing onto
		// itself. fileName must start with a slash because it is appended directly: inputPath /a,
		// outputPath /b and fileName /c.txt copy /a/c.txt to /b/c.txt.
		if(!inputPath.equals(outputPath)){
			
			FileChannel filech_in = null, filech_out = null;
			FileInputStream input = null;
			FileOutputStream output = null;
			
			try{
				input = new FileInputStream(inputPath + fileName);

				// FileOutputStream creates the target or truncates an existing one, so a file with
				// the same name in the destination is replaced.
				output = new FileOutputStream(outputPath + fileName);
						
				filech_in = input.getChannel();
				filech_out = output.getChannel();
				// The copy starts at position 0 and requests the source's whole current size in a
				// single transfer.
				filech_in.transferTo(0, filech_in.size(), filech_out);
			}finally {
				// The null checks close only what was opened before a failure. Any exception from
				// opening or transferring still reaches the caller after this cleanup.
				if(input != null){
					input.close();
				}
				if(output != null){
					output.close();
				}
				if(filech_in != null){
					filech_in.close();
				}
				if(filech_out != null){
					filech_out.close();
				}
			}
		}
	}
}
