/*
 * Writes an EM logging CSV in three phases that share the static fields. CreateHeader builds the
 * fixed header block, writes it after a BOM, and then rereads the file to find the byte offsets of
 * the "Number of Sampling" and "Sampling Time Max" placeholders. writeData appends one sample row
 * per call and counts it. updateData, run at the end, overwrites those two placeholders in place
 * with the final count and elapsed time. Row widths follow the engine parameter list, and because
 * all state is static, one log is in progress at a time; a new CreateHeader resets the counters
 * and starts a new file.
 */
package com.dalratix.ydis.common;

import android.util.Log;

import com.dalratix.ydis.Global;
import com.dalratix.ydis.ecm.database.SNTEngineParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*  EM Logging Dataの出力用(LNYxxxyyyymmddhhmmss.csv)
 *
 * １行目	"System","YDIS"
 * ２行目	"Function",""
 * ３行目	"Version",""
 * ４行目	"Language Code","jpn" or "eng"			//ja-JPの場合"jpn"
 * ５行目	"Save Date","yyyy-mm-dd"				//yyyy-mm-ddで保存時の日付
 * ６行目	"Customer Name",""
 * ７行目	"Dealer Name",""
 * ８行目	"Protocol Type","KLINE"
 * ９行目	"Number Of Engine","1"
 * 10行目	"ECU No.","nnnnnnnnnnnnnnn"
 * 11行目	"SCC","xxxx"
 * 12行目	"Locale","ja-JP",".",","				//ja-JPはLocale情報、"."は小数点、","は３桁区切り。
 * 13行目	"Format","L0002"
 * 14行目～	""		：以下項目情報を合わせるためのダミー領域
 * 　	""
 * 	「""」が７行
 * 	空白行　１行
 *  「""」が２行
 * 	空白行　１行
 *
 * 	「Engine Item Information」※文字は固定
 * 	　「""」,"Total Item Number:","xx"　　	//xxはLoggingの項目数
 *
 * 	　「""」,"No.","Item Name","Item Name(eng)","Type","Unit","Unit(eng)","Max Range","Min Range","Sequence","A/D ch","Valid Data Type"
 *     LoggingItem数分
 *   ・	"","0","xxxx"...
 *
 *  空白行　１行
 *  「Graph Property」※文字は固定
 *  	""	,"Logging","Sampling Step","Total Time","X Step","X Title","X Title(eng)"		Loggingグラフの X-Step 単位設定項目
 *   	""	,""	,"0.5000"		,"0.0000"		,"60.0000"	,"sec","sec"
 *
 *   	""	,"Line:"
 *     ・	""	,"Engine No."	,"Color"
 *     ・	""	,"1"		,"0xFFFF0000"		//R or G or B or M
 *          ～
 *     ・	""	,"Background:"	,"0xFFFFFFFF"
 *
 *  空白行　１行
 *  「Logging Information」※文字は固定
 *      ""	,"Number of Sampling","000000"		//固定長６ｹﾀ　値はLogging終了時にセット
 *      ""	,"Sampling Time Min","0.0000"
 *      ""	,"Sampling Time Max","000000.0000"	//値はLogging終了時にセット
 *
 *  空白行　１行
 *  「Logging Result」※文字は固定
 * 	    Loggingデータは各行　すべてのLoggingデータの項目（４項目）を一行にもつ。
 *
 * 　   ""	,"Engine Position",""
 *
 *   	"",	"Item Name"			,"eName1","","",""			//eName 項目4つ分
 *   	"",	"Item Name(eng)"	,"eName1","","",""			//eName 項目4つ分
 *   	"",	"Sampling Time"		,"gVal"	,"dVal","dValEng","dError"	//gVal=graph value,dVal=digital value,dValEng=digital value(eng),dError=Error(常に0)
 *     	・	""	,	"0.0000"	,"xxxx"			"dddd"		"dddd"		"0"
 *     	・	""	,	"0.5000"	,"xxxx"			"dddd"		"dddd"		"0"
 *         	・				～
 *     	・	""	,	"28.5000"	,"xxxx"			"dddd"		"dddd"		"0"
 *
 */
public final class CsvWriteEMLoggingData {

// -------------------------------------------------------------------------
// メンバー変数宣言
// -------------------------------------------------------------------------

	private static String fullPath;
	private static String fileName;

