/*
 * Holds the app-wide state that the activities share through static fields: connection and session
 * flags, the communication and data-class objects, storage paths, item-index lists for the monitor
 * screens, and the names of the preference files and keys. Each field keeps whatever its last
 * writer stored. getDataSavePath derives four file paths from the chosen storage folder, so
 * DataSaveSelectPath and StoragePath must be set before it runs. GetGpsAccessor hands out the
 * GpsTrack held by the GpsAccessor singleton, which stays null until createGps has been called.
 */
package com.dalratix.ydis;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.AssetManager;

import com.dalratix.ydis.common.GpsTrack;
import com.dalratix.ydis.communication.BluetoothService;
import com.dalratix.ydis.communication.CGetDiagData;
import com.dalratix.ydis.communication.CGetDiagRecordData;
import com.dalratix.ydis.communication.CGetEngineMonitorData;
import com.dalratix.ydis.communication.CGetEngineRecordData;
import com.dalratix.ydis.communication.CGetGaugeData;
import com.dalratix.ydis.communication.CGetLoggingData;
import com.dalratix.ydis.communication.CGetOperatingTimeData;
import com.dalratix.ydis.communication.CommunicationAlgorithm;
import com.dalratix.ydis.ecm.database.SNTDBFileReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class Global {
	
	/**
	 * Filled by MainMenuActivity.GetEngineSavePreferences from the yyyy/MM/dd string stored under
	 * PREFERENCES_LAST_SAVE_DAY_KEY. An empty or unparsable string becomes 2000/01/01.
	 */
	public static Date	LastSaveDay ;			// 直近保存日
	public static String	LastSaveProductNo;	// 機体番号
	/**
	 * Both keys live in the preference file named by PREFERENCES_SAVE_KEY, not in PREFERENCES_KEY.
	 * MainMenuActivity rewrites them with their current values on every onCreate.
	 */
	public static final String PREFERENCES_LAST_SAVE_PRODUCT_NO_KEY = "last_save_product_no_key";
	public static final String PREFERENCES_LAST_SAVE_DAY_KEY = "last_save_day_key";
	
	public static String	preSaveTime;		// 前回保存時刻
	public static float	preSaveTotalTime;		// 前回保存時刻の積算時間
	
	/**
	 * Set in MainMenuActivity.onCreate. The menu's click handler builds its toasts and intents
	 * with this context, so it must be set before any button is handled.
	 */
	public static Context MainMenuContext;	// MainMenuのコンテキスト
	public static boolean mainmenudestroied;	// MainMenuが破棄されたかどうか
	public static boolean IsTachoDigital;	// デジタルテコメーターが有効かどうか
	public static boolean FtpSendFlg = false;	// FTP送信実施フラグ

	public static BluetoothAdapter mBluetoothAdapter = null;
	
	public static CGetDiagData GetDiagData;					// 故障診断用データクラス
	public static CGetDiagRecordData GetDiagRecordData;		// 故障診断履歴用データクラス
	public static CGetEngineMonitorData GetEngineMonitorData;	// エンジンモニター用データクラス
	public static CGetEngineRecordData GetEngineRecordData;	// エンジンレコード用データクラス
	public static CGetGaugeData GetGaugeData;					// ゲージ用データクラス
	public static CGetLoggingData GetLoggingData;				// ロギングデータ用データクラス
	public static CGetOperatingTimeData GetOperatingTimeData;	// 稼働時間用データクラス

	public static AssetManager asResouce;	// DBファイルデータ
	public static SNTDBFileReader m_DBFileReader;	// DBファイル読み込みクラス
	public static boolean IsUpdateCodeNeed = false;			// 通信エラー更新勧告コード
	public static String RETRANSMIT_FILE_NAME = "TransferError.txt";	// 送信失敗のバックアップファイル
	public static boolean firstConnectionFlg;				// 初期接続フラグ
	public static boolean mBTReconnect = false; 			// 接続状態フラグ 
	public static boolean mBTDisconnect = false; 			// 切断状態フラグ
	public static BluetoothService mBTService = null;		// BluetoothService管理用
	public static String mConnectedDeviceName;	// 接続中デバイス名
	public static String Device_name;  		// Bluetooth接続デバイスチェック用文字列// 品番チェック用		
	public static String Registration_key;		// 店舗登録キーチェック用文字列
	public static String Country_id;			// 国IDチェック用文字列
	public static String Shop_id;				// 店舗IDチェック用文字列
	/**
	 * Together with DBfileReadSuccessFlg, this gates the diagnosis-record, engine-monitor,
	 * tachometer and both inspect buttons. The inspect screens also use it to choose between the
	 * normal and the light background.
	 */
	public static boolean BTConnectionSuccessFlg;  // Bluetooth接続成功フラグ　（true:接続成功 false:接続解除）
	public static CommunicationAlgorithm mCommunicationAlgorithm;	// 通信アルゴリズム
	public static final String COMMENT_FILE_NAME = "Comment.txt";	// コメント保存ファイル名
	public static final String EXCEL_FOLDER_NAME = "Excel";		// エクセル保存フォルダ名
	public static boolean IsMakeShortCut = false;		// ショートカット作成処理実行状態(true:作成済み false:未作成)
	public static short comProcFlg;				// 通信処理フラグ
	public static ArrayList<EngineData> mEngineData;		// 項目と単位及びデータを保持する配列
	public static boolean mDiagRecordDeleteEnd;	// 故障履歴消去フラグ
	public static boolean mSaveEnable;				// ファイルセーブ許可フラグ(エンジンモニター)
	public static boolean mSaveFinished;			// ファイルセーブ済みフラグ(エンジンモニター)
	
	/**
	 * The inspect screens copy the list reference in and assign it back, so a screen and its field
	 * share one list object.
	 */
	public static ArrayList<Integer> mEngineMonitorDataIndexs;		// エンジンモニタ用 データインデックス保持用配列変数
	public static ArrayList<Integer> mInspectEngineMonitorDataIndexs;	// 点検用エンジンモニタ用 データインデックス保持用配列変数
	public static ArrayList<Integer> mInspectIdlingMonitorDataIndexs;	// アイドリングエンジンモニタ用 データインデックス保持用配列変数
	public static String AppVersionForYman = "";		// ＹｍａＮＩＴ用バージョン情報
	
	public static boolean InstallCompleteFlg = false;	// 初回起動認証状態

	/* アクティビティテーマ */
	public static int ActivityTheme = R.style.MyLightTheme;
	
	public static ArrayList<String> addressList;				// デバイスアドレス保存用配列
	public static int deviceNumCount;							// ペアリングデバイス数
	public static int AutoPairingCount = 0;						// Bluetoothのペアリング数
	public static Timer mBootTimeoutTimer;						// ブートタイムアウトタイマー

	public static int mItemAddCount;							// 項目選択の追加項目数
	public static boolean[] mCheckState;						// 追加項目の選択状態(true:選択中 false:未選択)
	public static boolean firstGetEngineMonitorFlg;				// 一度目のエンジンモニタ表示の初期化済みフラグ
	/**
	 * Evaluated in int arithmetic: 1 * 1024 * 1024 * 1024 = 1,073,741,824 (2^30), which still fits
	 * below Integer.MAX_VALUE before widening to long. One more factor of 2 would overflow to a
	 * negative int.
	 */
	public static final long REMAIN_SIZE_LIMIT = 1 * 1024 * 1024 * 1024;	// 最小残りストレージ容量設定
	public static boolean DBfileReadSuccessFlg;				// DB読み込み完了フラグ
	public static boolean ExcelSaveFlg;						// エクセル販管プログラム拒否メッセージ確認済みフラグ

	public static ProgressDialog progressDialog;	// プログレスダイヤログ
	public static int saveFileCount;		// 保存ファイルカウント
	public static final int YDIS_VERSION_2R2 = 0;	// バージョン2.2用
	public static final int YDIS_VERSION_2R3 = 1;	// バージョン2.3用
	public static boolean RebootCheckFlg;	// 意図しないEMオブジェクトの作成を防止するためのフラグ
	
	public static String speedoMemeterUnit;							// スピードメーターの単位
	public static boolean gpsLowEnergy;								// GPS省電力設定
	public static String ExcelStoragePath;							// エクセルファイル保存先
	public static String DataSaveSelectPath;						// Setting用データ保存選択先パス
	public static String StoragePath;								// 実際のデータ保存先
	public static String StoragePathFixed;							// 内部データ保存先
	public static int DiagRecordRadix;			// 故障履歴レコード選択進数
	public static EditDialog CommentDialog;					// コメント保存用ダイアログ
	public static String CommentSavedFilePath;						// コメント保存ファイルパス
	public static String SavedExcelFilename;						// エクセル保存ファイル名
	public static boolean RunBlockFlg;								// 連結実行制限フラグ(true 連結実行中 false 非実行)
	public static boolean SwitchTachoMeterFlg;						// テコメータークリックロック
	public static int DiagRadix;	// 故障診断通信選択進数
	/**
	 * MainMenuActivity's inspect buttons refuse to open unless this flag is true, while their
	 * enabled state follows the idle and stop flags below.
	 */
	public static boolean IsThresholdLoaded = false;							// 敷居値DB登録済みフラグ
	public static boolean IsThresholdIdleLoaded = false;						// 敷居値DB登録済みフラグ(アイドル)
	public static boolean IsThresholdStopLoaded = false;						// 敷居値DB登録済みフラグ(定置)
	/**
	 * These two are file names passed to getSharedPreferences. The last-save keys are looked up in
	 * the PREFERENCES_SAVE_KEY file, and the settings keys read by MainMenuActivity in the
	 * PREFERENCES_KEY file.
	 */
	public static final String PREFERENCES_KEY = "yamaha_datasave";		// 設定から保存するデータ
	public static final String PREFERENCES_SAVE_KEY = "yamaha_engine_save";		// エンジンモニタ  ファイル保存の設定
	public static final String PREFERENCES_ENGINEMONITOR_AUTOSAVE = "enginemonitor_autosave";
	public static final String PREFERENCES_GPS_LOWENERGY = "gps_lowenergy";
	public static final String PREFERENCES_INSTALL_COMPLETE = "install_complete";
	public static final String PREFERENCES_SAVEPATH = "save_path";
	public static final String PREFERENCES_SPEEDUNIT = "speed_unit";
	public static final String PREFERENCES_TACHO_DIGITAL = "tacho_digital";
	public static final String PREFERENCES_WORD_SIZE = "word_size";
	
	public static int InstallKeyLevel = 0;				// 認証キーレベル
	public static boolean IsInstallKeyRetry = false;	// 認証キー再表示許可フラグ(true:再認証許可済み false:未許可)
	public static String YmanRetransmitFilePath;				// ＹｍａＮＩＴ通信用リトライファイルパス
	public static String YMAN_RETRANSMIT_FILE_NAME = "YmanTransmitErr.txt";	// ＹｍａＮＩＴのバックアップファイル
	public static String FtpRetransmitFilePath;				// ＦＴＰ通信用リトライファイルパス
	public static int YmanStatus = 0;					// YmanNIT用救済処置Flag
	
	
	/**
	 * One monitored item row. The inspect screens compare idleThresholdColor or stopThresholdColor
	 * with Color.YELLOW and Color.RED; any other value, including the default 0, gets the normal
	 * or light background.
	 */
	public static class EngineData {
		public int ID;				// 項目リテラルID
		public String Item;			// 項目名
		public String Unit;			// 単位名
		public String Data;			// データ
		public boolean Visibility;	// 項目選択・非選択判定(true:選択肢に表示 false:非表示)
		public boolean error;		// データ受信エラー(true:エラー false:エラーなし)
		public int idleThresholdColor;	// アイドル用敷居値カラー
		public int stopThresholdColor;	// 定置用敷居値カラー
	}
	
 	/**
 	 * Picks the base folder, using DataSaveSelectPath when it is non-empty and StoragePath
 	 * otherwise, and rebuilds the comment file, Excel folder and both retransmit file paths under
 	 * it. The derived fields do not follow later path changes, so this must be rerun after either
 	 * path changes.
 	 */
 	public static void getDataSavePath()
 	{
 		// 選択パスが未設定なら実際の保存先を使う
 		String storagePath;
 		// DataSaveSelectPath must not be null here, because equals is called on it directly. Only
 		// the empty string selects StoragePath.
 		if (DataSaveSelectPath.equals("")) {
 			storagePath = StoragePath;
		}
 		else {
 			storagePath = DataSaveSelectPath; 			
		}
 		
		// For example, with DataSaveSelectPath empty and StoragePath P, the four fields become
		// P/Comment.txt, P/Excel, P/TransferError.txt and P/YmanTransmitErr.txt.
		Global.CommentSavedFilePath = storagePath + "/" + Global.COMMENT_FILE_NAME;
		Global.ExcelStoragePath = storagePath + "/" + Global.EXCEL_FOLDER_NAME;
		Global.FtpRetransmitFilePath = storagePath + "/" + Global.RETRANSMIT_FILE_NAME;
		Global.YmanRetransmitFilePath = storagePath + "/" + Global.YMAN_RETRANSMIT_FILE_NAME;
 	}
	
    /**
     * Returns null until a caller has run GpsAccessor.Get().createGps, as
     * MainMenuActivity.onResume does.
     */
    public static GpsTrack GetGpsAccessor() {
        return GpsAccessor.Get().Gps();
    }
	
}
