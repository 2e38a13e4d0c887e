/*
 * Reads and writes comma-separated text. Two read overloads drop CR and split lines on LF. They
 * parse each line with SplitRecord, which rejoins quoted cells broken at commas and turns doubled
 * quotes into one, and they fix the column count from the first line. The overload taking an int
 * splits on every comma and pads rows to the widest. write joins cells with commas and ends rows
 * with CRLF. writeBom truncates a file to a UTF-8 byte order mark, so it must precede any
 * appending write.
 */
package com.dalratix.ydis.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CSVファイル処理クラス
 * 
 */
public final class CsvReadWrite {

	/**
	 * InputStreamのCSVファイルを読み込み、[Line][Col]で戻す。 CSVファイル1行目、１列目から読み込み、同じ列数の行の途中で終了すること。
	 * ファイルがないときなど終了時、strfin=nullとなる+
	 * 
	 * @param is
	 *            ファイルへの参照
	 * @return 取得したデータの二次元配列、読み取りに失敗した場合はnullを返す
	 */
	public static String[][] read(InputStream is) {
		String[][] strfin = null;
		String[] strrec;
		int rowR, colR, ii, jj, kk;
		String s;
		try {
			// The buffer is sized by available() and filled by one read call. Any exception,
			// including one from a null stream, returns null.
			byte[] b = new byte[is.available()];
			is.read(b);
			s = new String(b, "UTF-8");
		} catch (Exception e) {
			return strfin;
		}
		/** 改行はLF限定にしておく,空行と空列はNGとする */
		strrec = s.replaceAll("\r", "").split("\n");
		LinkedList<String> dest = new LinkedList<String>();
		SplitRecord(strrec[0], dest);
		rowR = strrec.length;
		colR = dest.size();
		strfin = new String[rowR][colR];
		for (ii = 0; ii < colR; ii++) {
			strfin[0][ii] = dest.get(ii);
		}
		// 2行目以降で繰り返す
		for (jj = 1; jj < rowR; jj++) {
			SplitRecord(strrec[jj], dest);
			// The first row whose cell count differs stops reading, and it and all later rows stay
			// null. For the lines a,b / c,d / e, the third row is {null, null}. An empty input
			// yields one row holding one empty cell.
			if (dest.size() != colR) {
				break;
			}
			for (kk = 0; kk < colR; kk++) {
				strfin[jj][kk] = dest.get(kk);
			}
		}
		return strfin;
	}

	/**
	 * CSVファイルを読み込み、[Line][Col]で戻す。 CSVファイル1行目、１列目から読み込み、同じ列数の行の途中で終了すること。
	 * ファイルがないときなど終了時、strfin=nullとなる+
	 * 
	 * @param csvfile
	 *            パス付CSVファイル名
	 * @return 取得したデータの二次元配列、読み取りに失敗した場合はnullを返す
	 */
	public static String[][] read(String csvfile) {
		String[][] strfin = null;
		String[] strrec;
		int rowR, colR, ii, jj, kk;
		String s;
		try {
			File f = new File(csvfile);
			byte[] b = new byte[(int) f.length()];
			FileInputStream fi = new FileInputStream(f);
			fi.read(b);
			// Decodes with the platform default charset, unlike the stream overload's UTF-8. A
			// missing file makes FileInputStream throw, so null is returned.
			s = new String(b);
			fi.close();
		} catch (Exception e) {
			return strfin;
		}
		/** 改行はLF限定にしておく,空行と空列はNGとする */
		strrec = s.replaceAll("\r", "").split("\n");
		LinkedList<String> dest = new LinkedList<String>();
		SplitRecord(strrec[0], dest);
		rowR = strrec.length;
		colR = dest.size();
		strfin = new String[rowR][colR];
		for (ii = 0; ii < colR; ii++) {
			strfin[0][ii] = dest.get(ii);
		}
		// 2行目以降で繰り返す
		for (jj = 1; jj < rowR; jj++) {
			SplitRecord(strrec[jj], dest);
			if (dest.size() != colR) {
				break;
			}
			for (kk = 0; kk < colR; kk++) {
				strfin[jj][kk] = dest.get(kk);
			}
		}
		return strfin;
	}

