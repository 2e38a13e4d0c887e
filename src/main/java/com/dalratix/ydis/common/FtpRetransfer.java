/*
 * Keeps a CSV list of files whose FTP upload failed, one "date,filename" line each, and retries
 * them later. write appends a line. FileRetransfer reads the list into a static de-duplicated
 * buffer and re-uploads each entry less than a month old, collecting failures in a second static
 * list. It then deletes the file and rewrites only those failures, so successful, expired and
 * unparseable entries are dropped. Both lists are static fields shared without locking.
 */
package com.dalratix.ydis.common;

import android.util.Log;

import com.dalratix.ydis.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class FtpRetransfer {
	/**
	 * Rows read from the retransmit file: date at index 0, file name at index 1.
	 */
	static private ArrayList<String[]> mFtpRetransferFileView = new ArrayList<String[]>();
	/**
	 * Rows whose retry upload failed in the current FileRetransfer pass; cleared at the start of
	 * each pass.
	 */
	static private ArrayList<String[]> mFtpErrorTransferFileView = new ArrayList<String[]>();
	static private String mDATE_FORMAT = "yyyy/MM/dd";
	private static String mFTP_RETRANSMITFILE_PATH = Global.FtpRetransmitFilePath;

	private static void read() {
		FileReader fr = null;
		try {
			// If the file is absent, the list is cleared and nothing is read.
			fr = new FileReader(mFTP_RETRANSMITFILE_PATH);
		} catch (FileNotFoundException e) {
			initializeFtpRetransferFile();
			return;
		}
		BufferedReader br = null;
		try {
			// ファイル読取処理
			br = new BufferedReader(fr);
			String str = null;
			// Cleared only once the file has opened, so a new read never piles onto rows from an
			// earlier pass.
			initializeFtpRetransferFile();
			while ((str = br.readLine()) != null) {
				// StringTokenizer skips empty fields, so "a,,b" gives two tokens, not three.
				StringTokenizer st = new StringTokenizer(str, ",");
				// 項目数の取得
				int cnt = st.countTokens();
				String[] data = new String[cnt];
				int i = 0;
				while (st.hasMoreTokens()) {
					String tkn = st.nextToken();
					data[i] = tkn;
					i++;
				}
				setFtpRetransferFile(data);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		try {
			if (fr != null) {
				fr.close();
			}
		} catch (IOException e) {
		}
	}

	private static void initializeFtpRetransferFile() {
		mFtpRetransferFileView.clear();
	}

	private static void setFtpRetransferFile(String[] data) {
		for (int i = 0; i < data.length; i++) {
			// A row with the literal text "null" in any field is discarded.
			if (data[i].equals("null")) {
				return;
			}
		}
		for (int i = 0; i < mFtpRetransferFileView.size(); i++) {
			String[] ftpFiles = mFtpRetransferFileView.get(i);
			int ll = 0;
			int cnt = 0;
			// Compares field by field over the stored row's length, so a file name listed twice
			// with the same date is retried only once.
			for (ll = 0; ll < ftpFiles.length; ll++) {
				if (ftpFiles[ll].equals(data[ll])) {
					cnt++ ;
				}
			}
			if (cnt == ftpFiles.length) {
				return;
			}
		}
		mFtpRetransferFileView.add(data);
	}

	private static ArrayList<String[]> getFtpRetransferFile() {
		return mFtpRetransferFileView;
	}

	private static void initializeFtpErrorTransferFile() {
		mFtpErrorTransferFileView.clear();
	}

	private static void setFtpErrorTransferFile(String[] data) {
		mFtpErrorTransferFileView.add(data);
	}

	private static ArrayList<String[]> getFtpErrorTransferFile() {
		return mFtpErrorTransferFileView;
	}

	private static void delete() {
		File file = new File(mFTP_RETRANSMITFILE_PATH);
		if (file.exists()) {
			if (!file.delete()) {
				Log.d("ftp file", "file dlete err");
			}
		} else {
			Log.d("ftp file", "file undefined");
		}
	}

	private static void write(String[] data) {
		// Appends with the stored date, so a failed entry keeps its first date and still expires a
		// month after it was saved.
		write(true, data[0], data[1]);
	}

	public static void write(boolean mode, String senddate, String filename) {
		File csv = null;
		BufferedWriter bw = null;

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(mDATE_FORMAT, Locale.JAPANESE);
		String today = sdf.format(date);

		csv = new File(mFTP_RETRANSMITFILE_PATH);

		try {
			// mode true opens the file for appending; false truncates it first.
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(csv, mode), "UTF-8"));

			StringBuilder buf = new StringBuilder();
			// An empty senddate stamps the line with today's date in yyyy/MM/dd form instead.
			if(senddate.length() > 0){
				buf.append(senddate).append(",").append(filename);
			}else{
				buf.append(today).append(",").append(filename);
			}
			String tmp = buf.toString();
			bw.write(tmp);
			bw.newLine();
			bw.flush();

		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		} catch (Exception ex) {
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public static void FileRetransfer() {
		read();
		ArrayList<String[]> old_errdata = getFtpRetransferFile();
		if (old_errdata != null) {
			initializeFtpErrorTransferFile();
			for (int i = 0; i < old_errdata.size(); i++) {
				String[] data = old_errdata.get(i);
				boolean ret = checkDate(data[0]);
				if (ret) {
					if (!FtpConnection.upload(getFullPath(data[1]), data[1],
											  FtpConnection.getFtpSaveDirectoryName())) {
						Log.d("ftp csvwrite", "upload err");
						setFtpErrorTransferFile(data);
					}
				}
			}
			ArrayList<String[]> new_errdata = getFtpErrorTransferFile();
			// Deleting before rewriting leaves the new file holding only this pass's failures.
			delete();
			if (new_errdata != null) {
				if (new_errdata.size() > 0) {
					for (int i = 0; i < new_errdata.size(); i++) {
						write(new_errdata.get(i));
					}
				}
			}
		}
	}

	private static boolean checkDate(String strdate) {
		boolean result = false;
		SimpleDateFormat format = new SimpleDateFormat(mDATE_FORMAT,
				Locale.JAPANESE);
		Calendar today = Calendar.getInstance();
		try {
			Date date = format.parse(strdate);
			Calendar savedate = Calendar.getInstance();
			savedate.setTime(date);
			// Adds one month to the saved midnight. For an entry saved on the 10th, a retry on the
			// 9th of the next month still runs, but from the 10th on it is too old.
			savedate.add(Calendar.MONTH, 1);
			if (savedate.compareTo(today) > 0) { // 保存日付から1ヶ月移行してなければ再送を行う
				result = true;
			} else { // 1ヶ月以上過ぎていれば前月のファイルなので無効とする。
				result = false;
			}
		} catch (ParseException e) {
		}
		// An unparseable date leaves false, so the entry is neither uploaded nor written back.
		return result;
	}

	private static String getFullPath(String filename) {
		// Resolves the name against ExcelTemplateWrite.getPath(), the folder the retried local
		// file is uploaded from.
		return ExcelTemplateWrite.getPath() + "/" + filename;
	}
}
