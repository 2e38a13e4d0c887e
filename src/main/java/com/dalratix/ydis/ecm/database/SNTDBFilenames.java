package com.dalratix.ydis.ecm.database;

import java.io.File;

/**
 * 
 * 検査先に応じたデータベース名取得クラス
 *
 */
public final class SNTDBFilenames
{
	/**
	 * アセットから共通DBのファイルパスを取得します。
	 * ファイルパスは"DB/(ファイル名)"となります。
	 * @param DBFilename	ファイル名
	 * @return		アセットから読み込むためのパス
	 */
	public static String GetDBFilename(String DBFilename)
	{
		// Relative path with "/" separators and no leading slash.
		String	DBPath = "DB/" + DBFilename;

		return DBPath;
	}

	/**
	 * 構内向けYDISの診断DBファイルパスを取得します。
	 * @param Checkcode		検査先のチェックコード
	 * @param path			ローカルパス
	 * @return				構内向け診断DBのファイルパス（存在しない場合は空文字）
	 */
	public static String GetDiagDBFilename(int Checkcode, String path)
	{
		StringBuilder 	strResult = new StringBuilder("");

		// フォルダ名
		strResult.append(path);
		// The path argument is appended as given, so a trailing "/" yields "//".
		strResult.append("/");
		strResult.append("DB");
		strResult.append("/");
		strResult.append("Sys");
		strResult.append("/");

		// ファイル名
		String stSubPath = String.format("%04x", Checkcode);

		// Checkcode is zero padded to at least four lowercase hex digits: 0x1a gives
		// "SE001aDIAG.sntdb"; values above 0xffff or negative give more digits.
		strResult.append("SE");
		strResult.append(stSubPath);
		strResult.append("DIAG");
		strResult.append(".sntdb");

		// ファイルが存在しない場合は空白（存在チェック）
		File file = new File(strResult.toString());
		// Only existence is tested, so a directory with this name also passes. A missing file
		// yields an empty string, never null.
		if (!file.exists())
		{
			strResult = new StringBuilder("");
		}

		return strResult.toString();
	}
	
	/**
	 * アセットから構内向けYDISの診断DBファイルパスを取得します。
	 * @param Checkcode		検査先のチェックコード
	 * @return				構内向け診断DBのファイルパス
	 */
	public static String GetDiagDBFilenameAssets(int Checkcode)
	{
		// Unlike GetDiagDBFilename, no existence check; a path is always returned.
		String 	strResult = "DB/Sys/SE";	// フォルダ名

		// ファイル名
		String stSubPath = String.format("%04x", Checkcode);

		strResult += stSubPath;
		strResult += "DIAG";
		strResult += ".sntdb";

		return strResult;
	}

	
	/**
	 * 構内向けYDISのAPPLENTファイルパスを取得します。
	 * @param Checkcode		検査先のチェックコード
	 * @param path			ローカルパス
	 * @return				APPLENTファイルのパス（存在しない場合は空文字）
	 */
	public static String GetSysDBFilename(int Checkcode, String path)
	{
		StringBuilder 	strResult = new StringBuilder("");
		
		// フォルダ名
		strResult.append(path);
		strResult.append("/");
		strResult.append("DB");
		strResult.append("/");
		strResult.append("Sys");
		strResult.append("/");

		// ファイル名
		String stSubPath = String.format("%04x", Checkcode);

		strResult.append("SE");
		strResult.append(stSubPath);
		// Same base name as the diagnostic DB, but ending ".dbf" with no "DIAG".
		strResult.append(".dbf");
		
		// ファイルが存在しない場合は空白（存在チェック）
		File file = new File(strResult.toString());
		if (!file.exists())
		{
			strResult = new StringBuilder("");
		}
		
		return strResult.toString();
	}
	
	/**
	 * アセットから構内向けYDISのAPPLENTファイルパスを取得します。
	 * @param Checkcode		検査先のチェックコード
	 * @return				APPLENTファイルのパス
	 */
	public static String GetSysDBFilenameAssets(int Checkcode)
	{
		String 	strResult = "DB/Sys/SE";	// フォルダ名

		// ファイル名
		String stSubPath = String.format("%04x", Checkcode);

		strResult += stSubPath;
		strResult += ".dbf";
		
		return strResult;
	}


	/**
	 * 通信DBのファイルパスを取得します。
	 * @param filename		ファイル名
	 * @param path			ローカルパス
	 * @return				通信DBのファイルパス（存在しない場合は空文字）
	 */
	public static String GetCommDBFilename(String filename, String path)
	{
		StringBuilder 	strResult = new StringBuilder("");
		
		// フォルダ名
		strResult.append(path);
		strResult.append("/");
		strResult.append("DB");
		strResult.append("/");
		strResult.append("Comm");
		strResult.append("/");

		// ファイル名
		strResult.append(filename);
		
		// ファイルが存在しない場合は空白（存在チェック）
		File file = new File(strResult.toString());
		if (!file.exists())
		{
			strResult = new StringBuilder("");
		}

		return strResult.toString();
	}

	/**
	 * アセットから通信DBのファイルパスを取得します。
	 * @param filename		ファイル名
	 * @return				通信DBのファイルパス
	 */
	public static String GetCommDBFilenameAssets(String filename)
	{
		// The file name is appended unchecked; null gives "DB/Comm/null".
		String 	strResult = "DB/Comm/";	// フォルダ名

		// ファイル名
		strResult += filename;

		return strResult;
	}
	
	/**
	 * 閾値DBのファイルパスを取得します。
	 * @param filename		ファイル名
	 * @param path			ローカルパス
	 * @return				閾値DB sntdbファイルパスを返却（存在しない場合は空文字）
	 */
	public static String GetThresholdDBFilename(String filename, String path)
	{
		StringBuilder 	strResult = new StringBuilder("");
		
		// フォルダ名
		strResult.append(path);
		strResult.append("/");
		strResult.append("DB");
		strResult.append("/");
		strResult.append("Threshold");
		strResult.append("/");

		// ファイル名
		strResult.append(filename);
		
		// ファイルが存在しない場合は空白（存在チェック）
		File file = new File(strResult.toString());
		if (!file.exists())
		{
			strResult = new StringBuilder("");
		}
		
		return strResult.toString();
	}

	/**
	 * アセットから閾値DBのファイルパスを取得します。
	 * @param filename	ファイル名
	 * @return	閾値DB sntdbファイルパスを返却
	 */
	public static String GetThresholdDBFilenameAssets(String filename)
	{
		String 	strResult = "DB/Threshold/";	// フォルダ名

		// ファイル名
		strResult += filename;

		return strResult;
	}
	
	/**
	 * 閾値範囲(SCC、フェーズ)から対応したINDEXファイル名を作成します。
	 * @param CheckCode		閾値範囲のSCC
	 * @param Phase			閾値範囲のフェーズ
	 * @return				INDEXファイル名を返却
	 */
	public static String MakeThresholdIndexFileName(int CheckCode, String Phase)
	{
		// Phase is inserted as is: CheckCode 0x12 with Phase "A" gives "SE0012AThreIndex.sntdb"; a
		// null Phase becomes "null".
		String Filename = "SE" + String.format("%04x", CheckCode) + Phase + "ThreIndex.sntdb";

		return Filename;
	}
}
