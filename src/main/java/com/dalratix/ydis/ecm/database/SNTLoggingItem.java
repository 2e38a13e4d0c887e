/*
 * Describes one item to be logged: ID, name, count, request code, unit, format, conversion, value
 * range, increment and record byte count, each held in a private field with its own getter and
 * setter. Values pass through unchanged except the conversion mode, which setConvMode(int)
 * translates from a numeric code into an SNTConvMode. Because the class is Serializable, the enum
 * and every other field are written with the object.
 */
package com.dalratix.ydis.ecm.database;

import java.io.Serializable;

/**
 * <b>ロギングアイテムクラス</b><br>
 <table border=0 cellspacing=0 cellpadding=3>
 <tr><td nowrap>Entity Name</td><td> :SNTLoggingItem
 </table>
 *
 */
public final class SNTLoggingItem implements Serializable {
	/** ItemID 項目ID */
	private int	ItemID;
	/** ItemName 項目名 */
	private String ItemName;
	/** count */
	private int	Count;
	/** 計測データ要求コード */
	private byte OpeCode;
	/** 単位ID */
	private int	UnitID;
	/** 単位名 */
	private String UnitName;
	/** FormatID */
	private int	FormatID;
	/** Format */
	private String Format;
	/** 変換モード */
	private SNTConvMode	ConvMode;
	/** 変換モードに対応するID */
	private int	ConvID;
	/** Min値 */
	private double MinValue;
	/** Max値 */
	private double MaxValue;
	/** Increment */
	private double Increment;
	/** RecDataByteCount */
	private byte RecDataByteCount;
	
	//Getters	
	public int getItemID() { return this.ItemID; }
	public String getItemName() { return this.ItemName; }
	public int getCount() { return this.Count; }
	public byte getOpeCode() { return this.OpeCode; }
	public int getUnitID(){ return this.UnitID; }
	public String getUnitName(){ return this.UnitName; }
	public int getFormatID(){ return this.FormatID; }
	public String getFormat(){ return this.Format; }
	public SNTConvMode getConvMode(){ return this.ConvMode; }
	public int getConvID(){ return this.ConvID; }
	public double getMinValue(){ return this.MinValue; }
	public double getMaxValue(){ return this.MaxValue; }
	/** @return the increment */
	public double getIncrement() { return Increment; }
	/** @return the recDataByteCount */
	public byte getRecDataByteCount() { return RecDataByteCount; }
	
	//Setters
	public void setItemID(int ItemID) { this.ItemID = ItemID; }
	public void setItemName(String ItemName) { this.ItemName = ItemName; }
	public void setCount(int Count) { this.Count = Count; }
	public void setOpeCode(byte OpeCode) { this.OpeCode = OpeCode; }
	public void setUnitID(int UnitID) { this.UnitID = UnitID; }
	public void setUnitName(String UnitName) { this.UnitName = UnitName; }
	public void setFormatID(int FormatID) { this.FormatID = FormatID; }
	public void setFormat(String Format) { this.Format = Format; }

	/**
	 * Uses the same code table as SNTEngineParam.setConvMode: 0x02 gives Map, 0x04 Switch, 0x10
	 * Pat and 0x80 Special. 0x01, 0x20 and any other value, for example 0x06, give Calc, so
	 * ConvMode is never null once this has run.
	 */
	public void setConvMode(int ConvMode) { 
		switch (ConvMode) {
		case 0x01:
			this.ConvMode = SNTConvMode.Calc;
			break;
		case 0x02:
			this.ConvMode = SNTConvMode.Map;
			break;
		case 0x04:
			this.ConvMode = SNTConvMode.Switch;
			break;
		case 0x10:
			this.ConvMode = SNTConvMode.Pat;
			break;
		case 0x20:
			this.ConvMode = SNTConvMode.Calc;
			break;
		case 0x80:
			this.ConvMode = SNTConvMode.Special;
			break;
		default:
			this.ConvMode = SNTConvMode.Calc;
			break;
		}
	}
	public void setConvID(int ConvID) { this.ConvID = ConvID; }
	/**
	 * MinValue, MaxValue and Increment are stored independently. Nothing here checks that MinValue
	 * does not exceed MaxValue or that Increment is positive.
	 */
	public void setMinValue(double MinValue) { this.MinValue = MinValue; }
	public void setMaxValue(double MaxValue) { this.MaxValue = MaxValue; }
	/**
	 * @param increment the increment to set
	 */
	public void setIncrement(double increment) { Increment = increment; }
	
	/**
	 * Stored as a signed byte, so a count above 127 that is cast to byte before this call reads
	 * back as a negative number.
	 */
	public void setRecDataByteCount(byte recDataByteCount) {
		RecDataByteCount = recDataByteCount;
	}
}