	private static int mLoggingCount;				//Logging項目数
	/**
	 * One-based line number; CreateHeader counts readLine calls up to it.
	 */
	private static int numSampleRow;				//Sampling数を書き込むレコード番号
	/**
	 * Offset of the second digit of the count field; updateData writes from one byte before it.
	 */
	private static long numSamplePointer;			//Sampling数ファイルポインター
	private static int startTimeRow;				//SamplingStartTimeを書き込むレコード番号
	private static int endTimeRow;					//SamplingEndTimeを書き込むレコード番号
	private static int numSample;					//Sampling数
	private static double endTime;					//サンプリング終了までの測定時間
	/**
	 * Offset of the second character of the end-time field; updateData writes from one byte before
	 * it.
	 */
	private static long endTimePointer;				//endTimeのファイルポインター
	/**
	 * 0 marks that no sample has been written since CreateHeader.
	 */
	private static long preTime;					//Logging開始時刻
	private static int mCol;						//横方向のデータ数

// -------------------------------------------------------------------------
// メンバー関数定義
// -------------------------------------------------------------------------
	/**
	 * ヘッダー部書き込み
	 */

	public static void CreateHeader( ) {

		// Default three-character ECU prefix, used when there is no communication object or its
		// product number is empty.
		String mStrECMNo = "000";
		int i;

		// Resets every counter and offset from any earlier log, since the static fields survive
		// between logs; preTime 0 tells writeData that the next sample is the first.
		numSampleRow = 0;
		startTimeRow = 0;
		endTimeRow = 0;
		numSample = 0 ;				//サンプリング数
		endTime = 0 ;				//LoggingEndTime
		numSamplePointer = 0 ;		//ファイルポインター
		endTimePointer = 0 ; 		//ファイルポインター
		preTime = 0 ;				//Logging StartTime

		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		if (Global.mCommunicationAlgorithm != null && !Global.mCommunicationAlgorithm.getProductNumberNoHyphen().equals("")) {
			// The product number must have at least three characters here, or substring throws
			// StringIndexOutOfBoundsException.
			mStrECMNo = Global.mCommunicationAlgorithm.getProductNumberNoHyphen().substring(0,3);		//先頭から３つの文字を切り出す
		}
		// The name is LNY, the three-character prefix, and the local time to the second; two
		// headers created within the same second get the same name.
		fileName = "LNY"+mStrECMNo+sdf.format(dt)+".csv";

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

		//Logging項目数を求める
		mLoggingCount = 0;
		// A null parameter list leaves the count at 0, so the item loops below are skipped and
		// only the fixed rows are built.
		if(Global.m_DBFileReader.getSysData().getEngineParamList() != null){
			mLoggingCount =  Global.m_DBFileReader.getSysData().getEngineParamList().size();	//EngineItemListの大きさ
		}
		// 49 fixed rows plus one per item: 27 rows up to the item title, then the items, then 22
		// rows from the blank line through the "Sampling Time" header. With 4 items the array has
		// 53 rows and every slot is filled.
		int mRow = (mLoggingCount + 49) ;

		// Result rows hold an empty cell and a label or time, then four cells per item at i*4+2 to
		// i*4+5; 4 items give 18 columns.
		mCol = mLoggingCount * 4 + 2;

		String[][] data = new String[mRow][] ;

		// The default locale decides only the language code and the locale label; numbers are
		// formatted with Locale.US throughout.
		Locale myLocale = Locale.getDefault();

		//データを配列にセット
		int CellNum=0;

		//1行目
		data[CellNum] = new String[2];									// System:
		data[CellNum][0] = "\"System\"";
		data[CellNum][1] = "\"YDIS\"";

		//2行目
		CellNum++;
		data[CellNum] = new String[2];									// Function:
		data[CellNum][0] = "\"Function\"";
		data[CellNum][1] = "\"\"";

		//3行目
		CellNum++;
		data[CellNum] = new String[2];									// Version:
		data[CellNum][0] = "\"Version\"";
		data[CellNum][1] = "\"\"";

		//4行目
		CellNum++;
		data[CellNum] = new String[2];									// Language Code:
		data[CellNum][0] = "\"Language Code\"";;

		// Only an exact match with ja_JP gives "jpn"; any other default, including Japanese
		// without a country, gives "eng".
		if(myLocale.equals(Locale.JAPAN) ) {
			data[CellNum][1]= "\"jpn\"";
		} else {
			data[CellNum][1]= "\"eng\"";
		}

		//5行目
		CellNum++;
		data[CellNum] = new String[2];										// SaveDate:
		data[CellNum][0] = "\"Save Date\"";
		data[CellNum][1] = "\"" + sdf1.format(dt) + "\"";

		//6行目
		CellNum++;
		data[CellNum] = new String[2];									// Customer Name:
		data[CellNum][0] = "\"Customer Name\"";
		data[CellNum][1] = "\"\"";

		//7行目
		CellNum++;
		data[CellNum] = new String[2];									// Dealer Name:
		data[CellNum][0] = "\"Dealer Name\"";
		data[CellNum][1] = "\"\"";

		//8行目
		CellNum++;
		data[CellNum] = new String[2];									// Protocol Type:
		data[CellNum][0] = "\"Protocol Type\"";
		data[CellNum][1] = "\"KLINE\"";

		//9行目　
		CellNum++;
		data[CellNum] = new String[2];									// Number Of Engine:
		data[CellNum][0] = "\"Number Of Engine\"";
		data[CellNum][1] = "\"1\"";

		//10行目　
		CellNum++;
		data[CellNum] = new String[2];									// ECU No.:
		data[CellNum][0] = "\"ECU No.\"";
		if (Global.mCommunicationAlgorithm != null) {
			data[CellNum][1] = "\"" + Global.mCommunicationAlgorithm.getProductNumberNoHyphen() + "\"";
		} else {
			data[CellNum][1] = "\"\"";
		}

		//11行目　
		CellNum++;
		data[CellNum] = new String[2];									// SCC:
		data[CellNum][0] = "\"SCC\"";
		// The check code is written as at least four lowercase hex digits, e.g. 255 becomes
		// "00ff".
		data[CellNum][1] = "\"" + String.format("%04x", Global.m_DBFileReader.getSysData().getCheckCode()) + "\"";

		//12行目　
		CellNum++;
		data[CellNum] = new String[4];									// Locale:
		if(myLocale.equals(Locale.JAPAN) ) {
			data[CellNum][0] = "\"Locale\"";
			data[CellNum][1]= "\"ja-JP\"";
		} else {
			data[CellNum][0] = "\"Locale\"";
			data[CellNum][1]= "\"en-US\"";
		}
		// The separators are those of Locale.US, which formats the numbers in this file.
		DecimalFormatSymbols usSymbols = DecimalFormatSymbols.getInstance(Locale.US);
		data[CellNum][2] = "\"" + usSymbols.getDecimalSeparator() + "\"";
		data[CellNum][3] = "\"" + usSymbols.getGroupingSeparator() + "\"";

		//13行目　
		CellNum++;
		data[CellNum] = new String[2];									// Format:
		data[CellNum][0] = "\"Format\"";
		data[CellNum][1] = "\"L0002\"";

		//14行目～　ダミー領域
		for (i = 0; i < 7; i++) {
			CellNum++;
			data[CellNum] = new String[2];
			data[CellNum][0] = "\"\"";
			data[CellNum][1] = "\"\"";
		}

		//空行　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "";

		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "\"\"";

		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "\"\"";

		//空行　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "";

		//ENGINE ITEM INFORMATION　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "\"Engine Item Information\"";

		//Count
		CellNum++;
		data[CellNum] = new String[3];
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Total Item Number:\"";
		data[CellNum][2] = "\"" + mLoggingCount + "\"";

		//　ITEM TITLE　　　
		CellNum++;
		data[CellNum] = new String[12];
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"No.\"";
		data[CellNum][2] = "\"Item Name\"";
		data[CellNum][3] = "\"Item Name(eng)\"";
		data[CellNum][4] = "\"Type\"";
		data[CellNum][5] = "\"Unit\"";
		data[CellNum][6] = "\"Unit(eng)\"";
		data[CellNum][7] = "\"Max Range\"";
		data[CellNum][8] = "\"Min Range\"";
		data[CellNum][9] = "\"Sequence\"";
		data[CellNum][10] = "\"A/D ch\"";
		data[CellNum][11] = "\"Valid Data Type\"";

		//　各ITEM
		for (i = 0; i < mLoggingCount; i++) {
			CellNum++;
			data[CellNum] = new String[12];
			SNTEngineParam engineParam = Global.m_DBFileReader.getSysData().getEngineParamList().get(i);
			data[CellNum][0] = "\"\"";
			// No. is zero-based while Sequence below is one-based, so the first item is written as
			// No. 0 and Sequence 1.
			data[CellNum][1] = "\"" + String.valueOf(i) + "\"";
			data[CellNum][2] = "\"" + engineParam.getItemName().trim() + "\"";
			data[CellNum][3] = "\"" + engineParam.getItemNameEng().trim() + "\"";
			// Pat and Switch items are written as type 1, and every other conversion mode as type
			// 0.
			switch ( engineParam.getConvMode() ) {
				case Pat:
				case Switch:
					data[CellNum][4] = "\"1\"";
					break;
				default:
					data[CellNum][4] = "\"0\"";
			}
			data[CellNum][5] = "\"" + engineParam.getUnitName().trim() + "\"";
			data[CellNum][6] = "\"" + engineParam.getUnitNameEng().trim() + "\"";
			data[CellNum][7] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", engineParam.getMaxValue() ) + "\"";
			data[CellNum][8] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", engineParam.getMinValue() ) + "\"";
			data[CellNum][9] = "\"" + String.valueOf(i + 1) + "\"";
			data[CellNum][10] = "\"0\"";
			data[CellNum][11] = "\"0\"";
		}; // for(i=0;i<mLoggingCount;i++)

		//空行　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "";

		//Graph Property　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "\"Graph Property\"";

		CellNum++;
		data[CellNum] = new String[7];		//		"" ,"Logging","Sampling Step","Total Time","X Step","X Title","X Title(eng)"
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Logging\"";
		data[CellNum][2] = "\"Sampling Step\"";
		data[CellNum][3] = "\"Total Time\"";
		data[CellNum][4] = "\"X Step\"";
		data[CellNum][5] = "\"X Title\"";
		data[CellNum][6] = "\"X Title(eng)\"";

		CellNum++;
		data[CellNum] = new String[7];		//		""		,""		,"0.5000"		,"0.0000"		,"60.0000","sec","sec"
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"\"";
		data[CellNum][2] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", 0.5 ) + "\"";
		data[CellNum][3] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", 0.0 ) + "\"";
		data[CellNum][4] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", 60.0 ) + "\"";
		data[CellNum][5] = "\"sec\"";
		data[CellNum][6] = "\"sec\"";

		CellNum++;
		data[CellNum] = new String[2];				//		"Line:"
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Line:\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"Engine No."	,"Color"
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Engine No.\"";
		data[CellNum][2] = "\"Color\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"1"			,"0xFFFF0000"		//Red
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"1\"";
		data[CellNum][2] = "\"0xFFFF0000\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"2"			,"0xFF00FF00"		//Green
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"2\"";
		data[CellNum][2] = "\"0xFF00FF00\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"3"			,"0xFF0000FF"		//Blue
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"3\"";
		data[CellNum][2] = "\"0xFF0000FF\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"4"			,"0xFFFF00FF"		//Magenta
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"4\"";
		data[CellNum][2] = "\"0xFFFF00FF\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"Background"	,"0xFFFFFFFF"		//White
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Background:\"";
		data[CellNum][2] = "\"0xFFFFFFFF\"";

		//空行　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "";

		//Logging Information　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "\"Logging Information\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"Number of Sampling","000000"
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Number of Sampling\"";
		// Six-character placeholder that updateData overwrites byte for byte, so its width must
		// match the six-byte field written there.
		data[CellNum][2] = "\"000000\"";
		// Stored as a one-based line number because the scan below counts readLine calls to reach
		// it; with 4 items this row is at index 44, so numSampleRow is 45.
		numSampleRow = CellNum + 1;

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"Sampling Time Min","0.0000"
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Sampling Time Min\"";
		data[CellNum][2] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", 0.0 ) + "\"";
		startTimeRow = CellNum + 1;

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"Sampling Time Max","000000.0000"
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Sampling Time Max\"";
		// Eleven-character placeholder that matches the 11-byte end-time field written by
		// updateData.
		data[CellNum][2] = "\"000000.0000\"";
		// This is two lines after numSampleRow, so the second scan below reads exactly two more
		// lines.
		endTimeRow = CellNum + 1;

		//空行　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "";

		//Logging Result　　　
		CellNum++;
		data[CellNum] = new String[1];
		data[CellNum][0] = "\"Logging Result\"";

		CellNum++;
		data[CellNum] = new String[3];				//		""		,"Engine Position",""
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Engine Position\"";
		data[CellNum][2] = "\"\"";

		CellNum++;
		data[CellNum] = new String[mCol];
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Item Name\"";
		for (i=0;i<mLoggingCount;i++) {
			SNTEngineParam engineParam = Global.m_DBFileReader.getSysData().getEngineParamList().get(i);
			// Only the first of each item's four cells carries the name; the other three stay
			// empty so the names line up with the Graph Value column.
			data[CellNum][i*4+2] = "\"" + engineParam.getItemName().trim() + "\"";
			data[CellNum][i*4+3] = "\"\"";
			data[CellNum][i*4+4] = "\"\"";
			data[CellNum][i*4+5] = "\"\"";
		}

		CellNum++;
		data[CellNum] = new String[mCol];
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Item Name(eng)\"";
		for (i=0;i<mLoggingCount;i++) {
			SNTEngineParam engineParam = Global.m_DBFileReader.getSysData().getEngineParamList().get(i);
			data[CellNum][i*4+2] = "\"" + engineParam.getItemNameEng().trim() + "\"";
			data[CellNum][i*4+3] = "\"\"";
			data[CellNum][i*4+4] = "\"\"";
			data[CellNum][i*4+5] = "\"\"";
		}

		CellNum++;
		data[CellNum] = new String[mCol];
		data[CellNum][0] = "\"\"";
		data[CellNum][1] = "\"Sampling Time\"";
		for (i=0;i<mLoggingCount;i++) {
			data[CellNum][i*4+2] = "\"Graph Value\"";
			data[CellNum][i*4+3] = "\"Digital Display\"";
			data[CellNum][i*4+4] = "\"Digital Display(eng)\"";
			data[CellNum][i*4+5] = "\"Error\"";
		}

		//ファイル設定
		fullPath = Global.ExcelStoragePath + "/" + fileName;
		// The BOM goes in before the rows, so the first readLine returns its bytes together with
		// the System line; this does not change the line count.
		CsvReadWrite.writeBom(fullPath);
		CsvReadWrite.write(fullPath, data,true,"UTF-8");

		String MyLine = null;
		File file = new File(fullPath);

		try {
			RandomAccessFile randomFile = new RandomAccessFile(file,"r");

			// Reads up to and including line numSampleRow, leaving the file pointer just past that
			// line's terminator.
			for (i=0;i<numSampleRow;i++){
				MyLine = randomFile.readLine();
			}
			if(MyLine != null) {
				// The label check confirms that the counted line is the right one; if the label is
				// not found, both offsets stay 0.
				int offset = MyLine.lastIndexOf("Number of Sampling");
				// With P the pointer after the line and a two-byte line ending such as CRLF, the
				// closing quote is at P-3 and the six zeros are at P-9 to P-4. The stored offset
				// is P-8, and updateData seeks one byte earlier, to P-9.
				if(offset != -1){
					//オフセットを求める
					numSamplePointer = randomFile.getFilePointer() - 8 ;
					// Reads the two further lines up to endTimeRow.
					for (i=numSampleRow;i<endTimeRow;i++){
						MyLine = randomFile.readLine();
					}
					if(MyLine != null) {
						offset = MyLine.lastIndexOf("Sampling Time Max");
						// The same count applies to the end time: the 11 characters are at P-14 to
						// P-4, the stored offset is P-13, and updateData seeks to P-14.
						if(offset != -1) {
							//オフセットを求める
							endTimePointer = randomFile.getFilePointer() - 13;
						}
					}
				}
			}

			randomFile.close();
		} catch ( FileNotFoundException e ){
			// A failure here is only logged, and any offset not yet found stays 0.
			Log.d("YDIS", e.getMessage());
		} catch ( IOException e )	{
			Log.d("YDIS", e.getMessage());
		}

	}; // CreateHeader

