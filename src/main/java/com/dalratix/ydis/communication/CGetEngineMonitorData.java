package com.dalratix.ydis.communication;

/**
 * エンジンモニタ情報のデータ格納用クラス
 */
public final class CGetEngineMonitorData {
	/**
	 * All ten arrays are parallel and sized by the constructor, so one index describes one
	 * monitored item. Each setter writes one slot and throws ArrayIndexOutOfBoundsException for an
	 * index outside 0..size-1.
	 */
	private double[] numValues;
	private String[] strValues;
	private String[] strItemName;
	private String[] strUnitName;
	private boolean[] error;
	/**
	 * The idle and stop colour numbers are kept separately for each item, at the same index as its
	 * other values.
	 */
	private int[] idleThresholdColor;
	private int[] stopThresholdColor;
	private int[] itemIds;
	private int[] unitIds;
	private int[] switchIds;

	/**
	 	値（数値）を取得
	 * @return double[]
	 */
	public double[] getNumValues() {
		// Getters return the internal arrays themselves, not copies, so callers see later setter
		// calls.
		return numValues;
	}

	/**
	 	値（文字種）を取得
	 * @return String[]
	 */
	public String[] getStrValues() {
		return strValues;
	}

	/**
	 	ラベルで取得した項目名を取得
	 * @return String[]
	 */
	public String[] getStrItemName() {
		return strItemName;
	}

	/**
	 	ラベルで取得した単位名を取得
	 * @return String[]
	 */
	public String[] getStrUnitName() {
		return strUnitName;
	}

	/**
	 	エラー判定結果を取得
	 * @return boolean[]
	 */
	public boolean[] getError() {
		return error;
	}

	/**
	 * @return int[]
	 */
	public int[] getIdleThresholdColor() {
		return this.idleThresholdColor;
	}

	/**
	 * @return int[]
	 */
	public int[] getStopThresholdColor() {
		return this.stopThresholdColor;
	}
	
	/**
	 * @return the itemIds
	 */
	public int[] getItemIds() {
		return itemIds;
	}

	/**
	 * @return int[]
	 */
	public int[] getUnitIds() {
		return unitIds;
	}

	/**
	 * @return int[]
	 */
	public int[] getSwitchIds() {
		return this.switchIds;
	}

	/**
	 	値（数値）を設定
	 * @param data double
	 * @param index int
	 */
	public void setNumValues(double data, int index) {
		numValues[index] = data;
	}

	/**
	 	値（文字種）を設定
	 * @param data string
	 * @param index int
	 */
	public void setStrValues(String data, int index) {
		strValues[index] = data;
	}

	/**
	 	ラベルで取得した項目名を設定
	 * @param data string
	 * @param index int
	 */
	public void setStrItemName(String data, int index) {
		strItemName[index] = data;
	}

	/**
	 	ラベルで取得した単位名を設定
	 * @param data string
	 * @param index int
	 */
	public void setStrUnitName(String data, int index) {
		strUnitName[index] = data;
	}

	/**
	 	エラー判定結果を設定
	 * @param data boolean
	 * @param index int
	 */
	public void setError(boolean data, int index) {
		error[index] = data;
	}

	/**
	 * <p>IDLE時のスレッショルドのカラー番号を設定します。</p>
	 * @param data カラー番号
	 * @param index index
	 */
	public void setIdleThresholdColor(int data, int index) {
		idleThresholdColor[index] = data;
	}

	/**
	 * <p>STOP時のスレッショルドのカラー番号を設定します。</p>
	 * @param data カラー番号
	 * @param index index
	 */
	public void setStopThresholdColor(int data, int index) {
		stopThresholdColor[index] = data;
	}

	/**
	 * <p>itemIdを設定します。</p>
	 * @param data itemId
	 * @param index index
	 */
	public void setItemIds(int data, int index) {
		itemIds[index] = data;
	}
	
	/**
	 * <p>unitIds設定します。</p>
	 * @param data unitId
	 * @param index index
	 */
	public void setUnitIds(int data, int index) {
		unitIds[index] = data;
	}

	/**
	 * <p>switchIds設定します。</p>
	 * @param data switchId
	 * @param index index
	 */
	public void setSwitchIds(int data, int index) {
		switchIds[index] = data;
	}

	/**
	 * コンストラクタ
	 * @param size int
	 */
	CGetEngineMonitorData(int size){
		// New arrays are zero-filled. Numeric and id slots start at 0, error at false, and the
		// string arrays hold null until their setter is called for that index.
		numValues = new double[size];
		strValues = new String[size];
		strItemName = new String[size];
		strUnitName = new String[size];
		error = new boolean[size];
		idleThresholdColor = new int[size];
		stopThresholdColor = new int[size];
		itemIds = new int[size];
		unitIds = new int[size];
		switchIds = new int[size];
	}
}
