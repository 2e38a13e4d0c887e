package com.dalratix.ydis.communication;

import java.util.ArrayList;

/**
 * GetLoggingDataの拡張値格納用クラス
 */
public final class CGetLoggingDataEx {
	private boolean isSwitch = false;
	/**
	 * The ids start at -1 and stay there until their setters are called.
	 */
	private int itemId = -1;
	private int unitId = -1;
	private int switchId = -1;
	/**
	 * Both lists gain one String[] per call to their setter and are never cleared here.
	 */
	private ArrayList<String[]> strLogics = new ArrayList<String[]>();
	private ArrayList<String[]> strValues = new ArrayList<String[]>();

	/**
	 * スイッチ情報か
	 * @return isSwitch Boolean
	 */
	public boolean getIsSwitch() {
		return isSwitch;
	}

	/**
	 * ラベルID取得
	 * @return itemId int
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * 単位ラベルID取得
	 * @return unitId int
	 */
	public int getUnitId() {
		return unitId;
	}

	/**
	 * switchID取得
	 * @return switchId int
	 */
	public int getSwitchId() {
		return switchId;
	}

	/**
	 * スイッチ状態取得
	 * @return strLogics ArrayList<String[]>
	 */
	public ArrayList<String[]> getLogics() {
		return strLogics;
	}

	/**
	 * システム情報の文字列表示値を取得
	 * @return strValues ArrayList<String[]>
	 */
	public ArrayList<String[]> getValues() {
		return strValues;
	}

	/**
	 * スイッチ情報か設定
	 * @param data Boolean
	 */
	public void setIsSwitch(boolean data) {
		isSwitch = data;
	}

	/**
	 * ラベルID設定
	 * @param data int
	 */
	public void setItemId(int data) {
		itemId = data;
	}

	/**
	 * 単位ラベルID設定
	 * @param data int
	 */
	public void setUnitId(int data) {
		unitId = data;
	}

	/**
	 * switchID設定
	 * @param data int
	 */
	public void setSwitchId(int data) {
		switchId = data;
	}

	/**
	 * スイッチ状態を追加
	 * @param data String[]
	 */
	public void setLogics(String[] data) {
		// Appends rather than replaces, as setValues does. Earlier entries are kept in insertion
		// order.
		strLogics.add(data);
	}

	/**
	 * システム情報の文字列表示値を追加
	 * @param data String[]
	 */
	public void setValues(String[] data) {
		strValues.add(data);
	}

}
