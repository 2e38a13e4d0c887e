package com.dalratix.ydis.communication;

/**
 * <p>診断情報のデータ格納用クラスです。</p>
 */
public final class CGetDiagData {
	/**
	 * The five arrays are parallel. The constructor gives them all the same length, and one index
	 * describes one diagnosis entry across them.
	 */
	private byte[] codes;
	private String[] results;
	private boolean[] logics;
	private int[] itemIds;
	private int[] switchIds;

	/**
	 * <p>
	 * 故障コードのリストを取得します。
	 * </p>
	 */
	public byte[] getCodes() {
		// Returns the internal array itself, so changes made by the caller show here.
		return codes;
	}

	/**
	 * <p>
	 * 診断結果のリストを取得します。
	 * </p>
	 */
	public String[] getResults() {
		return results;
	}

	/**
	 * <p>
	 * 診断結果に紐付くON/OFF状態のリストを取得します。
	 * </p>
	 */
	public boolean[] getLogics() {
		return logics;
	}

	/**
	 * <p>
	 * 診断結果に紐付くラベルIDのリストを取得します。
	 * </p>
	 */
	public int[] getItemIds() {
		return itemIds;
	}

	/**
	 * <p>
	 * 本診断結果に紐付くswitchID のリストを取得します。
	 * </p>
	 */
	public int[] getSwitchIds() {
		return switchIds;
	}

	/**
	 * <p>
	 * 故障コードのリストを設定します。
	 * </p>
	 */
	public void setCodes(byte data, int index) {
		// Setters write in place; an index outside 0..size-1 throws
		// ArrayIndexOutOfBoundsException.
		codes[index] = data;
	}

	/**
	 * <p>
	 * 診断結果のリストを設定します。
	 * </p>
	 */
	public void setResults(String data, int index) {
		results[index] = data;
	}

	/**
	 * <p>
	 * 診断結果に紐付くON/OFF状態のリストを設定します。
	 * </p>
	 */
	public void setLogics(boolean data, int index) {
		logics[index] = data;
	}

	/**
	 * <p>
	 * 診断結果に紐付くラベルIDのリストを設定します。
	 * </p>
	 */
	public void setItemIds(int data, int index) {
		itemIds[index] = data;
	}

	/**
	 * <p>
	 * 本診断結果に紐付くswitchID のリストを設定します。
	 * </p>
	 */
	public void setSwitchIds(int data, int index) {
		switchIds[index] = data;
	}
	
	/**
	 * <p>
	 * コンストラクタ
	 * </p>
	 * @param size 要素数
	 */
	CGetDiagData(int size){
		codes = new byte[size];
		results = new String[size];
		logics = new boolean[size];
		itemIds= new int[size];
		switchIds= new int[size];
	}
}
