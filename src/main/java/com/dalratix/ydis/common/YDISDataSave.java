/*
 * Holds the data for one YDISDataSave request, which XmlFactory.makeYDISDataSave reads through the
 * getters to build the message body. Scalar fields are replaced by their setters, but each list
 * setter appends one entry, so lists only grow. Getters return the live lists, so callers can also
 * change them directly.
 */
package com.dalratix.ydis.common;

import java.util.ArrayList;

/**
 * Instances are mutable and have no synchronization; they are meant to be filled first and then
 * passed to the XML builder.
 */
public class YDISDataSave {

	/* **********************************************
	 * field
	 */
	private String Date = "";								// 現在の日付
	/**
	 * This default is sent whenever setGPSLocation is never called.
	 */
	private String GPSLocation = "0.0 N ,0.0 E";			// 現在のGPS（取得できない場合の値）
	private String PreFixNo = "";							// プレフィクス番号
	private String SerialNo = "";							// シリアル番号
	private String HardwarePartNo = "";
	/**
	 * Every list starts empty and is never replaced, so the getters never return null; the builder
	 * writes an empty placeholder element for an empty list.
	 */
	private ArrayList<DataSaveItem> DiagnosisInfo = new ArrayList<DataSaveItem>();		// 診断情報
	private ArrayList<DataSaveItem> DataLoggerEngineOperation = new ArrayList<DataSaveItem>();
	private ArrayList<DataSaveItem> EngineMonitorData = new ArrayList<DataSaveItem>();
	private ArrayList<DataSaveItem> EngineMonitorState = new ArrayList<DataSaveItem>();
	private ArrayList<DataSaveItem> EngineRecord = new ArrayList<DataSaveItem>();
	private ArrayList<DataSaveItem> DiagnosisRecord = new ArrayList<DataSaveItem>();
	private ArrayList<DataSaveItem> RecordOfEngineOilExchange = new ArrayList<DataSaveItem>();
	/**
	 * Each inner list is one graph row: its first item gives time and unit, and later items become
	 * Log1, Log2 and so on in the XML.
	 */
	private ArrayList<ArrayList<DataSaveItem>> DataLoggerComparisonGraph = new ArrayList<ArrayList<DataSaveItem>>();
	/**
	 * Column definitions; each entry becomes a numbered Log element inside
	 * DataLoggerComparisonGraphItem.
	 */
	private ArrayList<DataSaveItem> DataLoggerComparisonGraphItem = new ArrayList<DataSaveItem>();
	
	/* **********************************************
	 * method
	 */
	
	// get
	public String getDate() {
		return Date;
	}
	public String getGPSLocation() {
		return GPSLocation;
	}
	public String getPreFixNo() {
		return PreFixNo;
	}
	public String getSerialNo() {
		return SerialNo;
	}
	public String getHardwarePartNo() {
		return HardwarePartNo;
	}
	public ArrayList<DataSaveItem> getDiagnosisInfo() {
		// Returns the list itself, so changes made through it show up in later builds.
		return DiagnosisInfo;
	}
	public ArrayList<DataSaveItem> getDataLoggerEngineOperation() {
		return DataLoggerEngineOperation;
	}
	public ArrayList<DataSaveItem> getEngineMonitorData() {
		return EngineMonitorData;
	}
	public ArrayList<DataSaveItem> getEngineMonitorState() {
		return EngineMonitorState;
	}
	public ArrayList<DataSaveItem> getEngineRecord() {
		return EngineRecord;
	}
	public ArrayList<DataSaveItem> getDiagnosisRecord() {
		return DiagnosisRecord;
	}
	public ArrayList<DataSaveItem> getRecordOfEngineOilExchange() {
		return RecordOfEngineOilExchange;
	}
	public ArrayList<ArrayList<DataSaveItem>> getDataLoggerComparisonGraph() {
		return DataLoggerComparisonGraph;
	}
	public ArrayList<DataSaveItem> getDataLoggerComparisonGraphItem() {
		return DataLoggerComparisonGraphItem;
	}
	
	// set
	public void setDate(String date) {
		Date = date;
	}
	public void setGPSLocation(String gPSLocation) {
		GPSLocation = gPSLocation;
	}
	public void setPreFixNo(String preFixNo) {
		PreFixNo = preFixNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public void setHardwarePartNo(String hardwarePartNo) {
		HardwarePartNo = hardwarePartNo;
	}
	public void setDiagnosisInfo(DataSaveItem dataSaveItem) {
 		// Calling this twice adds two entries; there is no way here to replace or clear the list
 		// except through the getter.
 		this.DiagnosisInfo.add(dataSaveItem);
	}
	public void setDataLoggerEngineOperation(DataSaveItem dataSaveItem) {
 		this.DataLoggerEngineOperation.add(dataSaveItem);
	}
	public void setEngineMonitorData(DataSaveItem dataSaveItem) {
 		this.EngineMonitorData.add(dataSaveItem);
	}
	public void setEngineMonitorState(DataSaveItem dataSaveItem) {
 		this.EngineMonitorState.add(dataSaveItem);
	}
	public void setEngineRecord(DataSaveItem dataSaveItem) {
 		this.EngineRecord.add(dataSaveItem);
	}
	public void setDiagnosisRecord(DataSaveItem dataSaveItem) {
 		this.DiagnosisRecord.add(dataSaveItem);
	}
	public void setRecordOfEngineOilExchange(DataSaveItem dataSaveItem) {
 		this.RecordOfEngineOilExchange.add(dataSaveItem);
	}
	public void setDataLoggerComparisonGraph(ArrayList<DataSaveItem> itemList) {
 		// The inner list is stored by reference, so later changes to it still appear when the
 		// message is built.
 		this.DataLoggerComparisonGraph.add(itemList);
	}
	public void setDataLoggerComparisonGraphItem(DataSaveItem dataSaveItem) {
 		this.DataLoggerComparisonGraphItem.add(dataSaveItem);
	}
}
