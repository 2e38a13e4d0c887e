package com.dalratix.ydis.communication;

/**
 * OperatingTime情報のデータ格納用クラス
 */
public final class CGetOperatingTimeData {
	/**
	 * The five arrays are parallel and all sized by the constructor. One index is one
	 * operating-time item across numValues, strValues, strItemName, strUnitName and itemIds.
	 */
	private double[] numValues;
	private String[] strValues;
	private String[] strItemName;
	private String[] strUnitName;
	private int[] itemIds;

	/**
	 * <p>値（数値）を取得します。</p>
	 * @return double[]
	 */
	public double[] getNumValues() {
		return numValues;
	}

	/**
	 * <p>値（文字種）を取得します。</p>
	 * @return String[]
	 */
	public String[] getStrValues() {
		return strValues;
	}

	/**
	 * <p>ラベルで取得された項目名を取得します。</p>
	 * @return String[]
	 */
	public String[] getStrItemName() {
		return strItemName;
	}

	/**
	 * <p>ラベルで取得された単位名を取得します。</p>
	 * @return String[]
	 */
	public String[] getStrUnitName() {
		return strUnitName;
	}

	/**
	 * <p>itemIdを取得します。</p>
	 * @return int[]
	 */
	public int[] getItemIds() {
		return itemIds;
	}

	/**
	 * <p>値（数値）を設定します。</p>
	 * @param data double
	 * @param index int
	 */
	public void setNumValues(double data, int index) {
		// Each setter writes one slot in place and throws ArrayIndexOutOfBoundsException for an
		// index outside 0..size-1.
		this.numValues[index] = data;
	}

	/**
	 * <p>値（文字種）を設定します。</p>
	 * @param data string
	 * @param index int
	 */
	public void setStrValues(String data, int index) {
		this.strValues[index] = data;
	}

	/**
	 * <p>ラベルで取得された項目名を設定します。</p>
	 * @param data string
	 * @param index int
	 */
	public void setStrItemName(String data, int index) {
		strItemName[index] = data;
	}

	/**
	 * <p>ラベルで取得された単位名を設定します。</p>
	 * @param data string
	 * @param index int
	 */
	public void setStrUnitName(String data, int index) {
		this.strUnitName[index] = data;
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
	 * <p>コンストラクタ</p>
	 * @param size int
	 */
	CGetOperatingTimeData(int size){
		// Until set, numbers and ids read 0 and strings read null.
		numValues = new double[size];
		strValues = new String[size];
		strItemName = new String[size];
		strUnitName = new String[size];
		itemIds = new int[size];
	}	
}
