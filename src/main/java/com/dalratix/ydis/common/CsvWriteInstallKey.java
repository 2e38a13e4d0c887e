/*
 * Writes and manages install-key CSV files in the external storage root. InitializeFile must run
 * first to store the device name and key. CreateInstallKeyFile writes them as one five-column row
 * in a file named after the device and the current time, and RenameInstallKeyFile moves that file
 * to a fresh timestamped name. IsRetrySendKeyFile checks, through GetNewKeyFile, whether the
 * newest YDIS key file there is a single row carrying the current version tag.
 */
package com.dalratix.ydis.common;

import android.os.Environment;

import com.dalratix.ydis.Global;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  InstallKeyファイル作成処理
 *
 */
public class CsvWriteInstallKey {

// -------------------------------------------------------------------------
// メンバー変数宣言
// -------------------------------------------------------------------------

	private static String fileName;
	private static String fullPath;
	private static String mDeviceName;
	private static String mInstallKey;
	/**
	 * Written as the fifth column, and compared against that column when a file is checked.
	 */
	private static String mVersionKey = "ver1.0.2";		//ver1.0.2

// -------------------------------------------------------------------------
// メンバー関数定義
// -------------------------------------------------------------------------
	/**
	 * ファイル初期設定
	 *
	 * @param DeviceName
	 * @param installKey
	 */
	public static void InitializeFile(String DeviceName,String installKey) {
		mDeviceName = DeviceName;
		mInstallKey = installKey;
	};

    /**
     * 再送処理
     *
     * @return 最終更新日時が最新のキーファイルのパス（なければnull）
     */
	private  static String GetNewKeyFile(){
        // Only files named YDIS*.csv count. The newest by lastModified is kept, and the first one
        // found wins a tie because the comparison is strict. Every other matching file is deleted.
        String prefix = "YDIS";
        String postfix = ".csv";
        Long ModifiedDate = 0L;
        int cnt;
        String retFileDir = null;
        int deleteCount = 0;

        File directory =  new File(Environment.getExternalStorageDirectory().getPath());
        File[] refArray = directory.listFiles();

        // A null listing, as when the directory cannot be read, is treated as empty, and the
        // method returns null.
        cnt = (refArray == null) ? 0 : refArray.length;
        //最終更新日時が最新のファイルを取得
        for(int i = 0; i < cnt; i++){
            if(refArray[i].isFile() && refArray[i].getName().startsWith(prefix) && refArray[i].getName().endsWith(postfix)){
                if(retFileDir != null) {
                    if (refArray[i].lastModified() > ModifiedDate) {
                        // Index of the newest file so far, so that the delete pass can skip it.
                        deleteCount = i;
                        ModifiedDate = refArray[i].lastModified();
                        retFileDir = refArray[i].getPath();
                    }
                }else{
                    deleteCount = i;
                    ModifiedDate = refArray[i].lastModified();
	                retFileDir = refArray[i].getPath();
                }
            }
        }

        if(retFileDir != null) {
            //最新ファイル以外のキーファイルを全て削除
            for(int i = 0; i < cnt; i++) {
                if( deleteCount != i && refArray[i].isFile() && refArray[i].getName().startsWith(prefix) && refArray[i].getName().endsWith(postfix) ) {
                    refArray[i].delete();
                }
            }
        }

        return retFileDir;

    }
	/**
	 * 再送処理
	 *
	 * @return 再取得したデータが正しいかどうか
	 */
	public static boolean IsRetrySendKeyFile(){
		boolean ret = false;
		// GetNewKeyFile runs twice; the first call has already deleted the other key files, so the
		// second normally returns the same path.
		if(GetNewKeyFile() != null) {
			String[][] datas = CsvReadWrite.read(GetNewKeyFile());
			// The file is valid only when it holds exactly one row of five cells and the fifth
			// cell equals the current version tag.
			if (datas != null && datas.length == 1 && datas[0].length == 5){
				if(datas[0][4].equals( mVersionKey ) ) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * エクセルファイル作成処理-InstallKey
	 *
	 */
	public static void CreateInstallKeyFile() {

 		//項目数分設定
		int Col=5;
		String[][] data = new String[1][Col] ;

		// Column order: device name, country, shop, install key, version tag.
		data[0][0] = mDeviceName;
		data[0][1] = Global.Country_id;
		data[0][2] = Global.Shop_id;
		data[0][3] = mInstallKey;
		data[0][4] = mVersionKey;
		SimpleDateFormat sformat = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name begins with the device name, so GetNewKeyFile, which looks for a YDIS prefix,
		// finds this file only when the device name starts with YDIS.
		fileName = String.format("%s_%s.csv",mDeviceName,sformat.format(new Date()));		//DeviceName_YYYYMMDDhhmmss.csv

		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		fullPath = file.getPath();
		CsvReadWrite.write(fullPath,data,false,"UTF-8");

	};	 // CreateInstallKeyFile

	/**
	 *
	 * @return ファイル名の変更に成功したかどうか
	 */
	public static boolean RenameInstallKeyFile() {
		boolean ret = false;
		SimpleDateFormat sformat = new SimpleDateFormat("yyyyMMddHHmmss");
		// fileName changes before renameTo, so it changes even when the rename fails. fullPath
		// follows the file only when the rename succeeds. Two calls in the same second give the
		// same name.
		fileName = String.format("%s_%s.csv", mDeviceName, sformat.format(new Date()));        //DeviceName_YYYYMMDDhhmmss.csv

		// fullPath must already be set by CreateInstallKeyFile, since new File(null) throws
		// NullPointerException.
		File fileOld = new File(fullPath);
		File fileNew = new File(Environment.getExternalStorageDirectory(), fileName);

		if (fileOld.renameTo(fileNew)) {
			fullPath = fileNew.getPath();
			ret = true;
		}
		return ret;
	}

	// -------------------------------------------------------------------------
	// アクセサー
	// -------------------------------------------------------------------------

	/**
	 * フルパス取得
	 *
	 * @return strResult ファイルパス
	 */
	public static String getFullPath() {
		return fullPath;
	}
	/**
	 * ファイル名取得
	 *
	 * @return strResult ファイル名
	 */
	public static String getFileName() {
		return fileName;
	}

}
