package com.dalratix.ydis.ecm.database;

/**
 * 計算式拡張用インターフェース
 */
public interface ISNTExtCalc
{
	/**
	 * 特殊コンバートを計算します
	 * @param idx		拡張コンバートインデックス
	 * @param value		計算対象値
	 * @return			計算後の値を返却します
	 */
	double Calc(int idx, double value);
}
