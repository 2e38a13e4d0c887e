package com.dalratix.ydis.ecm.database;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Writes the serialized engine database files (001, 401 and SCC0023.dat) for the one engine model
 * the app ships, check code 35, with the project's own classes, and the report template
 * YdisTemp.XLT beside the DB folder. The CSV and XML tables in src/main/assets/DB are plain text.
 * Run from the project folder:
 * java -cp target/classes:target/test-classes com.dalratix.ydis.ecm.database.DbAssetWriter src/main/assets/DB
 */
public class DbAssetWriter {

	public static void main(String[] args) throws IOException {
		String dir = args[0] + "/";
		write(dir + "001.sntdb", diagItems());
		write(dir + "401.sntdb", maps());
		write(dir + "SCC0023.dat", sysData());
		template(dir + "../YdisTemp.XLT");
	}

	/** The report template: sheet "YDIS Result" with blank cells where the report writes. */
	static void template(String path) throws IOException {
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(path)) {
			HSSFSheet sheet = wb.createSheet("YDIS Result");
			for (int r = 0; r < 200; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < 14; c++) {
					row.createCell(c);
				}
			}
			wb.write(out);
		}
	}

	private static void write(String path, Object o) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(o);
		}
	}

	/** One group holding every code the model reports: self-diagnosis 12, 13 and history 15, 28. */
	static ArrayList<ArrayList<SNTDiagItem>> diagItems() {
		ArrayList<SNTDiagItem> group = new ArrayList<SNTDiagItem>();
		int[][] codes = { {12, 0x10}, {13, 0x11}, {15, 0x12}, {28, 0x13} }; // code, item
		for (int i = 0; i < codes.length; i++) {
			SNTDiagItem item = new SNTDiagItem();
			item.setDiagCode((byte) codes[i][0]);
			item.setItemID(codes[i][1]);
			item.setSwitchID(2);
			item.setCheckMessID1(3 * i + 1);
			item.setCheckMessID2(3 * i + 2);
			item.setCheckMessID3(3 * i + 3);
			group.add(item);
		}
		ArrayList<ArrayList<SNTDiagItem>> groups = new ArrayList<ArrayList<SNTDiagItem>>();
		groups.add(group);
		return groups;
	}

	/** Map 1: raw 0..255 to 0..100 %. */
	static ArrayList<SNTMapItem> maps() {
		SNTMapItem map = new SNTMapItem(1, 2);
		map.setMapIDList(0);
		map.setDataList(0.0);
		map.setMapIDList(255);
		map.setDataList(100.0);
		ArrayList<SNTMapItem> maps = new ArrayList<SNTMapItem>();
		maps.add(map);
		return maps;
	}

	private static SNTEngineParam param(int item, int op01, int op02, int mode, int conv, int unit, int format) {
		SNTEngineParam p = new SNTEngineParam();
		p.setItemID(item);
		p.setOpeCode01((byte) op01);
		p.setOpeCode02((byte) op02);
		p.setConvMode(mode);
		p.setConvID(conv);
		p.setUnitID(unit);
		p.setFormatID(format);
		return p;
	}

	static SNTSysData sysData() {
		SNTSysData sys = new SNTSysData();
		sys.setCheckCode(35);

		// engine monitor: rpm, water temperature and battery first (the gauge reads these)
		SNTEngineParam rpm = param(0x01, 0x00, 0x01, 0x01, 0, 1, 0);
		rpm.setMaxValue(7000);
		SNTEngineParam temp = param(0x02, 0x40, 0xFF, 0x01, 24, 2, 0);
		temp.setMaxValue(120);
		SNTEngineParam volt = param(0x03, 0x08, 0x09, 0x01, 8, 3, 1);
		volt.setMinValue(8);
		volt.setMaxValue(16);
		volt.setIsJudgment(true);
		volt.setLower(11);
		volt.setUpper(15);
		SNTEngineParam neutral = param(0x05, 0x11, 0xFF, 0x04, 1, 0, 0);
		neutral.setBit(0);
		sys.setEngineParamList(rpm);
		sys.setEngineParamList(temp);
		sys.setEngineParamList(volt);
		sys.setEngineParamList(param(0x04, 0x10, 0xFF, 0x02, 1, 4, 1));   // throttle, Map
		sys.setEngineParamList(neutral);                                    // neutral switch, Switch
		sys.setEngineParamList(param(0x06, 0x12, 0xFF, 0x10, 1, 0, 0));   // shift position, Pat
		sys.setEngineParamList(param(0x07, 0x13, 0xFF, 0x80, 0x01, 0, 0)); // ignition timing, Special
		SNTEngineParam oil = param(0x09, 0x14, 0xFF, 0x04, 1, 0, 0);        // oil pressure switch, active low
		oil.setBit(1);
		oil.setIsActiveLow(true);
		sys.setEngineParamList(oil);

		SNTDiagParam diag = new SNTDiagParam();
		diag.setOpeCode((byte) 0x50);
		diag.setEnableBit(0x03);
		sys.setDiagParamList(diag, -1);

		sys.setEngineHoursList(param(0x08, 0x60, 0x61, 0x01, 8, 5, 1));

		SNTTroubleHistory th = sys.getTroubleHistory();
		th.setOpeCodeMain((byte) 0x20);
		th.setOpeCodeDelete((byte) 0x21);
		th.setOpeCodeTime((byte) 0x22);
		th.setTimeByte(2);
		th.setConvID(8);
		th.setFormatID(1);
		th.setUnitID(5);

		SNTLoggingData ld = sys.getLoggingData();
		ld.setOpeCodeStop((byte) 0x30);
		ld.setUnitID(6);
		SNTLoggingItem log = new SNTLoggingItem();
		log.setItemID(0x01);
		log.setOpeCode((byte) 0x31);
		log.setCount(4);
		log.setRecDataByteCount((byte) 2);
		log.setConvMode(0x01);
		log.setConvID(0);
		log.setUnitID(1);
		log.setFormatID(0);
		sys.setLoggingList(log);

		sys.setRpmOpeHoursList(param(0x20, 0x62, 0x63, 0x01, 8, 5, 1));
		sys.setRpmOpeHoursList(param(0x21, 0x64, 0x65, 0x01, 8, 5, 1));

		sys.setEngineRecordList(param(0x30, 0x66, 0xFF, 0x01, 1, 1, 0));
		sys.setEngineRecordTimeList(param(0x31, 0x67, 0x68, 0x01, 0, 5, 1));
		return sys;
	}
}
