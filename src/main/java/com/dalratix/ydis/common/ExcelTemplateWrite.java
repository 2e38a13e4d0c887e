/*
 * Builds a diagnostic report workbook from a bundled template with Apache POI HSSF and saves it
 * under Global.ExcelStoragePath. write() first calls GetValue, which copies diagnosis, diagnosis
 * record, engine monitor, data logger and operating time data from Global into static lists, and
 * then fills fixed rows and cells of the "YDIS Result" sheet from those lists and from other
 * Global values. The saved file name is kept in Global.SavedExcelFilename. The three-argument
 * write and the path getters rely on that name, so they only make sense after a successful
 * write().
 */
package com.dalratix.ydis.common;

import com.dalratix.ydis.Global;
import com.dalratix.ydis.R;
import com.dalratix.ydis.ecm.database.SNTDiagItem;
import com.dalratix.ydis.ecm.database.SNTEngineParam;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;

/**
 * All state is static: the lists below are rebuilt by GetValue on each write() and shared by every
 * caller, so overlapping calls would overwrite each other's data.
 */
public final class ExcelTemplateWrite{

	/**
	 * Set once per write(), so the date cell and the time stamp in the file name come from the
	 * same instant.
	 */
	private static Date dt;
	private static SimpleDateFormat sdf;
	/**
	 * Filled by GetValue with one entry per non-zero code, in source order.
	 */
	private static ArrayList<CStrDiagnosis> mDiagnosis = null; //< 診断コード結果（材料）
	private static ArrayList<CStrDiagnosisRecord> mDiagnosisRecord = null; //< 診断コード結果（材料）
	/**
	 * Unlike the other lists, the two monitor lists stay null when GetEngineMonitorData has no
	 * item of their kind; write() checks for null before reading them.
	 */
	private static ArrayList<CStrEngineMonitor> mEngineMonitor = null;
	private static ArrayList<CStrEngineMonitor> mEngineMonitorSwitch = null;
	private static ArrayList<CStrDataLogger> mDataLogger = null;
	private static ArrayList<CStrOperatingTime> mOperatingTime = null;

	//上段・下段にターゲット配列の位置を登録する テーブルの定義番号は特別な処理も必要
	private static int[] mEngineRecordTimeTable = { 0,1,2,3,4,-1,-1,5};

