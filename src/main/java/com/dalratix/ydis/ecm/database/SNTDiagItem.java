package com.dalratix.ydis.ecm.database;

import java.io.Serializable;

/**
 * 
 * SNT診断アイテムクラス
 *
 */
public final class SNTDiagItem implements Cloneable, Serializable
{
	/**
	 * Signed byte; mask with 0xFF when the unsigned code is needed.
	 */
	private byte DiagCode;
	private int ItemID;
	private int SwitchID;
	private int JudgeMessID;
	private int CheckMessID1;
	private int CheckMessID2;
	private int CheckMessID3;
	
	/**
	 * SNT診断コード情報を返却します。
	 * @return	SNT診断コード情報
	 */
	public byte getDiagCode()
	{
		return DiagCode;
	}

	/**
	 * アイテムIDを返却します。
	 * @return	アイテムID
	 */
	public int getItemID()
	{
		return ItemID;
	}

	/**
	 * 状態表示ＩＤを返却します。
	 * @return	状態表示IＤ
	 */
	public int getSwitchID()
	{
		return SwitchID;
	}

	/**
	 * 判断メッセージＩＤを返却します。
	 * @return	判断メッセージID
	 */
	public int getJudgeMessID()
	{
		return JudgeMessID;
	}

	/**
	 * 確認メッセージ１のＩＤを返却します。
	 * @return	確認メッセージ１のID
	 */
	public int getCheckMessID1()
	{
		return CheckMessID1;
	}
	/**
	 * 確認メッセージ２のＩＤを返却します。
	 * @return	確認メッセージ２のID
	 */
	public int getCheckMessID2()
	{
		return CheckMessID2;
	}
	/**
	 * 確認メッセージ３のＩＤを返却します。
	 * @return	確認メッセージ３のID
	 */
	public int getCheckMessID3()
	{
		return CheckMessID3;
	}

	/**
	 * 診断コードを設定します。
	 * @param param	診断コード
	 */
	public void setDiagCode(byte param)
	{
		this.DiagCode = param;
	}

	/**
	 * アイテムIDを設定します。
	 * @param param アイテムID
	 */
	public void setItemID(int param)
	{
		this.ItemID = param;
	}
	/**
	 * スイッチIDを設定します。
	 * @param param	スイッチID
	 */
	public void setSwitchID(int param)
	{
		this.SwitchID = param;
	}
	/**
	 * 判断メッセージＩＤを設定します。
	 * @param param	判断メッセージＩＤ
	 */
	public void setJudgeMessID(int param)
	{
		this.JudgeMessID = param;
	}
	/**
	 * 確認メッセージ1ＩＤを設定します。
	 * @param param	確認メッセージ1ＩＤ
	 */
	public void setCheckMessID1(int param)
	{
		this.CheckMessID1 = param;
	}
	/**
	 * 確認メッセージ2ＩＤを設定します。
	 * @param param	確認メッセージ2ＩＤ
	 */
	public void setCheckMessID2(int param)
	{
		this.CheckMessID2 = param;
	}
	/**
	 * 確認メッセージ3ＩＤを設定します。
	 * @param param	確認メッセージ3ＩＤ
	 */
	public void setCheckMessID3(int param)
	{
		this.CheckMessID3 = param;
	}

	/**
	 * クローンを生成
	 */
	public Object clone()
	{
		// Shallow copy, but every field is a primitive, so the clone shares no state with the
		// original.
		try
		{
			// This class implements Cloneable, so Object.clone does not throw here; the catch only
			// meets the checked exception.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This should never happen
			throw new InternalError(e.toString());
		}
	}


}
