/*
 * Mutable holder for the text fields of one saved diagnosis row. Each field is read and written
 * through a plain getter and setter, with no checks or other behavior.
 */
package com.dalratix.ydis.common;

/**
 * Every value is kept as a string, so a numeric result such as 12.3 is stored as text exactly as
 * it was set.
 */
public class DataSaveItem {

// -------------------------------------------------------------------------
// メンバー変数宣言
// -------------------------------------------------------------------------;
	// 書き込みデータアイテム

	/**
	 * 診断項目	 例) "",ECM Voltage,"0.0","(V)",
	 */
	private String Item;

	/**
	 * 測定値　　12.3
	 */
	private String Result;

	/**
	 * 診断コード 例) "E4"
	 */
	private String Code;

	/**
	 * 発生有無　例）"",
	 */
	private String Occurred;

	/**
	 * 表示単位　例）(V) ""
	 */
	private String Unit;

	/**
	 * 項目ID　　　" "
	 */
	private String ItemId;

	/**
	 * 単位ID　　　" "
	 */
	private String UnitId;

	/**
	 * SwId SwitchId　" "
	 */
	private String SwitchId;

	/**
	 * 論理値　例　"0"
	 */
	private String Logic;


// -------------------------------------------------------------------------
// 関数定義
// -------------------------------------------------------------------------
	// コンストラクタ

	public DataSaveItem(){
		// Every field starts as an empty string rather than null, except Logic, which starts as
		// "0".
		this.Item = "";
		this.Result = "";
		this.Code = "";
		this.Occurred = "";
		this.Unit = "";
		this.ItemId = "";
		this.UnitId = "";
		this.SwitchId = "";
		this.Logic = "0";
	}

// -------------------------------------------------------------------------
// アクセサ
// -------------------------------------------------------------------------
	/**
	 * @return Item
	 */
	public String getItem( ) {
		return this.Item;
	}

	/**
	 * @return Result
	 */
	public String getResult( ) {
		return this.Result;
	}

	/**
	 * @return Code
	 */
	public String getCode( ) {
		return this.Code;
	}

	/**
	 * @return Occurred
	 */
	public String getOccurred( ) {
		return this.Occurred;
	}

	/**
	 * @return Unit
	 */
	public String getUnit( ) {
		return this.Unit;
	}

	/**
	 * @return ItemId
	 */
	public String getItemId( ) {
		return this.ItemId;
	}

	/**
	 * @return UnitId
	 */
	public String getUnitId( ) {
		return this.UnitId;
	}

	/**
	 * @return SwitchId
	 */
	public String getSwitchId( ) {
		return this.SwitchId;
	}

	/**
	 * @return Logic
	 */
	public String getLogic( ) {
		return this.Logic;
	}


	//セット

	public void setItem(String value) {
		// Each setter stores the value as given, null included, so a getter can return null after
		// a null was set.
		this.Item = value;
	}

	public void setResult(String value) {
		this.Result = value;
	}

	public void setCode(String value) {
		this.Code = value;
	}

	public void setOccurred(String value) {
		this.Occurred = value;
	}

	public void setUnit(String value) {
		this.Unit = value;
	}

	public void setItemId(String value) {
		this.ItemId = value;
	}

	public void setUnitId(String value) {
		this.UnitId = value;
	}

	public void setSwitchId(String value) {
		this.SwitchId = value;
	}

	public void setLogic(String value) {
		this.Logic = value;
	}

}
