package com.dalratix.ydis.ecm.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <b>Mapリストアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTMapItem
 </table>
 *
 */
public final class SNTMapItem implements Serializable {
	/** MapID リスト数 */
	private int	Index;
	/** MapData count */
	private int	DataCount;
	/** MapItem MapID List */
	private ArrayList<Integer>	MapIDList;
	/** MapItem Data List */
	private ArrayList<Double>	DataList;

	//Getters
	public int getIndex(){ return this.Index; }
	public int getDataCount(){ return this.DataCount; }
	public ArrayList<Integer> getMapIDList(){ return this.MapIDList; }
	public ArrayList<Double> getDataList(){ return this.DataList; }
	
	//Setters
	private void setIndex(int data){ this.Index = data; }
	private void setDataCount(int data){ this.DataCount = data; }
	/**
	 * Appends rather than replaces. The constructor's count is only the initial capacity and does
	 * not cap the size, and DataCount is not updated here.
	 */
	public void setMapIDList(Integer data){ this.MapIDList.add(data); }
	public void setDataList(Double data){ this.DataList.add(data); }
	
	/**
	 * コンストラクタ
	 * @param index
	 * @param count
	 */
	SNTMapItem(int index, int count){ 
		this.setIndex(index);
		this.setDataCount(count);
		// A negative count makes ArrayList throw IllegalArgumentException.
		this.MapIDList = new ArrayList<Integer>(count);
		this.DataList = new ArrayList<Double>(count);
	}
}
