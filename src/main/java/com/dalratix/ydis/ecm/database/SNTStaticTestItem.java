package com.dalratix.ydis.ecm.database;

import java.io.Serializable;

/**
 * <b>静的テストアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTStaticTestItem
 </table>
 *
 */
public final class SNTStaticTestItem implements Serializable {
	/** 項目名 */
	private String ItemName;
	/** コマンド */
	private byte OpeCode;
	
	//Getters
	public String getItemName() { return ItemName; }
	public byte getOpeCode() { return OpeCode; }
	
	//Setters
	public void setItemName(String ItemName) { this.ItemName = ItemName; }
	/**
	 * Java bytes are signed, so a code above 0x7F reads back negative unless masked with 0xFF.
	 */
	public void setOpeCode(byte OpeCode) { this.OpeCode = OpeCode; }
}
