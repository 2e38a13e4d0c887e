package com.dalratix.ydis.communication;

import java.util.ArrayList;

/**
 * GetLoggingの値格納用クラス
 */
public final class CGetLoggingData {
	/**
	 * The lists are independent and nothing here keeps their sizes in step, so callers must add to
	 * each of them in the same order.
	 */
	private ArrayList<int[]> logDataList = new ArrayList<int[]>();
	private ArrayList<String[]> strValues = new ArrayList<String[]>();
	private ArrayList<String> strItemName = new ArrayList<String>();
	private ArrayList<String> strUnitName = new ArrayList<String>();
	private ArrayList<CGetLoggingDataEx> forServerData = new ArrayList<CGetLoggingDataEx>();
	
	/**
	 	ロギングデータを取得
	 * @return ArrayList<int[]>
	 */
	public ArrayList<int[]> getLogData() {
		// Returns the live list, so callers see later additions.
		return logDataList;
	}

	/**
	 * <p>値（文字種）を取得します。</p>
	 * @return ArrayList<String[]>
	 */
	public ArrayList<String[]> getStrValues() {
		return strValues;
	}

	/**
	 * <p>ラベルで取得された項目名を取得します。</p>
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getStrItemName() {
		return strItemName;
	}

	/**
	 * <p>ラベルで取得された単位名を取得します。</p>
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getStrUnitName() {
		return strUnitName;
	}

	/**
	 * <p>サーバ向け送信データを取得します。</p>
	 * @return ArrayList<CGetLoggingDataEx>
	 */
	public ArrayList<CGetLoggingDataEx> getForServerData() {
		return forServerData;
	}
	
	/**
	 * ロギングデータを設定（indexが負のときは追加）
	 * @param data int[]
	 * @param index int
	 */
	public void setLogData(int[] data, int index) {
		// A negative index appends. A non-negative index replaces an existing entry and throws
		// IndexOutOfBoundsException unless it is below size(). Every setter in this class follows
		// the same rule.
		if (index < 0) {
			logDataList.add(data);
		} else {
			logDataList.set(index, data);
		}
	}

	/**
	 	値（文字種）を設定
	 * @param data String[]
	 * @param index int
	 */
	public void setStrValues(String[] data, int index) {
		if (index < 0) {
			strValues.add(data);
		} else {
			strValues.set(index, data);
		}
	}

	/**
	 	ラベルで取得された項目名を設定
	 * @param data string
	 * @param index int
	 */
	public void setStrItemName(String data, int index) {
		if (index < 0) {
			strItemName.add(data);
		} else {
			strItemName.set(index, data);
		}
	}

	/**
	 	ラベルで取得された単位名を設定
	 * @param data string
	 * @param index int
	 */
	public void setStrUnitName(String data, int index) {
		if (index < 0) {
			strUnitName.add(data);
		} else {
			strUnitName.set(index, data);
		}
	}

	/**
	 * <p>サーバ向け送信データを設定します</p>
	 * @param data サーバに送信するデータ
	 * @param index int
	 */
	public void setForServerData(CGetLoggingDataEx data, int index) {
		if (index < 0) {
			forServerData.add(data);
		} else {
			forServerData.set(index, data);
		}
	}
	
	/**
	 * コンストラクタ
	 */
	CGetLoggingData() {
		
	}
}
