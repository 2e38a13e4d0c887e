/*
 * Stores engine history rows in seven parallel arrays sized by the package-private constructor,
 * one index per row: record value, record time, item text, label and unit IDs, and two flags
 * marking a reverse count in the value or in the time. Setters fill one slot by index.
 * IsReverseCountInvalid reads both flag arrays together.
 */
package com.dalratix.ydis.communication;

/**
 * エンジン履歴データ格納クラス
 */
public class CGetEngineRecordData {
	private String[] engineRecords;
	private String[] engineRecordTimes;
	private String[] items;
	private int[] itemIds;
	private int[] unitIds;
	private boolean[] isReverseCountEngineRecord;
	private boolean[] isReverseCountEngineRecordTime;

	public String[] getEngineRecords() {
		return engineRecords;
	}

	public String[] getEngineRecordTimes() {
		return engineRecordTimes;
	}

	public String[] getItems() {
		return items;
	}
	
	/**
	 * @return the itemIds
	 */
	public int[] getItemIds() {
		return itemIds;
	}

	public int[] getUnitIds() {
		return unitIds;
	}
	
	public boolean[] getIsReverseCount() {
		return isReverseCountEngineRecord;
	}

	public boolean[] getIsReverseCountTime() {
		return isReverseCountEngineRecordTime;
	}

	public void setEngineRecords(String data, int index) {
		engineRecords[index] = data;
	}

	public void setEngineRecordTimes(String data, int index) {
		engineRecordTimes[index] = data;
	}

	public void setItems(String data, int index) {
		items[index] = data;
	}

	/**
	 * <p>itemIds設定します。</p>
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
	
	public void setIsReverseCount(boolean data, int index) {
		isReverseCountEngineRecord[index] = data;
	}
	
	public void setIsReverseCountTime(boolean data, int index) {
		isReverseCountEngineRecordTime[index] = data;
	}
	
	/**
	 * コンストラクタ
	 * @param size
	 */
	CGetEngineRecordData(int size){
		engineRecords = new String[size];
		engineRecordTimes = new String[size];
		items = new String[size];
		itemIds = new int[size];
		unitIds = new int[size];
		isReverseCountEngineRecord = new boolean[size];
		isReverseCountEngineRecordTime = new boolean[size];
	}
	
	/**
	 * <p>履歴値と履歴時間の両方に逆カウントがあるか判定します。</p>
	 * @return 両方に逆カウントがあるときtrue
	 */
	public boolean IsReverseCountInvalid() {
		// Both flag arrays get the same length in the constructor, so one count bounds both loops.
		int cnt = isReverseCountEngineRecord.length;
		
		for (int ii = 0; ii < cnt; ii++) {
			// Returns true when any value flag and any time flag are set, even at different
			// indexes. For example, value flags {false,true} with time flags {true,false} give
			// true. If no value flag is set, it returns false without looking at the time flags.
			if (isReverseCountEngineRecord[ii]) {
				for (int kk = 0; kk < cnt; kk++) {
					if (isReverseCountEngineRecordTime[kk]) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
}