	/**
	 * CSVファイルを読み込み、[Line][Col]で戻す。列数は最も多い行に合わせ、不足分は空文字とする。
	 * 
	 * @param csvfile
	 *            ファイル名
	 * @param charset
	 *            文字コード種別（未使用）
	 * @return 取得したデータの二次元配列、読み取りに失敗した場合はnullを返す
	 */
	public static String[][] read(String csvfile, int charset) {
		String s;
		String[][] strfin = null;
		try {
			File f = new File(csvfile);
			byte[] b = new byte[(int) f.length()];
			FileInputStream fi = new FileInputStream(f);
			fi.read(b);
			s = new String(b);
			fi.close();
		} catch (Exception e) {
			return strfin;
		}
		String s2 = s.replaceAll("\r", "");
		String[] s3 = s2.split("\n");
		Pattern p = Pattern.compile(",");
		Matcher g = p.matcher(s3[0]);
		int ii, jj, kk;
		kk = 0;
		// Commas are counted with no quote handling, so the column count is the largest comma
		// count on any line plus one.
		while (g.find())
			kk++;
		for (ii = 1; ii < s3.length; ii++) {
			g = p.matcher(s3[ii]);
			jj = 0;
			while (g.find())
				jj++;
			kk = Math.max(kk, jj);
		}
		String[] s4 = new String[kk + 1];
		strfin = new String[s3.length][kk + 1];
		for (ii = 0; ii < s3.length; ii++) {
			// split drops trailing empty cells, and short rows are padded with empty strings. For
			// the lines a,b,c and d, both rows get 3 cells, the second being {d, "", ""}.
			s4 = s3[ii].split(",");
			for (jj = 0; jj < kk + 1; jj++) {
				if (jj >= s4.length)
					strfin[ii][jj] = "";
				else
					strfin[ii][jj] = s4[jj];
			}

		}
		return strfin;
	}

	/**
	 * CSVファイルを書き込み。
	 * 
	 * @param csvfile
	 *            ファイル名
	 * @param sd
	 *            文字列の二次元配列
	 * @param append
	 *            上書き、追記 "true"の場合ファイルの末尾に追記する。 "true"以外の場合ファイルを上書きする。
	 * @param charset
	 *            charset名
	 * @return true when every row was written and the file closed
	 */
	public static boolean write(String csvfile, String[][] sd, boolean append, String charset) {
		// A failure is printed and returns false. A row with no cells ends writing at sd[ii][0].
		boolean result = false;
		BufferedWriter bw = null;
		try {
			File csv = new File(csvfile); // CSVデータファイル
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csv, append),
					charset));
			String bws;
			for (int ii = 0; ii < sd.length; ii++) {
				// Cells are joined as they are, with no quoting or escaping.
				bws = sd[ii][0];
				for (int jj = 1; jj < sd[ii].length; jj++) {
					bws = bws + "," + sd[ii][jj];
				}
				bw.write(bws);
				bw.write("\r\n");
			}
			bw.flush();
			bw.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the writer when an exception skipped the close above. After a normal run,
			// this second close has no effect.
			if (bw != null) {
				try { bw.close(); } catch (IOException e) { }
			}
		}
		return result;
	}

	/**
	 * ＢＯＭ付きＵＴＦ−８のＢＯＭを書き込む（ファイルは上書きされる）
	 * 
	 * @param csvfile
	 *            ファイル名
	 */
	public static void writeBom(String csvfile) {
		try {
			FileOutputStream fs = new FileOutputStream(csvfile, false); // CSVデータファイル
			// Writes the three UTF-8 BOM bytes EF BB BF to a truncated file. Follow it with
			// write(..., true, "UTF-8") so the rows come after the mark.
			fs.write(0xef);
			fs.write(0xbb);
			fs.write(0xbf);
			fs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * ","区切りのレコード情報から項目情報を取り出す。
	 * 
	 * @param src
	 *            入力レコード文字列
	 * @param dest
	 *            出力項目文字列
	 * @return なし
	 */
	private static void SplitRecord(String src, LinkedList<String> dest) {
		// String.split drops trailing empty fields, so a,b,, yields two cells. read then stops at
		// that row if it expected four.
		String[] strs = src.split(",");
		String strA;
		int ii, jj, sb;
		int q;
		boolean d = false;
		boolean eq = false;
		StringBuffer sbf = new StringBuffer(1024);
		int maxLen = strs.length;
		int strLen;

		dest.clear();
		for (ii = 0; ii < maxLen; ii++) {
			strA = strs[ii];

			// d tracks whether the scan is inside quotes. eq flags that the last segment ended at
			// a quote, so an immediately following quote is a doubled one and is kept: "a""b"
			// becomes a"b.
			if ((q = strA.indexOf("\"")) >= 0) {
				if (q == 0) {
					d = true;
				} else {
					d = false;
				}
				eq = false;
				strLen = strA.length();
				sbf.setLength(0);
				if (d)
					jj = 1;
				else
					jj = 0;
				while (jj < strLen) {
					if ((q = strA.indexOf("\"", jj)) >= 0) {
						sb = jj;
						if (sb < q)
							sbf.append(strA.substring(sb, q));
						else {
							if (eq) {
								sbf.append("\"");
							}
						}
						if (eq)
							eq = false;
						else
							eq = true;
						if (d)
							d = false;
						else
							d = true;
						jj = q + 1;
					} else {
						// No further quote is in this piece. If the scan is still inside quotes,
						// split cut at a quoted comma. For example, "a,b",c splits into "a, b" and
						// c, and this rejoins the first two into a,b.
						sb = jj;
						sbf.append(strA.substring(sb));
						// 引用符内でカンマ分割された場合は次の列を連結する
						if ((d) && ii < maxLen - 1) {
							ii++;
							strA = strs[ii];
							strLen = strA.length();
							sbf.append(",");
							jj = 0;
						} else {
							jj = strLen;
						}
					}

				}
				dest.addLast(sbf.toString());
			} else {
				dest.addLast(strA);
			}
		}
	}
}