	/**
	 * LoggingData書き込み
	 */
	public static void writeData( ) {

		// Must follow CreateHeader, which sets fullPath, mCol and mLoggingCount. Each call appends
		// one row whose time column is the seconds elapsed since the first call after that header.
		long currentTime;
		int i;
		//１データ＋	"",	"0.0000"	,"xxxx"			"dddd"		"dddd"		"0"

		String[][] data = new String[1][mCol] ;
		// Column 0 of a sample row is always empty.
		data[0][0] = "\"\"";

		//タイムスタンプ
		currentTime = System.currentTimeMillis();
		// The first sample sets the start time, so its time is written as 0.0000.
		if (preTime == 0) {
			preTime = currentTime;
		}

		// Milliseconds become seconds through float division, e.g. 1500 ms gives 1.5; the value is
		// kept so that updateData can write it as the final elapsed time.
		endTime = (currentTime - preTime)/1000f;
		data[0][1] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", endTime ) + "\"";

		//各項目の値
		for (i=0;i<mLoggingCount;i++) {
			// The monitor arrays are read in the same index order as the engine parameter list and
			// need at least mLoggingCount entries. Item i fills columns i*4+2 to i*4+5, e.g. item
			// 1 fills columns 6 to 9.
			data[0][i*4+2] = "\"" + LocaleTool.convertDoubleToString(Locale.US, "0.0000", Global.GetEngineMonitorData.getNumValues()[i] ) + "\"";
			data[0][i*4+3] = "\"" + Global.GetEngineMonitorData.getStrValues()[i].trim() + "\"";
			// The same display string goes into both the digital-display column and its English
			// column.
			data[0][i*4+4] = "\"" + Global.GetEngineMonitorData.getStrValues()[i].trim() + "\"";
			// The error column is always 0.
			data[0][i*4+5] = "\"0\"";
		}

		//CSVデータ更新
		CsvReadWrite.write(fullPath, data, true,"UTF-8");

		// The count rises only after the row is passed to the writer; updateData writes this
		// total.
		numSample++;

	}; // writeData

