package com.dalratix.ydis.ecm.database;

/**
 * コンバート拡張用計算式ロードクラス
 */
public final class SNTCalcExternal
{
	/**
	 * Stays null until LoadAssembly runs, so ExternalExpressionInvoke throws NullPointerException
	 * if called before it.
	 */
	private ISNTExtCalc m_ClassInstance = null;

	/**
	 * コンバート計算式のコード生成（未使用）
	 * @param index		コンバートインデックス
	 * @param calc		計算式文字列
	 * @return			常にfalseを返却します
	 */
	public boolean GenerateCode(int[] index, String[] calc)
	{
		// 未使用
		return false;
	}

	/**
	 * 拡張クラスの破棄（処理なし）
	 */
	public void DisposeCode()
	{
		// アセンブリ生成不要のため処理なし
	}

	/**
	 * コンバート計算式処理クラスを生成します。
	 * @return	常にfalseを返却します
	 */
	public boolean LoadAssembly()
	{
		// コンバート計算式処理クラスを生成
		m_ClassInstance = new SNTConvEquation();

		// Returns false even though the instance was just created, so callers cannot read the
		// result as a success flag.
		return false;
	}
	
	/**
	 * 計算式処理クラスで値をコンバートします
	 * @param idx	コンバートインデックス
	 * @param value	計算対象値
	 * @return		計算後の値を返却します
	 */
	public double ExternalExpressionInvoke(int idx, double value)
	{
		double dRetValue = 0;
		dRetValue = m_ClassInstance.Calc(idx, value);
		return dRetValue;
	}
}