	/**
	 * テンプレートから結果ファイルを作成して保存する
	 * @return 保存に成功した場合 true
	 */
	public static boolean write(){

		boolean returnbool = false;

		dt = new Date();
		sdf = new SimpleDateFormat("yyMMddHHmm");


		// The two-digit counter keeps file names apart when several saves fall in the same minute.
		// A save in a new minute starts at 1; each further save in the same minute adds one, so
		// the third gives 03. After 99 the counter goes back to 1.
		if(Global.preSaveTime != null){
			if(sdf.format(dt).equals(Global.preSaveTime)){
				if(Global.saveFileCount < 99){
					Global.saveFileCount += 1;
				}else{
					Global.saveFileCount = 1;
				}
			}else{
				Global.saveFileCount = 1;
			}
		}else{
			Global.saveFileCount = 1;
		}
		Global.preSaveTime = sdf.format(dt);

		// Takes the first three characters of the product number, so it assumes a non-empty number
		// has at least three; with no algorithm or an empty number the name uses "000".
		String ECMNoSub = "000";
		if(Global.mCommunicationAlgorithm!=null&&!Global.mCommunicationAlgorithm.getProductNumber().equals("")){
			ECMNoSub = Global.mCommunicationAlgorithm.getProductNumber().substring(0,3);
		}

		// The name is "DNY", three product characters, a ten-digit yyMMddHHmm stamp, the two-digit
		// counter and ".xls", e.g. counter 3 ends in "03.xls".
		String fileName = "DNY" + ECMNoSub+Global.preSaveTime + String.format("%02d",Global.saveFileCount) + ".xls";

		String FullFilename = "YdisTemp.XLT";
		String SheetName = "YDIS Result";
		// Must run before the sheet is filled, because every list section below reads what it
		// builds.
		GetValue();

		try {
			POIFSFileSystem filein = new POIFSFileSystem(Global.asResouce.open(FullFilename));

			HSSFWorkbook wb = new HSSFWorkbook(filein);

			HSSFSheet sheet = wb.getSheet(SheetName);

			// POI row and cell indexes are zero-based, so this is the third row. getRow and
			// getCell return null for rows or cells the template lacks; the resulting
			// NullPointerException is caught below and write() returns false.
			HSSFRow row = sheet.getRow(2);
			HSSFCell cell = row.getCell(2);
			cell.setCellValue(dt);

			// A fresh style replaces the template's style for this cell: a "mmm dd yyyy" date,
			// left aligned, with a thin top border.
			DataFormat format = wb.createDataFormat();

			CellStyle style;
			style = wb.createCellStyle();
			style.setDataFormat(format.getFormat("mmm dd yyyy"));
			style.setAlignment(CellStyle.ALIGN_LEFT);
			style.setBorderTop(CellStyle.BORDER_THIN);

			cell.setCellStyle(style);

			if(Global.mCommunicationAlgorithm!=null&&!Global.mCommunicationAlgorithm.getProductNumber().equals("")){
				row = sheet.getRow(3);
				cell = row.getCell(2);
				cell.setCellValue(Global.mCommunicationAlgorithm.getProductNumber());
			}

			// The serial written here can later be replaced by the three-argument write when it is
			// asked to write one.
			if(Global.mCommunicationAlgorithm!=null) {
				String esn = Global.mCommunicationAlgorithm.getEngineSerialNo();
				row = sheet.getRow(5);
				row.getCell(2).setCellValue(esn);
			}

			row = sheet.getRow(5);
			cell = row.getCell(6);
			cell.setCellValue("Android " + Global.MainMenuContext.getString(R.string.app_ver));

			row = sheet.getRow(7);
			cell = row.getCell(2);
 			cell.setCellValue(Global.Country_id + "-" + Global.Shop_id);

			// Each coordinate is written as its magnitude with a hemisphere letter taken from its
			// sign, e.g. latitude -33.5 and longitude 130.2 give "33.5 S ,130.2 E".
			String APGPS = "";
			GpsTrack gps = Global.GetGpsAccessor();

			double latitude = gps.getLatitude();	//緯度
			double longitude = gps.getLongitude();	//経度

			if(latitude >= 0){
				APGPS += Double.toString(latitude);
				APGPS += " N ,";
			}else{
				APGPS +=  Double.toString(-1 * latitude);
				APGPS += " S ,";
			}
			if(longitude >= 0){
				APGPS += Double.toString(longitude);
				APGPS += " E";
			}else{
				APGPS +=  Double.toString(-1 * longitude);
				APGPS += " W";
			}

			row = sheet.getRow(6);
			cell = row.getCell(6);

			cell.setCellValue(APGPS);

			// Diagnosis results start at row 11 in columns 0, 2 and 3. With up to 56 entries all
			// go in that column group. With more, the first 55 fill rows 11 to 65 and the rest
			// restart at row 11 in columns 5, 7 and 8; e.g. 60 entries put 5 entries in rows 11 to
			// 15 on the right.
			int	cnt = 0;
			if(mDiagnosis != null){
				cnt = mDiagnosis.size();
			}
			if(cnt > 0){
				//More than 56 entries are split over two column sections.
				if(cnt > 56){

					for(int i = 0; i < 55; i++){
						row = sheet.getRow(i + 11);
						cell = row.getCell(0);
						cell.setCellValue(mDiagnosis.get(i).getItem());
						cell = row.getCell(2);
						cell.setCellValue(mDiagnosis.get(i).getResult());
						cell = row.getCell(3);
						cell.setCellValue(mDiagnosis.get(i).getCode());
					}

					int i2=55;
					cnt -= 55;
					for(int i = 0; i < cnt; i++){
						row = sheet.getRow(i + 11);
						cell = row.getCell(5);
						cell.setCellValue(mDiagnosis.get(i2).getItem());
						cell = row.getCell(7);
						cell.setCellValue(mDiagnosis.get(i2).getResult());
						cell = row.getCell(8);
						cell.setCellValue(mDiagnosis.get(i2).getCode());
						i2+=1;
					}
				}else{
					for(int i = 0; i < cnt; i++){
						row = sheet.getRow(i + 11);
						cell = row.getCell(0);
						cell.setCellValue(mDiagnosis.get(i).getItem());
						cell = row.getCell(2);
						cell.setCellValue(mDiagnosis.get(i).getResult());
						cell = row.getCell(3);
						cell.setCellValue(mDiagnosis.get(i).getCode());
					}
				}
			}

			// Diagnosis history entries go from row 69 down, one row each; the template must have
			// enough rows for the list size.
			cnt = 0;
			if(mDiagnosisRecord != null){
				cnt = mDiagnosisRecord.size();
			}
			if(cnt > 0){

				for(int i = 0; i < cnt; i++){
					row = sheet.getRow(i + 69);
					cell = row.getCell(0);
					cell.setCellValue(mDiagnosisRecord.get(i).getItem());
					cell = row.getCell(2);
					cell.setCellValue(mDiagnosisRecord.get(i).getOccurred());
					cell = row.getCell(3);
					cell.setCellValue(mDiagnosisRecord.get(i).getCode());
				}
			}

			cnt=0;
			// Engine records are written only when the system data defines an engine record list
			// and the read data holds at least one record.
			if(Global.m_DBFileReader.getSysData().getEngineRecordList()!=null&&Global.m_DBFileReader.getSysData().getEngineRecordList().size()>0&&Global.GetEngineRecordData!=null&&Global.GetEngineRecordData.getEngineRecords().length > 0){
				cnt = Global.GetEngineRecordData.getEngineRecords().length;
			}

			if(cnt > 0){

				String recordstr = "";
				for(int i = 0; i < cnt; i++){
					row = sheet.getRow(i + 86);
					cell = row.getCell(0);
					cell.setCellValue(Global.GetEngineRecordData.getItems()[i]);
					cell = row.getCell(3);
					// For a reverse-count item marked invalid, the value becomes "-" plus any
					// bracketed part of the raw record. Otherwise the raw record is used. The text
					// before "[" goes to column 3 and the text between "[" and "]" goes to column
					// 4, e.g. "120[h]" gives "120" and "h". With no "]" column 4 is empty.
					recordstr = "-";
					// 逆カウント情報処理
					if(Global.GetEngineRecordData.getIsReverseCount()[i] && Global.GetEngineRecordData.IsReverseCountInvalid()){
						String Val = Global.GetEngineRecordData.getEngineRecords()[i];
						int st = Val.indexOf("[");
						if (st != -1) {
							recordstr += Val.substring(st);
						}
					}else{
						recordstr = Global.GetEngineRecordData.getEngineRecords()[i];
					}

					int val = recordstr.indexOf("[");
					String valueStr = recordstr;
					if (val != -1) {
						valueStr = recordstr.substring(0,val);
					}
					cell.setCellValue(valueStr);

					cell = row.getCell(4);
					int end = recordstr.indexOf("]");
					if (end != -1) {
						recordstr = recordstr.substring(val+1,end);
					} else {
						recordstr = "";
					}
					cell.setCellValue(recordstr);

					//チェックコードによって時間テーブルの対応が変わる
					switch(Global.m_DBFileReader.getSysData().getCheckCode()){
						case 34:
						case 40:
						case 41:
							if( i < mEngineRecordTimeTable.length ){
								if(mEngineRecordTimeTable[i] != -1 ){
									if( mEngineRecordTimeTable[i] < Global.GetEngineRecordData.getEngineRecordTimes().length ){
										cell = row.getCell(5);

										// For a reverse-count time marked invalid, the cell keeps
										// "-" instead of the stored time.
										recordstr = "-";
										// 逆カウント時間処理
										if(Global.GetEngineRecordData.getIsReverseCountTime()[mEngineRecordTimeTable[i]] && Global.GetEngineRecordData.IsReverseCountInvalid()){

										}else{
											recordstr = Global.GetEngineRecordData.getEngineRecordTimes()[mEngineRecordTimeTable[i]];
										}
										cell.setCellValue(recordstr);
									}
								}
							}
							break;
						default: //その他の車種
							// A time cell is written only for rows that have a matching entry in
							// the time array.
							if(i<Global.GetEngineRecordData.getEngineRecordTimes().length){
								cell = row.getCell(5);
								recordstr = "-";
								//逆カウント時間処理
								if(Global.GetEngineRecordData.getIsReverseCountTime()[i] && Global.GetEngineRecordData.IsReverseCountInvalid()){

								}else{
									recordstr = Global.GetEngineRecordData.getEngineRecordTimes()[i];
								}
								cell.setCellValue(recordstr);
							}
							break;
					}

				}
			}


			// Numeric monitor items go from row 98 in columns 0, 2 and 3. Switch items below share
			// those rows in columns 4 and 7, so the two lists run side by side.
			cnt = 0;
			if(mEngineMonitor != null){
				cnt = mEngineMonitor.size();
			}
			if(cnt > 0){

				for(int i = 0; i < cnt; i++){
					row = sheet.getRow(i + 98);
					cell = row.getCell(0);
					cell.setCellValue(mEngineMonitor.get(i).getItem());
					cell = row.getCell(2);
					cell.setCellValue(mEngineMonitor.get(i).getResult());
					cell = row.getCell(3);
					cell.setCellValue(mEngineMonitor.get(i).getUnit());
				}
			}

			cnt = 0;
			if(mEngineMonitorSwitch != null){
				cnt = mEngineMonitorSwitch.size();
			}
			if(cnt > 0){

				for(int i = 0; i < cnt; i++){
					row = sheet.getRow(i + 98);
					cell = row.getCell(4);
					cell.setCellValue(mEngineMonitorSwitch.get(i).getItem());
					cell = row.getCell(7);
					cell.setCellValue(mEngineMonitorSwitch.get(i).getResult());
				}
			}

			// Operating time items go from row 137 in columns 0 and 2.
			cnt = 0;
			if(mOperatingTime != null){
				cnt = mOperatingTime.size();
			}
			if(cnt > 0){

				for(int i = 0; i < cnt; i++){
					row = sheet.getRow(i + 137);
					cell = row.getCell(0);
					cell.setCellValue(mOperatingTime.get(i).getItem());
					cell = row.getCell(2);
					cell.setCellValue(mOperatingTime.get(i).getData());
				}
			}
			cnt = 0;
			if(mDataLogger != null){
				cnt = mDataLogger.size();
			}
			// Logger items fill columns from 2 rightward: the item name in row 147, the unit in
			// row 148 and the samples from row 149 down. Column 5 is skipped, so at most 11 items
			// are written. Column 0 numbers the rows back from the latest sample, e.g. 30 samples
			// give "-30" at row 149 through "-1" at row 178. Each item rewrites columns 0 and 1,
			// so the last item's sample count decides those labels.
			if(cnt > 0){

				int limitCnt = 0;
				int loggersize = 0;
				loggersize = mDataLogger.get(limitCnt).getData().length;

				//2は、B→Cの処理時のオフセット値お支払います。
				for(int i = 0; i < 2 + 10; i++){
					if(limitCnt >= cnt){
						break;
					}
					if(i + 2 == 5){
						continue;
					}
					row = sheet.getRow(147);
					cell = row.getCell(i+2);
					if(cell != null && mDataLogger.get(limitCnt) != null){
						cell.setCellValue(mDataLogger.get(limitCnt).getItem());
					}
					row = sheet.getRow(148);
					cell = row.getCell(i+2);
					if(cell != null && mDataLogger.get(limitCnt) != null){
						cell.setCellValue(mDataLogger.get(limitCnt).getUnit());
					}

					int capacityLine = mDataLogger.get(limitCnt).getData().length;

					for(int j = 0; j < capacityLine; j++){
						row = sheet.getRow(j + 149);
						cell = row.getCell(0);
						if(cell != null){
							cell.setCellValue(String.valueOf((capacityLine-j) * -1));
						}
						cell = row.getCell(1);
						if(cell!=null) {
							cell.setCellValue(Global.m_DBFileReader.getSysData().getLoggingData().getUnitName());
						}
						cell = row.getCell(i+2);
						if(cell != null && mDataLogger.get(limitCnt) != null){
							cell.setCellValue(mDataLogger.get(limitCnt).getData()[j]);
						}
					}
					limitCnt ++;
				}
			}

			cnt = 0;
			if(cnt > 0){

				for(int i = 0; i < 10; i++){
					row = sheet.getRow(i + 182);
					cell = row.getCell(1);
					cell.setCellValue("Engine Speed" +  String.valueOf(i));
				}
			}

			// The stream is closed in finally even if writing fails. The saved name and the true
			// result are set only after wb.write returns.
			FileOutputStream fileOut = new FileOutputStream(Global.ExcelStoragePath + "/" + fileName);
			try {
				wb.write(fileOut);
			} finally {
				fileOut.close();
			}
			Global.SavedExcelFilename = fileName;
			returnbool = true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnbool;
	}

	/**
	 * Reopens the file saved by the last successful write(), writes the comment into row 7, column
	 * 6, writes engSer into row 5, column 2 when isWriteEgSer is true, and saves over the same
	 * path. Errors are only printed, and the caller gets no result.
	 */
	public static void write(String comment, String engSer, boolean isWriteEgSer){
		String SheetName = "YDIS Result";
		String fullpath = Global.ExcelStoragePath + "/" +Global.SavedExcelFilename;

		try {
			POIFSFileSystem filein = new POIFSFileSystem( new FileInputStream(fullpath) );

			HSSFWorkbook wb = new HSSFWorkbook(filein);

			HSSFSheet sheet = wb.getSheet(SheetName);

			HSSFRow row = sheet.getRow(7);
			HSSFCell cell = row.getCell(6);
			cell.setCellValue(comment);

			if(isWriteEgSer){
				row = sheet.getRow( 5 );
				row.getCell(2).setCellValue( engSer );
			}

			// The workbook is fully loaded before this stream opens, which matters because opening
			// a FileOutputStream empties the file at that path.
			FileOutputStream fileOut = new FileOutputStream(fullpath);
			try {
				wb.write(fileOut);
			} finally {
				fileOut.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds each list from the matching Global data on every call. When the source is null the
	 * list becomes empty, except the monitor lists, which are only reset to empty when
	 * GetEngineMonitorData itself is null.
	 */
	private static void GetValue(){
		if(Global.GetDiagData!=null){
			int cnt = Global.GetDiagData.getCodes().length;
			String tmpStr;
			CStrDiagnosis tmp;
			SNTDiagItem tmpDiagItem;
			short tmpShort;

			mDiagnosis = new ArrayList<CStrDiagnosis>();

			for(int i = 0; i < cnt; i++){
				// A code of zero is skipped. With radix 16 the code is written as two-digit
				// hexadecimal; otherwise it is converted with UnsignedTypeCast and written in
				// decimal with at least two digits, e.g. 7 gives "07" and 200 gives "200".
				if(Global.GetDiagData.getCodes()[i] != 0){
					if(Global.DiagRadix == 16){
						tmpStr = String.format("%02x",Global.GetDiagData.getCodes()[i]);
					} else {
						tmpShort = UnsignedTypeCast.TypeCastUByteToShort(Global.GetDiagData.getCodes()[i]);
						if (tmpShort >= 100){
							tmpStr = String.format("%03d", tmpShort);
						}else{
							tmpStr = String.format("%02d", tmpShort);
						}
					}
					tmp = new CStrDiagnosis();
					// A code with no matching diagnosis item still produces a row, with an empty
					// item name.
					tmpDiagItem = Global.m_DBFileReader.GetDiagItem(Global.GetDiagData.getCodes()[i]);
					if(tmpDiagItem != null){
						tmp.setItem(Global.m_DBFileReader.GetItemName(tmpDiagItem.getItemID()).trim());
					}else{
						tmp.setItem("");
					}
					tmp.setResult(Global.GetDiagData.getResults()[i]);
					tmp.setCode(tmpStr.trim());
					mDiagnosis.add(tmp);
				}
			}
		}else{
			mDiagnosis = new ArrayList<CStrDiagnosis>();
		}

		if(Global.GetDiagRecordData != null){
			int cnt = Global.GetDiagRecordData.getDiagCodes().length;
			String tmpStr;
			CStrDiagnosisRecord tmp;
			short tmpShort;
			SNTDiagItem tmpDiagItem;

			mDiagnosisRecord = new ArrayList<CStrDiagnosisRecord>();

			for(int i = 0; i < cnt; i++){
				if(Global.GetDiagRecordData.getDiagCodes()[i] != 0){
					if(Global.DiagRecordRadix == 16){
						tmpStr = String.format("%02x",Global.GetDiagRecordData.getDiagCodes()[i]);
					} else {
						tmpShort = UnsignedTypeCast.TypeCastUByteToShort(Global.GetDiagRecordData.getDiagCodes()[i]);
						if (tmpShort >= 100){
							tmpStr = String.format("%03d", tmpShort);
						}else{
							tmpStr = String.format("%02d", tmpShort);
						}
					}
					tmp = new CStrDiagnosisRecord();
					tmpDiagItem = Global.m_DBFileReader.GetDiagRecordItem(Global.GetDiagRecordData.getDiagCodes()[i]);
					if(tmpDiagItem != null){
						tmp.setItem(Global.m_DBFileReader.GetItemName(tmpDiagItem.getItemID()).trim());
						// Also writes the found item ID back into GetDiagRecordData at the same
						// index, so this call changes shared data as well as reading it.
						Global.GetDiagRecordData.setItemIds(tmpDiagItem.getItemID(),i);
					}else{
						tmp.setItem("");
					}
					tmp.setOccurred(Global.GetDiagRecordData.getTimeDatas()[i].trim());
					tmp.setCode(tmpStr.trim());
					mDiagnosisRecord.add(tmp);
				}
			}
		}else{
			mDiagnosisRecord = new ArrayList<CStrDiagnosisRecord>();
		}

		if(Global.GetEngineMonitorData != null){
			int cnt = Global.GetEngineMonitorData.getStrItemName().length;
			SNTEngineParam param;
			CStrEngineMonitor tmp;
			boolean firstFlg = true;
			boolean firstSwitchFlg = true;
			// Both lists are reset to null so that a kind with no items in this run is not left
			// over from a previous call. The parameter at index i is assumed to match item i, so
			// the engine parameter list must be at least as long as the item name array.
			mEngineMonitorSwitch = null;
			mEngineMonitor = null;
			for(int i = 0; i < cnt; i++){
				param = Global.m_DBFileReader.getSysData().getEngineParamList().get(i);
				if(Global.GetEngineMonitorData.getStrItemName()[i] != null){
					tmp = new CStrEngineMonitor();
					// Pat and Switch items go to mEngineMonitorSwitch without a unit; all other
					// conversion modes go to mEngineMonitor with their unit. firstFlg guards
					// creation of mEngineMonitorSwitch and firstSwitchFlg guards mEngineMonitor.
					switch(param.getConvMode()){
						case Pat:
						case Switch:
							// Each list is created only when its first item arrives. With no such
							// item, that list stays null and nothing is written for it.
							if(firstFlg){
								mEngineMonitorSwitch = new ArrayList<CStrEngineMonitor>();
								firstFlg = false;
							}
							tmp.setItem(Global.GetEngineMonitorData.getStrItemName()[i].trim());
							tmp.setResult(Global.GetEngineMonitorData.getStrValues()[i].trim());
							mEngineMonitorSwitch.add(tmp);
							break;
						default:
							if(firstSwitchFlg){
								mEngineMonitor = new ArrayList<CStrEngineMonitor>();
								firstSwitchFlg = false;
							}
							tmp.setItem(Global.GetEngineMonitorData.getStrItemName()[i].trim());
							tmp.setResult(Global.GetEngineMonitorData.getStrValues()[i].trim());
							tmp.setUnit(Global.GetEngineMonitorData.getStrUnitName()[i].trim());
							mEngineMonitor.add(tmp);
							break;
					}
				}
			}
		}else{
			mEngineMonitorSwitch = new ArrayList<CStrEngineMonitor>();
			mEngineMonitor = new ArrayList<CStrEngineMonitor>();
		}

		// Item names, units and value arrays are read as parallel lists by index. Names and units
		// are trimmed; the sample array is passed to setData as it is.
		if(Global.GetLoggingData != null){
			int cnt = Global.GetLoggingData.getStrItemName().size();
			CStrDataLogger tmp;

			mDataLogger = new ArrayList<CStrDataLogger>();

			for(int i = 0; i < cnt; i++){
				tmp = new CStrDataLogger();
				tmp.setItem(Global.GetLoggingData.getStrItemName().get(i).trim());
				tmp.setUnit(Global.GetLoggingData.getStrUnitName().get(i).trim());
				tmp.setData(Global.GetLoggingData.getStrValues().get(i));
				mDataLogger.add(tmp);
			}
		}else{
			mDataLogger = new ArrayList<CStrDataLogger>();
		}

		// Item names and values are parallel arrays read by the same index, and both are trimmed.
		if(Global.GetOperatingTimeData != null){
			int cnt = Global.GetOperatingTimeData.getStrItemName().length;
			CStrOperatingTime tmp;

			mOperatingTime = new ArrayList<CStrOperatingTime>();

			for(int i = 0; i < cnt; i++){
				tmp = new CStrOperatingTime();
				tmp.setItem(Global.GetOperatingTimeData.getStrItemName()[i].trim());
				tmp.setData(Global.GetOperatingTimeData.getStrValues()[i].trim());
				mOperatingTime.add(tmp);
			}
		}else{
			mOperatingTime = new ArrayList<CStrOperatingTime>();
		}
	}
	/**
	 * 保存先のファイルのフルパスを取得する
	 */
	public static String getFullPath(){
		// Only meaningful after a successful write(), which sets SavedExcelFilename.
		return Global.ExcelStoragePath + "/" + Global.SavedExcelFilename;
	}
	/**
	 * 保存したファイルのファイル名を取得する
	 */
	public static String getFileName(){
		return Global.SavedExcelFilename;
	}
	/**
	 * 保存先のフォルダのフルパスを取得する
	 */
	public static String getPath(){
		return Global.ExcelStoragePath;
	}
}
