/*
 * Builds the About alert dialog: a title joining the app name and an about label, a multi-line
 * message with the app version, the threshold file version and an install key version label, and a
 * single OK button. The title order depends on the default locale, and the key label depends on
 * Global.InstallKeyLevel.
 */
package com.dalratix.ydis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Locale;

public class AboutDialog extends DialogFragment {
	
	private static final int DEFAULT_ABOUT_MESSAGE_SIZE = 100;

	/**
	 * Kept public and without arguments so the fragment framework can recreate the dialog after a
	 * configuration change.
	 */
	public AboutDialog() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getDialogTitle());
		builder.setMessage(getAboutMessage());
		// An AlertDialog button dismisses the dialog by itself, so an empty listener is enough to
		// close it.
		builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		return builder.create();
	}
	
	/**
	 * ダイアログのタイトル取得
	 */
	private String getDialogTitle(){
		StringBuilder sb = new StringBuilder();
		Locale locale = Locale.getDefault();
		// Only the exact ja_JP locale puts the app name first. Plain ja without a country, or any
		// other locale, gets the label and then the name.
		if(locale.equals(Locale.JAPAN)){
			sb.append(getString(R.string.app_name));
			sb.append(" ");
			sb.append(getString(R.string.aboutdialog_title));
		}else{
			sb.append(getString(R.string.aboutdialog_title));
			sb.append(" ");
			sb.append(getString(R.string.app_name));
		}
		
		return sb.toString();
	}
	
	/**
	 * About ダイアログのメッセージ取得
	 */
	private String getAboutMessage(){
		// The initial capacity only sizes the buffer; longer messages still grow it.
		StringBuilder sb = new StringBuilder(DEFAULT_ABOUT_MESSAGE_SIZE);
		// アプリ名
		sb.append(getString(R.string.app_name));
		sb.append("\n");
		// アプリのバージョン情報
		sb.append(getString(R.string.app_ver));
		sb.append("\n");
		// 閾値ファイルのバージョン情報
		
		sb.append(getString(R.string.aboutdialog_txt_threshold_version));
		sb.append(" ");
		sb.append(getString(R.string.threshold_file_ver));
		
		sb.append("\n");
		
		// インストールキーのバージョン情報
		sb.append(getString(R.string.inst_key_ver_name));
		sb.append(" ");
		// Levels below 1, negatives included, show the ver_0 label, and 1 or above show ver_1.
		if(Global.InstallKeyLevel < 1) {
			sb.append(getString(R.string.inst_key_ver_0));
		} else {
			sb.append(getString(R.string.inst_key_ver_1));
		}
		sb.append("\n");
		
		return sb.toString();
	}

}
