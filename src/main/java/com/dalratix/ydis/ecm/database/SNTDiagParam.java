package com.dalratix.ydis.ecm.database;

import java.io.Serializable;

/**
 * 
 * SNT診断パラメータクラス
 *
 */
public final class SNTDiagParam implements Serializable
{
	private static final int BYTE_BITS = 8;

	/**
	 * Fixed length of 8; setDiagCode with an index outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private byte[] DiagCode = new byte[BYTE_BITS];
	private byte OpeCode;
	private int EnableBit;

	/**
	 * 処理コードを返却します。
	 * @return	診断処理コード
	 */
	public byte getOpeCode()
	{
		return OpeCode;
	}

	/**
	 * ビット情報を返却します。
	 * @return	判断ビット
	 */
	public int getEnableBit()
	{
		return EnableBit;
	}

	/**
	 * 診断コード情報を返却します。
	 * @return 診断コード情報
	 */
	public byte[] getDiagCode()
	{
		// Returns the internal array itself, so writes through it change this object.
		return DiagCode;
	}
	
	/**
	 * 処理コードを設定します。
	 * @param param 処理コード
	 */
	public void setOpeCode(byte param)
	{
		this.OpeCode = param;
	}

	/**
	 * ビット情報を設定します。
	 * @param param ビット
	 */
	public void setEnableBit(int param)
	{
		this.EnableBit = param;
	}

	/**
	 * SNT診断パラメータクラス診断コードを設定します。診断コードはUnsigned　Byte型のため、引数のバイト値そのものを設定します。
	 * @param param	診断コード
	 * @param index	設定する診断コードの位置（Index）
	 */
	public void setDiagCode(byte param, int index)
	{
		// The raw byte is stored unchanged; read it with & 0xFF to get the unsigned value.
		this.DiagCode[index] = param;
	}

	/**
	 * コンストラクタ
	 */
	SNTDiagParam()
	{
		setEnableBit(0);
	}
}
