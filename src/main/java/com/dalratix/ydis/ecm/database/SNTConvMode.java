/*
 * Names the conversion modes. Each mode carries a distinct single-bit value (0x01, 0x02, 0x04,
 * 0x10, 0x80), which getValue returns.
 */
package com.dalratix.ydis.ecm.database;

/**
 * 
 * 数値コンバート処理選択を定義するenum型です。
 *
 */
public enum SNTConvMode
{
	Calc(0x01),			// 計算式処理
	Map(0x02),			// Mapファイル処理
	Pat(0x10),			// パターンファイル処理
	Switch(0x04),		// 状態表示処理
	Special(0x80);		// 特殊コンバート処理
	
	private int value;

    SNTConvMode(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }

}
