package com.dalratix.ydis.ecm.database;

/**
 * <b>Switchリストアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTSwitchItem
 </table>
 *
 */
public final class SNTSwitchItem {
	/** index, Switchでリスト数 */
	private int	Index;
	/** On Text */
	private String ONText;
	/** Off Text */
	private String OFFText;
	
	//Getters
	public int getIndex(){ return this.Index; }
	public String getONText(){ return this.ONText; }
	public String getOFFText(){ return this.OFFText; }
	
	//Setters
	private void setIndex(int data){ this.Index = data; }
	public void setONText(String data){ this.ONText = data; }
	public void setOFFText(String data){ this.OFFText = data; }
	
	/**
	 * コンストラクタ
	 * @param data
	 * @param strData
	 * @param strDataOff
	 */
	SNTSwitchItem(int data, String strData, String strDataOff){ 
		// Index is fixed at construction because setIndex is private. The on and off texts can
		// still be replaced later through their public setters.
		this.setIndex(data);
		this.setONText(strData);
		this.setOFFText(strDataOff);
	}
}
