/*
 * Carries the parsed result of one logging request frame: stop and restart codes plus item, unit,
 * format and conversion details, each stored and returned exactly as given. Unlike SNTEngineParam
 * and SNTLoggingItem, this class takes ConvMode directly as an SNTConvMode, so no numeric code is
 * translated.
 */
package com.dalratix.ydis.ecm.database;

import java.io.Serializable;

/**
 * <b>ロギングデータ要求Flame 解析結果クラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTLoggingData
 </table>
 *
 */
public final class SNTLoggingData implements Serializable {
	/** request code ロギング停止要求コード */
	private byte OpeCodeStop;
	/** request code ロギング再開要求コード */
	private byte OpeCodeRestart;
	/** item ID */
	private int	ItemID;
	/** item name */
	private String ItemName;
	/** unit ID */
	private int	UnitID;
	/** unit name */
	private String UnitName;
	/** format ID */
	private int	FormatID;
	/** format */
	private String Format;
	/** convert mode */
	private SNTConvMode	ConvMode;
	/**
	 * The ID that goes with ConvMode, stored with no check against the mode.
	 */
	private int	ConvID;
	
	//Getters
	public byte getOpeCodeStop(){ return this.OpeCodeStop; }
	public byte getOpeCodeRestart(){ return this.OpeCodeRestart; }
	public int getItemID(){ return this.ItemID; }
	public String getItemName(){ return this.ItemName; }
	public int getUnitID(){ return this.UnitID; }
	public String getUnitName(){ return this.UnitName; }
	public int getFormatID(){ return this.FormatID; }
	public String getFormat(){ return this.Format; }
	public SNTConvMode getConvMode(){ return this.ConvMode; }
	public int getConvID(){ return this.ConvID; }
	
	//Setters
	public void setOpeCodeStop(byte OpeCodeStop){ this.OpeCodeStop = OpeCodeStop; }
	public void setOpeCodeRestart(byte OpeCodeRestart){ this.OpeCodeRestart = OpeCodeRestart; }
	public void setItemID(int ItemID){ this.ItemID = ItemID; }
	public void setItemName(String ItemName){ this.ItemName = ItemName; }
	public void setUnitID(int UnitID){ this.UnitID = UnitID; }
	public void setUnitName(String UnitName){ this.UnitName = UnitName; }
	public void setFormatID(int FormatID){ this.FormatID = FormatID; }
	public void setFormat(String Format){ this.Format = Format; }
	/**
	 * Takes the enum directly. A null argument is kept, and getConvMode then returns null.
	 */
	public void setConvMode(SNTConvMode ConvMode){ this.ConvMode = ConvMode; }
	public void setConvID(int ConvID){ this.ConvID = ConvID; }
}
