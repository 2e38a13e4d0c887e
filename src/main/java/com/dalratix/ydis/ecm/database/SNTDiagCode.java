package com.dalratix.ydis.ecm.database;

/**
 * 
 * SNT診断コード詳細クラス
 *
 */
public final class SNTDiagCode
{
	/**
	 * Signed Java bytes: codes above 0x7F read back negative, so mask with 0xFF for the unsigned
	 * value.
	 */
	private byte 	Code;
	private byte 	OpeCode;
	private int		Bit;
	private String	ExtraMessage;
	
	/**
	 * SNT診断コード情報を返却します。
	 * @return	SNT診断コード情報
	 */
	public byte getCode()
	{
		return Code;
	}

	/**
	 * SNT診断処理コードを返却します。
	 * @return	診断処理コード
	 */
	public byte getOpeCode()
	{
		return OpeCode;
	}

	/**
	 * ビット情報を返却します。
	 * @return	ビット
	 */
	public int getBit()
	{
		return Bit;
	}

	/**
	 * 補足情報を返却します。
	 * @return String型	補足情報
	 */
	public String getExtraMessage()
	{
		return ExtraMessage;
	}

	/**
	 * SNT診断コード情報を設定します。
	 * @param param	SNT診断コード情報
	 */
	public void setCode(byte param)
	{
		this.Code = param;
	}

	/**
	 * SNT診断処理コードを設定します。
	 * @param param	SNT診断処理コード
	 */
	public void setOpeCode(byte param)
	{
		this.OpeCode = param;
	}

	/**
	 * ビット情報を設定します。
	 * @param param		ビット情報
	 */
	public void setBit(int param)
	{
		this.Bit = param;
	}

	/**
	 * 補足情報を設定します。
	 * @param param	String型	補足情報
	 */
	public void setExtraMessage(String param)
	{
		this.ExtraMessage = param;
	}

	/**
	 * コンストラクタ
	 */
	SNTDiagCode()
	{
		// getExtraMessage returns "" rather than null unless setExtraMessage(null) is called.
		setExtraMessage("");		// 補足メッセージの初期化
	}
}
