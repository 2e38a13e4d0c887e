package com.dalratix.ydis.ecm.database;

/**
 * <b>Itemリストアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTItemItem
 </table>
 *
 */
public final class SNTItemItem {
	/** index, Itemのでリスト数 */
	private int	Index;
	/** Item 項目 */
	private String Item;
	
	//Getters
	public int getIndex(){ return this.Index; }
	public String getItem(){ return this.Item; }

	//Setters
	private void setIndex(int data){ this.Index = data; }
	private void setItem(String data){ this.Item = data; }
	
	/**
	 * コンストラクタ
	 * @param data
	 * @param strData
	 */
	SNTItemItem(int data, String strData){ 
		// Index and item are set only here. The setters are private, so both values stay fixed
		// after construction.
		this.setIndex(data);
		this.setItem(strData);
	}
}
