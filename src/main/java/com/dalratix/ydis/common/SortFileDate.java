/*
 * Lists a folder's entries newest first by last-modified time. A null from listFiles, such as for
 * a missing folder, gives an empty array.
 */
package com.dalratix.ydis.common;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * フォルダ内のファイルを更新日時の新しい順に並べる
 */
public final class SortFileDate {

	/**
	 * @return 新しい順のファイル。フォルダがなければ空の配列
	 */
	public static File[] sort(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a reverses the order, and Long.compare avoids the overflow a
				// subtraction could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return files;
	}
}
