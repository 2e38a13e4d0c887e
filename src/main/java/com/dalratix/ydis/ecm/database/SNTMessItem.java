package com.dalratix.ydis.ecm.database;

/**
 * <b>Messageリストアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTMessItem
 </table>
 *
 */
public final class SNTMessItem {
	/** Indexリスト数 */
	private int	Index;
	/** Msg */
	private String Message;
	
	//Getters
	public int getIndex(){ return this.Index; }
	public String getMessage(){ return this.Message; }
	
	//Setters
	private void setIndex(int data){ this.Index = data; }
	private void setMessage(String data){ this.Message = data; }
	
	/**
	 * コンストラクタ
	 * @param data
	 * @param strData
	 */
	SNTMessItem(int data, String strData){ 
		// Index and message are set only here. The setters are private, so both values stay fixed
		// after construction.
		this.setIndex(data);
		this.setMessage(strData);
	}
}
