/*
 * Maps the full-width ASCII range to ASCII by a fixed offset and the ideographic space to a plain
 * space; all other characters stay unchanged.
 */
package com.dalratix.ydis.common;

/**
 * 文字列変換
 */
public final class StringConversion {

	/**
	 * 全角の英数字・記号・空白を半角に変換する。null は "" を返す。
	 */
	public static String ConversionNarrow(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '\uFF01' && c <= '\uFF5E') {
				// For example, U+FF21 minus 0xFEE0 gives U+0041, 'A'.
				c = (char) (c - 0xFEE0);
			} else if (c == '\u3000') {
				c = ' ';
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
