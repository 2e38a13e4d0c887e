/*
 * Moves files between the device and FTP servers, with each public method opening its own
 * connection, doing one transfer and disconnecting. upload puts a local file into a per-shop
 * folder, creating that folder when the server listing lacks it. downloadsoftware and
 * downloadversiontext fetch a package and a version text file from the update folder into the
 * app's folder on external storage. setupInstallKey sends the install-key CSV through Apache
 * Commons Net FTPClient instead of FtpClientSocket. Every method follows the order connect, log
 * in, change directory, set type, transfer, and reports the outcome as a boolean, turning caught
 * exceptions into false.
 */
package com.dalratix.ydis.common;

import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.dalratix.ydis.Global;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Holds no instance state: all settings are static fields and all methods are static, so each call
 * stands alone and calls share nothing but these constants.
 */
public class FtpConnection {

	/** FTP接続情報 **/
	private static int PORT = 21;
	private static String HOST = "ftp.server.example";
	private static String USER = "ftpuser";
	private static String PASSWORD = "YOUR_FTP_PASSWORD";

	/** アップロード先のルートフォルダ **/
	private static String MAIN_DIRECTORY = "savedata";
	
	/**ソフトアップデート用FTP接続情報**/
	private static String UPDATE_HOST = "ftp.server.example";
	private static String UPDATE_USER = "ftpuser";
	private static String UPDATE_PASSWORD = "YOUR_FTP_PASSWORD";
	/** ダウンロードするファイルのルートフォルダ **/
	private static String UPDATE_MAIN_DIRECTORY = "update";
	
	/**セットアップキー状態アップロード用FTP**/
	private static String SETUPKEY_HOST = "ftp.server.example";
	private static String SETUPKEY_USER = "ftpuser";
	private static String SETUPKEY_PASSWORD = "YOUR_FTP_PASSWORD";
	/** アップロード先のルートフォルダ **/
	private static String SETUPKEY_MAIN_DIRECTORY = "savedata";
	//アップロード先のサブフォルダ
	private static String SETUPKEY_SUB_DIRECTORY = "install";
	//アップロード先
	private static String SETUPKEY_SAVE_DIRECTORY = "newlog";
	
	/** 通信時間 **/
	private static int FTP_TIMEOUT = 5000;
	/** アップデートファイル **/
	private static String UPDATE_APP = "YamahaDiagnosticSystemActivity.apk";
	/**ソフトアップデート時のCurrentVersionファイル**/
	private static String VERSION_TXT = "CurrentVersion.txt";


   /**
    * Connects, logs in, enters MAIN_DIRECTORY, then enters ShopDirectory, creating it first when
    * the listing has no matching directory line, and sends SendFileName there. Returns true only
    * when putFile reports success.
    */
   public static boolean upload(String SendFileName, String FileName,String ShopDirectory)
   {

      boolean CheckUpload = false;
    //アップロード用FTPクライアント
	  FtpClientSocket FTPClient = null;


    // Relaxes StrictMode on the calling thread so the blocking network calls below are not flagged
    // there; the relaxed policy stays on that thread after this method returns.
    if (android.os.Build.VERSION.SDK_INT > 9)
    {
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);
    }


