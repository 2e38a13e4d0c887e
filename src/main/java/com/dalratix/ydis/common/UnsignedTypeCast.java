/*
 * Masks a signed byte or short to its unsigned value. For example, byte -1 becomes 255 and short
 * -1 becomes 65535.
 */
package com.dalratix.ydis.common;

/**
 * 符号なし型への変換
 */
public final class UnsignedTypeCast {

	/** byteを0～255のshortとして返す */
	public static short TypeCastUByteToShort(byte b) {
		return (short) (b & 0xFF);
	}

	/** byteを0～255のintとして返す */
	public static int TypeCastUByteToInt(byte b) {
		return b & 0xFF;
	}

	/** shortを0～65535のintとして返す */
	public static int TypeCastUShortToInt(short s) {
		return s & 0xFFFF;
	}
}
