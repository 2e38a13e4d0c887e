/*
 * Holds diagnostic history records in three parallel arrays sized once by the package-private
 * constructor, where one index in fault codes, time strings and label IDs describes one record,
 * plus a single engine-hours string and unit name. Indexed setters write one slot and throw
 * ArrayIndexOutOfBoundsException outside 0..size-1. Getters return the arrays themselves, so later
 * writes through a setter show up in an array obtained earlier.
 */
package com.dalratix.ydis.communication;

/**
 * <p>診断記録情報のデータ格納用クラスです。</p>
 */
public final class CGetDiagRecordData {
	private byte[] diagCodes;
	private String[] timeDatas;
	private int[] itemIds;
	private String engineHours;
	private String unitName;
	/**
	 * <p>故障コードのリストを取得します。</p>
	 */
	public byte[] getDiagCodes() {
		return diagCodes;
	}
	/**
	 * <p>履歴時間の文字列のリストを取得します。</p>
	 */
	public String[] getTimeDatas() {
		return timeDatas;
	}
	/**
	 * <p>エンジンの累計時間を取得します。</p>
	 */
	public String getEngineHours() {
		return engineHours;
	}
	/**
	 * <p>単位名を取得します。</p>
	 */
	public String getUnitName() {
		return unitName;
	}
	/**
	 * <p>ラベルIDのリストを取得します。</p>
	 */
	public int[] getItemIds() {
		return itemIds;
	}

	/**
	 * <p>故障コードのリストを設定します。</p>
	 */
	public void setDiagCodes(byte data, int index) {
		diagCodes[index] = data;
	}
	/**
	 * <p>履歴時間の文字列のリストを設定します。</p>
	 */
	public void setTimeDatas(String data, int index) {
		timeDatas[index] = data;
	}
	/**
	 * <p>エンジンの累計時間を設定します。</p>
	 */
	public void setEngineHours(String data) {
		this.engineHours = data;
	}
	/**
	 * <p>単位名を設定します。</p>
	 */
	public void setUnitName(String data) {
		this.unitName = data;
	}
	/**
	 * <p>ラベルIDのリストを設定します。</p>
	 */
	public void setItemIds(int data, int index) {
		itemIds[index] = data;
	}
	
	/**
	 * <p>コンストラクタ</p>
	 */
	CGetDiagRecordData(int size){
		diagCodes = new byte[size];
		timeDatas = new String[size];
		itemIds = new int[size];	
		// Defaults are "0" hours and an empty unit name until a setter replaces them.
		engineHours ="0";
		unitName ="";
	}

}
