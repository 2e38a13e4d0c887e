/*
 * Reads fixed-size records from an asset or a file until none remain. Each record's little-endian
 * number and its trimmed UTF-8 name are appended to the caller's lists, and the explanation bytes
 * are skipped. The lists are filled in place and keep the same length.
 */
package com.dalratix.ydis.common;

import com.dalratix.ydis.Global;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * バイナリDBファイルの読み込み。
 * 1レコード = [番号 idLen バイト, リトルエンディアン][名前 nameLen バイト][説明 explanationLen バイト]
 */
public final class BinaryRead {

	/**
	 * @return 1件以上読めたら true
	 */
	public static boolean ReadDBFile(int idLen, int nameLen, int explanationLen,
			ArrayList<Integer> indexList, ArrayList<String> nameList, String path, boolean fromAssets) {
		byte[] record = new byte[idLen + nameLen + explanationLen];
		try (InputStream in = fromAssets ? Global.asResouce.open(path) : new FileInputStream(path)) {
			DataInputStream data = new DataInputStream(in);
			while (in.available() > 0) {
				data.readFully(record);
				int index = 0;
				for (int i = idLen - 1; i >= 0; i--) {
					// The id bytes are read from last to first, so the first byte is the least
					// significant. For example, idLen 2 with bytes 0x34 0x12 gives 0x1234.
					index = (index << 8) | (record[i] & 0xFF);
				}
				indexList.add(index);
				nameList.add(new String(record, idLen, nameLen, Charset.forName("UTF-8")).trim());
			}
		} catch (Exception e) {
			// Any exception returns false, including a missing file or a final record shorter than
			// the record size; records added before the failure stay in the lists.
			return false;
		}
		return !indexList.isEmpty();
	}
}
