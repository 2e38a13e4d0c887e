package com.dalratix.ydis.ecm.database;

/**
 * <b>Formatリストアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTFormItem
 </table>
 *
 */
public final class SNTFormItem {
	/** index, Formatのでリスト数 */
	private int	Index;
	/** Format Item 項目 */
	private String Format;
	
	//Getters
	public int getIndex(){ return this.Index; }
	public String getFormat(){ return this.Format; }
	
	//Setters
	private void setIndex(int data){ this.Index = data; }
	private void setFormat(String data){ this.Format = data; }

	/**
	 * コンストラクタ
	 * @param data
	 * @param strData
	 */
	SNTFormItem(int data, String strData){ 
		// Index and format are set only here. The setters are private and the constructor
		// package-private, so both values stay fixed.
		this.setIndex(data);
		this.setFormat(strData);
	}	
}
