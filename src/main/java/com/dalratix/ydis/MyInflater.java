/*
 * Plain holder for three display strings, left, center and right, each null until its setter is
 * called. The class does no inflating itself.
 */
package com.dalratix.ydis;

public class MyInflater {
	// メンバー変数
	private String mTxtLeft = null;
	private String mTxtCenter = null;
	private String mTxtRight = null;

	public String getTextLeft() {
		return mTxtLeft;
	}

	public void setTextLeft(String left) {
		mTxtLeft = left;
	}
	
	public String getTextCenter() {
		return mTxtCenter;
	}

	public void setTextCenter(String center) {
		mTxtCenter = center;
	}
	
	public String getTextRight() {
		return mTxtRight;
	}

	public void setTextRight(String right) {
		mTxtRight = right;
	}
}