	/**
	 * Logging終了時
	 */
	public static void updateData( ){

		// Must run after CreateHeader has found both offsets and after the last writeData. It
		// overwrites the two placeholders in place without changing the file length. The file is
		// opened with "rwd", so each content write goes to the device synchronously. If an offset
		// was left at 0, seeking to -1 throws an IOException, which is logged.
		File file;
		RandomAccessFile randomFile = null;
		int i;
		byte[] byteBuf;	// ファイル書き込みバッファ
		int numB;

		try {

			// 対象ファイル
			file = new File(fullPath);

			// ランダムアクセス指定してファイルオープン
			randomFile = new RandomAccessFile(file,"rwd");

			//サンプリング数
			String strNum= String.format("%06d" ,numSample);		//String値に変換
			Log.d("EM Logging Num of Sample", strNum);
			// The six-byte field is filled with spaces and then the digits are copied
			// right-aligned. %06d already gives six digits for counts up to 999999, so no spaces
			// show in that range, e.g. 37 becomes 000037.
			byteBuf = new byte[6];
			int byteBuf_length = byteBuf.length;					//領域のサイズ
			for (i=0;i<byteBuf_length;i++){
				byteBuf[i]=0x20;
			}
			byte [] strNumB=strNum.getBytes();						//Ｓｔｒｉｎｇをbyte型に変換
			numB=strNumB.length;									//文字のサイズを求める
			for (i=0;i<numB;i++){
				// Copies from the last byte backwards, so the string ends at the field's last
				// byte.
				byteBuf[byteBuf_length-i-1]=strNumB[numB-i-1];		//配列に後ろから埋め込む
			}

			//ファイルポインター位置設定＋ファイル書き換え
			randomFile.seek(numSamplePointer - 1);
			randomFile.write(byteBuf, 0, byteBuf_length);

			//LoggingEndTime
			String strEndTime = LocaleTool.convertDoubleToString(Locale.US, "000000.0000",endTime);
			Log.d("EM Logging EndTime", strEndTime);
			// Eleven bytes, the width of the "000000.0000" placeholder; a shorter string would be
			// left-padded with spaces by the copy below.
			byteBuf = new byte[11];							//000000.0000
			byteBuf_length = byteBuf.length;				//領域のサイズ
			for (i=0;i<byteBuf_length;i++) {
				byteBuf[i] = 0x20;
			}
			byte [] strTimeB=strEndTime.getBytes();			//Ｓｔｒｉｎｇをbyte型に変換
			numB=strTimeB.length;							//文字のサイズを求める
			for (i=0;i<numB;i++){
				byteBuf[byteBuf_length-i-1]=strTimeB[numB-i-1];	//配列に後ろから埋め込む
			}

			// ファイルポインタ設定＋ファイル書き換え
			randomFile.seek(endTimePointer - 1);
			randomFile.write(byteBuf, 0, byteBuf_length);

			randomFile.close();

		} catch ( FileNotFoundException e ) {
			Log.d("YDIS", e.getMessage());
		} catch ( IllegalArgumentException e ) {
			// IllegalArgumentException is caught along with the I/O errors, and every failure here
			// is only logged.
			Log.d("YDIS", e.getMessage());
		} catch ( IOException e ) {
			Log.d("YDIS", e.getMessage());
		}

	}; // updateData


	// -------------------------------------------------------------------------
	// アクセサー
	// -------------------------------------------------------------------------

	/**
	 * ファイルパス取得
	 *
	 * @return strResult ファイルパス
	 */
	public static String getFullPath() {
		// Null until CreateHeader runs; after that, the path of the latest log.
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
