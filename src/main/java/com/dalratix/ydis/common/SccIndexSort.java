/*
 * Returns a new empty array on every call, so no position is moved to the front.
 */
package com.dalratix.ydis.common;

/**
 * エンジンモニタの既定の表示順。先頭に出す位置を返し、残りは昇順に続く。
 * 機種ごとの並びは持たないので、空（データの並びのまま）を返す。
 */
public class SccIndexSort {

	public Integer[] getIndexes() {
		return new Integer[0];
	}
}
