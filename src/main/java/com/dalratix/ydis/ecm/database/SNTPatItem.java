package com.dalratix.ydis.ecm.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <b>Patternリストアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTPatItem
 </table>
 *
 */
public final class SNTPatItem implements Serializable {
	/** Index パターンリスト数 */
	private int	Index;
	/** PatData 圧縮データ */
	private ArrayList<Byte> CompData;
	/** PatData 文字列 */
	private ArrayList<String> StrData;

	//Getters
	public int getIndex(){ return this.Index; }
	public ArrayList<Byte> getCompData(){ return this.CompData; }
	public ArrayList<String> getStrData(){ return this.StrData; }
	
	//Setters
	public void setIndex(int data){ this.Index = data; }
	/**
	 * Appends one byte each call; it does not replace the list.
	 */
	public void setCompData(Byte data){ this.CompData.add(data); }
	public void setStrData(String data){ this.StrData.add(data); }
	
	/**
	 * コンストラクタ
	 */
	SNTPatItem() { 
		// Both lists start empty. Index stays 0 until setIndex is called.
		CompData = new ArrayList<Byte>();
		StrData = new ArrayList<String>();
	}
}
