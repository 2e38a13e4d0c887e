/*
 * Decodes little-endian bytes, read from a given start index, into short, int, long, float and
 * double values. The three integer decoders check the range first. They then OR each byte, masked
 * to 0–255, into place, shifted 8 bits per position, so data[pos] ends up least significant. The
 * float and double decoders reinterpret the bit patterns from the int and long decoders, so they
 * share those range checks.
 */
package com.dalratix.ydis.common;

/**
 * バイト配列（リトルエンディアン）→各数値型の値
 */
public final class ByteArrayLittleConversion {
    /**
     * ショート型の値を返却する
     * 
     * @param data
     *            リトルエンディアンのバイト配列
     * @param pos
     *            開始インデックス
     * @return ショート型の値
     */
    public static short conversionShort(byte[] data, int pos) {
        // エラー発生時、戻り値はゼロクリア
        short addrdata = 0;
        int length = 2;

        // Null data, a negative pos, or fewer than 2 bytes from pos returns 0. Subtracting from
        // data.length, rather than adding to pos, cannot overflow.
        if (null == data || data.length < length || pos < 0
                || data.length - length < pos) {
            return addrdata;
        }

        for (int ii = 0; ii < length; ii++) {
            // The shift works in int and the cast keeps the low 16 bits, so {0x34, 0x12} gives
            // 0x1234 and {0xFF, 0xFF} gives -1.
            addrdata = (short) ((Integer.valueOf(data[pos + ii] & 0xFF)
                    .shortValue() << ii * 8) | addrdata);
        }
        return addrdata;
    }

    /**
     * Int型の値を返却する
     * 
     * @param data
     *            リトルエンディアンのバイト配列
     * @param pos
     *            開始インデックス
     * @return Int型の値
     */
    public static int conversionInteger(byte[] data, int pos) {
        // エラー発生時、戻り値はゼロクリア
        int addrdata = 0;
        int length = 4;
        if (null == data || data.length < length || pos < 0
                || data.length - length < pos) {
            return addrdata;
        }

        for (int ii = 0; ii < length; ii++) {
            addrdata |= (Integer.valueOf(data[pos + ii] & 0xFF).intValue()
                    << ii * 8);
        }
        return addrdata;
    }

    /**
     * Long型の値を返却する
     * 
     * @param data
     *            リトルエンディアンのバイト配列
     * @param pos
     *            開始インデックス
     * @return Long型の値
     */
    public static long conversionLong(byte[] data, int pos) {
        // エラー発生時、戻り値はゼロクリア
        long addrdata = 0;
        int length = 8;
        if (null == data || data.length < length || pos < 0
                || data.length - length < pos) {
            return addrdata;
        }
        for (int ii = 0; ii < length; ii++) {
            // Widening to long before the shift lets the byte at pos + 7 reach bits 56–63.
            addrdata |= (Integer.valueOf(data[pos + ii] & 0xFF).longValue()
                    << ii * 8);
        }
        return addrdata;
    }

    /**
     * Float型の値を返却する
     * 
     * @param data
     *            リトルエンディアンのバイト配列
     * @param pos
     *            開始インデックス
     * @return Float型の値
     */
    public static float conversionFloat(byte[] data, int pos) {
        // A failed range check yields bits 0, so this returns 0.0f.
        float addrdata = Float.intBitsToFloat(conversionInteger(data, pos));
        return addrdata;
    }

    /**
     * Double型の値を返却する
     * 
     * @param data
     *            リトルエンディアンのバイト配列
     * @param pos
     *            開始インデックス
     * @return Double型の値
     */
    public static double conversionDouble(byte[] data, int pos) {
        double addrdata = Double.longBitsToDouble(conversionLong(data, pos));
        return addrdata;
    }
}
