/*
 * Builds one YDISDataSave from the data already held in Global's static fields, which must still
 * hold the data that was saved to Excel. The blocks are the save date from the file name, GPS, the
 * device numbers, diagnosis codes, diagnosis records, engine records, the engine monitor,
 * operating time and the logging graph. Each block is skipped when its Global source is null. The
 * data arrays are read with one shared index per block, so they must be parallel: entry i in one
 * array must belong with entry i in the others.
 */
package com.dalratix.ydis.common;

import com.dalratix.ydis.Global;
import com.dalratix.ydis.communication.CGetLoggingDataEx;
import com.dalratix.ydis.ecm.database.SNTConvMode;
import com.dalratix.ydis.ecm.database.SNTDiagItem;
import com.dalratix.ydis.ecm.database.SNTEngineParam;

import java.io.File;
import java.util.ArrayList;

/**
 * YDISDataSave（サーバ送信データ）を、Excel保存時と同じGlobalの取得データから作る。
 * Excelには無い項目ID・単位ID・スイッチIDも載せる。
 */
public final class SaveDataPicker {

	/**
	 * @param filename 保存したExcelファイルのフルパス
	 * @return 送信データ（nullは返さない）
	 */
	public static YDISDataSave makeSaveData(String filename) {
		YDISDataSave save = new YDISDataSave();
		// ファイル名末尾の yyMMddHHmm + 連番 から保存日時を取り出す
		String name = new File(filename == null ? "" : filename).getName().replaceAll("\\..*$", "");
		if (name.length() >= 12) {
			// The last 12 characters are a 10-character timestamp and a 2-digit sequence number,
			// and only the timestamp is kept. For a 16-character name, this is characters 4 to 13.
			save.setDate(name.substring(name.length() - 12, name.length() - 2));
		}
		GpsTrack gps = Global.GetGpsAccessor();
		if (gps != null) {
			double lat = gps.getLatitude();
			double lon = gps.getLongitude();
			// The hemisphere letters replace the signs. For example, latitude -35.5 and longitude
			// 139.25 give "35.5 S ,139.25 E".
			save.setGPSLocation(Math.abs(lat) + (lat >= 0 ? " N ," : " S ,") + Math.abs(lon) + (lon >= 0 ? " E" : " W"));
		}
		if (Global.mCommunicationAlgorithm != null) {
			save.setPreFixNo(Global.mCommunicationAlgorithm.getSerialNoPrefix());
			save.setSerialNo(Global.mCommunicationAlgorithm.getSerialNo());
			save.setHardwarePartNo(Global.mCommunicationAlgorithm.getProductNumber());
		}

		if (Global.GetDiagData != null) {
			byte[] codes = Global.GetDiagData.getCodes();
			for (int i = 0; i < codes.length; i++) {
				// A zero code marks an empty slot. Because i is not compacted, the ID, logic,
				// switch and result arrays stay aligned with the codes.
				if (codes[i] == 0) continue;
				DataSaveItem item = new DataSaveItem();
				SNTDiagItem diag = Global.m_DBFileReader.GetDiagItem(codes[i]);
				// A code that is not in the database is still saved, with an empty item name.
				item.setItem(diag != null ? Global.m_DBFileReader.GetItemName(diag.getItemID()).trim() : "");
				item.setItemId(String.valueOf(Global.GetDiagData.getItemIds()[i]));
				item.setLogic(Global.GetDiagData.getLogics()[i] ? "1" : "0");
				item.setSwitchId(String.valueOf(Global.GetDiagData.getSwitchIds()[i]));
				item.setResult(Global.GetDiagData.getResults()[i]);
				item.setCode(codeText(codes[i], Global.DiagRadix));
				save.setDiagnosisInfo(item);
			}
		}

		if (Global.GetDiagRecordData != null) {
			byte[] codes = Global.GetDiagRecordData.getDiagCodes();
			for (int i = 0; i < codes.length; i++) {
				if (codes[i] == 0) continue;
				DataSaveItem item = new DataSaveItem();
				SNTDiagItem diag = Global.m_DBFileReader.GetDiagRecordItem(codes[i]);
				// Here, an unknown code leaves both the item name and the item ID unset.
				if (diag != null) {
					item.setItem(Global.m_DBFileReader.GetItemName(diag.getItemID()).trim());
					item.setItemId(String.valueOf(diag.getItemID()));
				}
				item.setOccurred(Global.GetDiagRecordData.getTimeDatas()[i].trim());
				item.setCode(codeText(codes[i], Global.DiagRecordRadix));
				save.setDiagnosisRecord(item);
			}
		}

		if (Global.GetEngineRecordData != null) {
			String[] records = Global.GetEngineRecordData.getEngineRecords();
			String[] times = Global.GetEngineRecordData.getEngineRecordTimes();
			for (int i = 0; i < records.length; i++) {
				DataSaveItem item = new DataSaveItem();
				item.setItem(Global.GetEngineRecordData.getItems()[i]);
				item.setItemId(String.valueOf(Global.GetEngineRecordData.getItemIds()[i]));
				item.setResult(records[i]);
				item.setUnitId(String.valueOf(Global.GetEngineRecordData.getUnitIds()[i]));
				// The times array may be shorter than the records; records without a time have no
				// occurrence set.
				if (i < times.length) item.setOccurred(times[i]);
				save.setEngineRecord(item);
			}
		}

		if (Global.GetEngineMonitorData != null) {
			String[] names = Global.GetEngineMonitorData.getStrItemName();
			for (int i = 0; i < names.length; i++) {
				// Null name slots are skipped, but i still indexes every other array.
				if (names[i] == null) continue;
				DataSaveItem item = new DataSaveItem();
				item.setItem(names[i].trim());
				item.setItemId(String.valueOf(Global.GetEngineMonitorData.getItemIds()[i]));
				item.setResult(Global.GetEngineMonitorData.getStrValues()[i].trim());
				// The database's engine parameter list is indexed by the same i, so the monitor
				// data must follow the database's parameter order.
				SNTEngineParam param = Global.m_DBFileReader.getSysData().getEngineParamList().get(i);
				// Pat and Switch items are saved as states with a switch ID; every other mode is
				// saved as a value with a unit ID and a unit name.
				if (param.getConvMode() == SNTConvMode.Pat || param.getConvMode() == SNTConvMode.Switch) {
					item.setSwitchId(String.valueOf(Global.GetEngineMonitorData.getSwitchIds()[i]));
					save.setEngineMonitorState(item);
				} else {
					item.setUnitId(String.valueOf(Global.GetEngineMonitorData.getUnitIds()[i]));
					item.setUnit(Global.GetEngineMonitorData.getStrUnitName()[i].trim());
					save.setEngineMonitorData(item);
				}
			}
		}

		if (Global.GetOperatingTimeData != null) {
			String[] names = Global.GetOperatingTimeData.getStrItemName();
			for (int i = 0; i < names.length; i++) {
				DataSaveItem item = new DataSaveItem();
				item.setItem(names[i].trim());
				item.setItemId(String.valueOf(Global.GetOperatingTimeData.getItemIds()[i]));
				item.setResult(Global.GetOperatingTimeData.getStrValues()[i].trim());
				save.setDataLoggerEngineOperation(item);
			}
		}

		if (Global.GetLoggingData != null) {
			ArrayList<CGetLoggingDataEx> logs = Global.GetLoggingData.getForServerData();
			int samples = 0;
			for (int i = 0; i < logs.size(); i++) {
				DataSaveItem item = new DataSaveItem();
				item.setItem(Global.GetLoggingData.getStrItemName().get(i).trim());
				item.setItemId(String.valueOf(logs.get(i).getItemId()));
				item.setUnitId(String.valueOf(logs.get(i).getUnitId()));
				item.setUnit(Global.GetLoggingData.getStrUnitName().get(i).trim());
				save.setDataLoggerComparisonGraphItem(item);
				// samples is the length of the longest series; it sets the number of graph rows.
				samples = Math.max(samples, Global.GetLoggingData.getStrValues().get(i).length);
			}
			String timeUnit = Global.m_DBFileReader.getSysData().getLoggingData().getUnitName();
			for (int j = 0; j < samples; j++) {
				ArrayList<DataSaveItem> row = new ArrayList<DataSaveItem>();
				DataSaveItem time = new DataSaveItem();
				// Time counts up to -1. For example, 3 samples give -3, -2, -1, so the last sample
				// sits at -1.
				time.setResult(String.valueOf(j - samples));
				time.setUnit(timeUnit);
				row.add(time);
				for (int i = 0; i < logs.size(); i++) {
					String[] values = Global.GetLoggingData.getStrValues().get(i);
					DataSaveItem item = new DataSaveItem();
					// A series shorter than the longest is padded with empty results.
					item.setResult(j < values.length ? values[j] : "");
					if (logs.get(i).getIsSwitch()) {
						item.setSwitchId(String.valueOf(logs.get(i).getSwitchId()));
					}
					row.add(item);
				}
				save.setDataLoggerComparisonGraph(row);
			}
		}
		return save;
	}

	/** Excelと同じ規則の故障コード文字列 */
	private static String codeText(byte code, int radix) {
		if (radix == 16) {
			return String.format("%02x", code);
		}
		short value = UnsignedTypeCast.TypeCastUByteToShort(code);
		return String.format(value >= 100 ? "%03d" : "%02d", value);
	}
}