	// The outer try also catches a failure while constructing the client, before the inner finally
	// exists.
	try {
		//FTP接続
			FTPClient = new FtpClientSocket(HOST,true);
		try{
			FTPClient.setTimeout(FTP_TIMEOUT);
			// FTP接続
			boolean connect = FTPClient.connect();
			if(!connect){
				Log.d("FtpConnection", "connection refusal");
				// Returning here still runs the finally block, so the client is disconnected on
				// every early exit.
				return false;
			}

			// ログイン
			if (!FTPClient.logon(USER, PASSWORD)) {
				Log.d("FtpConnection", "failed login attempt");
				return false;
			}

			// アップロード用のルートフォルダに移動
			if (FTPClient.cwd(MAIN_DIRECTORY)) {
				// ディレクトリ内ファイルリストの取得
				String[] FTPFiles = FTPClient.list().split("\r\n");

				// The listing was split on CRLF, so each element is one listing line and is tested
				// against ShopDirectory.
				if (ExistDirectory(ShopDirectory, FTPFiles)) {
					if (FTPClient.cwd(ShopDirectory)) {
						// ファイルを転送するときのTypeを設定
						FTPClient.type(true);
						// ファイルを転送
						CheckUpload = FTPClient.putFile(SendFileName);
					} else {
						return false;
					}

				} else {
					// ディレクトリ作成
					if (FTPClient.mkd(ShopDirectory)) {
						// ディレクトリ移動
						if (FTPClient.cwd(ShopDirectory)) {
							// ファイルを転送するときのTypeを設定
							FTPClient.type(true);
							// ファイルを転送
							CheckUpload = FTPClient.putFile(SendFileName);
						} else {
							return false;
						}
					} else {
						return false;
					}

				}
			} else {
				return false;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Disconnect errors are printed and swallowed so they cannot replace the method's
			// return value.
			try {
				if (FTPClient != null) {
					FTPClient.disconnect();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}



	}catch (Exception e1) {
		e1.printStackTrace();
	}
      // Stays false unless putFile ran and succeeded, including when an exception was caught
      // above.
      return CheckUpload;

   }

   /*
    * 引数
    * FolderName　→　ディレクトリ名
    * FolderList　→　ディレクトリ内のリスト
    *
    * 戻り値
    *
    * 	true or false
    * */

   private static boolean ExistDirectory(String FolderName ,String[] FolderList){
	   boolean gotResult = false;
	   // An empty list returns false without building the pattern.
	   if (FolderList.length != 0) {

			// ディレクトリ行(先頭が"d")で最後の欄がフォルダ名のものに一致する正規表現
			String strMatch = "d.*\\s" + Pattern.quote(FolderName);

			// ディレクトリ内ファイルを全部ループ
			for (String name : FolderList) {
				// String.matches needs the whole line to match: it must start with 'd' and end
				// with whitespace followed by the exact name. Example: "drwxr-xr-x 2 u g 4096
				// 81-5" matches "81-5" but not "81-50"; Pattern.quote keeps '-' or '.' in the name
				// literal.
				if (name.matches(strMatch)) {
					gotResult = true;
					break;
				}
			}
		}

	return gotResult;
   }

   public static String getFtpSaveDirectoryName(){
	   // Joins the two Global ids with a dash, e.g. Country_id 81 and Shop_id 5 give "81-5".
	   return (Global.Country_id + "-" + Global.Shop_id);
   }

   public static String getFtpInstallKeyDirectoryName(){
	   // The Java escape yields a single backslash between "install" and "log".
	   return "install\\log";
   }


   /**
    * ソフトアップデートでのファイルダウンロード処理
    */
   public static boolean downloadsoftware(){
	   //接続用のクライアント

	   boolean checkDownload = false;
	   // Both start as null so the finally block can tell what was actually opened.
	   FileOutputStream fos = null;
	   FtpClientSocket updateClient = null;

	   try {
		//FTP接続
		   updateClient = new FtpClientSocket(UPDATE_HOST,true);
		   try{
			   //タイムアウト設定
			   updateClient.setTimeout(FTP_TIMEOUT);
			   //接続開始
			   boolean connect = updateClient.connect();
			   if(!connect){
				   Log.d("FtpConnection", "connection refusal");
				   return false;
			   }

			   Log.d("FtpConnection", "connecting to" + HOST );
			   //ログイン
			   if(!updateClient.logon(UPDATE_USER, UPDATE_PASSWORD) ){
				   Log.d("FtpConnection", "failed login attempt");
				   return false;
			   }
			   //アップデート用ルートフォルダに移動
			   if(!updateClient.cwd(UPDATE_MAIN_DIRECTORY)){
				   return false;
			   }
			   //転送するファイルのタイプ設定
			   updateClient.type(true);
			   //ダウンロードファイルの格納場所(SDカードのパス)
			   String Sdpath = Environment.getExternalStorageDirectory().toString() + "/com.dalratix.ydis" + "/";
			   //ダウンロード先のファイル設定
			   fos = new FileOutputStream(Sdpath+UPDATE_APP);

			   //ファイルダウンロード
			   if(!updateClient.get(UPDATE_APP, fos)){
				   Log.d("FtpConnection", "download failed");
				   return false;
			   }

				// Set only after get succeeded; any earlier return or exception leaves it false.
				checkDownload = true;

			}catch (Exception e) {
				e.printStackTrace();
			}finally{

				// The local stream is closed before the connection is dropped.
				try{
					if(fos != null){
						fos.close();
					}

					if(updateClient != null){
						updateClient.disconnect();
					}

				}catch (Exception e) {
					e.printStackTrace();
				}
			}

	} catch (Exception e1) {
		e1.printStackTrace();
	}
	   return checkDownload;

   }

   /**
    * FilePath is an output parameter: the caller must pass an array of at least one element, and
    * element 0 receives the local path of the version file.
    */
   public static boolean downloadversiontext(String[] FilePath){
	   //接続用のクライアント
	   FtpClientSocket versionClient = null;
	   FileOutputStream fos = null;
	   boolean ret = false;
	   try {
		//FTP接続
		   versionClient = new FtpClientSocket(UPDATE_HOST,true);
		   try{
			   versionClient.setTimeout(FTP_TIMEOUT);
			   //接続開始
			   boolean connect = versionClient.connect();
			   if(!connect){
				   Log.d("FtpConnection", "connection refusal");
				   return false;
			   }

			   Log.d("FtpConnection", "connecting to" + HOST );
			   //ログイン
			   if(!versionClient.logon(UPDATE_USER, UPDATE_PASSWORD)){
				   Log.d("FtpConnection", "failed login attempt");
				   return false;
			   }
			   //アップデート用ルートフォルダに移動
			   if(!versionClient.cwd(UPDATE_MAIN_DIRECTORY)){
				   return false;
			   }
			   //転送するファイルのタイプ設定
			   versionClient.type(true);
			   //ダウンロードファイルの格納場所(SDカードのパス)
			   String Sdpath = Environment.getExternalStorageDirectory().toString() + "/com.dalratix.ydis" + "/";
			   // The path is stored before the download, so the caller sees it even when the
			   // method returns false.
			   FilePath[0] = Sdpath + VERSION_TXT;
			   //ダウンロード先のファイル設定
			   fos = new FileOutputStream(FilePath[0]);

			   //ファイルダウンロード
			   if(!versionClient.get(VERSION_TXT, fos)){
				   Log.d("FtpConnection", "download failed");
				   return false;
			   }

				ret = true;

			}catch (Exception e) {
				e.printStackTrace();
			}finally{

				try{
					if(fos != null){
						fos.close();
					}

					if(versionClient != null){
						versionClient.disconnect();
					}

				}catch (Exception e) {
					e.printStackTrace();
				}
			}

	} catch (Exception e1) {
		e1.printStackTrace();
	}
	   return ret;
   }

   /**
    * InstallKey状態をサーバへ送信する
    */
   public static boolean setupInstallKey(){
	   // Connects to SETUPKEY_HOST on PORT and stores the file from CsvWriteInstallKey under its
	   // file name in savedata/install/newlog.
	   boolean ret = false;

	    //アップロード用FTPクライアント
	   FTPClient ftpClient = null;
	   FileInputStream inStream = null;

	    if (android.os.Build.VERSION.SDK_INT > 9)
	    {
	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	StrictMode.setThreadPolicy(policy);
	    }


		try {
			//FTP接続
				ftpClient = new FTPClient();

			try{
				// After connect, the server's greeting code is checked with
				// FTPReply.isPositiveCompletion.
				ftpClient.connect(SETUPKEY_HOST,PORT);
	            int reply = ftpClient.getReplyCode();
	            if (!FTPReply.isPositiveCompletion(reply)) {
	            	Log.d("FtpConnection", "connection refusal");
	            }

	            	// ログイン
			    if (!ftpClient.login(SETUPKEY_USER, SETUPKEY_PASSWORD)) {
					Log.d("FtpConnection", "failed login attempt");
					return false;
					}

				// アップロード用のルートフォルダに移動
				if (ftpClient.changeWorkingDirectory(SETUPKEY_MAIN_DIRECTORY)&&
					ftpClient.changeWorkingDirectory(SETUPKEY_SUB_DIRECTORY)&&
					ftpClient.changeWorkingDirectory(SETUPKEY_SAVE_DIRECTORY) ) {

					// ファイルを転送するときのTypeを設定
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
					// Binary type is set before opening the stream, so the CSV bytes are stored
					// without line-ending conversion.
					inStream = new FileInputStream(CsvWriteInstallKey.getFullPath());

					// ret becomes true only when storeFile confirms the transfer.
					if(!ftpClient.storeFile( CsvWriteInstallKey.getFileName() , inStream)){
						return false;
					}else{
						ret = true;
					}

				} else {
					// Reached when any of the three directory changes fails; the && chain stops at
					// the first failure.
					return false;
				}

			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(inStream != null){
						inStream.close();
					}
					if (ftpClient != null) {
						// Closes the socket directly after the local stream is closed; no logout
						// is sent first.
						ftpClient.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}catch (Exception e1) {
			e1.printStackTrace();
		}

	    return ret;
   }


   /**
    * Uses case-sensitive whole-string equality against each listing entry; an empty list gives
    * false.
    */
   private static boolean ExistFile(String FileName , String[] FileList){
	   boolean gotResult = false;
	   if (FileList.length != 0) {


			// ディレクトリ内ファイルを全部ループ
			for (String name : FileList) {
				if (name.equals(FileName)) {
					gotResult = true;
					break;
				}
			}
		}

	return gotResult;
   }

}
