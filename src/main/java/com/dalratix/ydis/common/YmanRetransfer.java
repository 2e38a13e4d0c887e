/*
 * Keeps a list file at Global.YmanRetransmitFilePath, one saved-XML name per line, and replays the
 * uploads it names. write appends a name. retransfer reads the list without duplicates, deletes
 * the oldest files beyond the retry limit, retries the rest in order through
 * YmanConnection.uploadRetry, and then rewrites the list with only the names that were not sent.
 * Both static lists are shared state that each retransfer call rebuilds.
 */
package com.dalratix.ydis.common;

import com.dalratix.ydis.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class YmanRetransfer{
	
	/**
	 * Names read from the list file, in file order with duplicates removed; refilled by read.
	 */
	private static ArrayList<String> mYmanRetransferFileView = new ArrayList<String>();

    /**
     * Names still unsent after a retransfer pass, written back to the list file at the end.
     */
    private static ArrayList<String> mYmanErrorTransferFileView = new ArrayList<String>();


    /**
     * Only the newest this-many entries are retried; for example, with 13 names the first 3 files
     * are deleted and the last 10 are retried.
     */
    private static int YMAN_RETRY_MAX_FILES = 10;
	
	/**
	 * A missing list file is caught and leaves the list empty, so retransfer then does nothing.
	 */
	private static void read(){
		FileReader fr = null;
		BufferedReader br = null;

		mYmanRetransferFileView.clear();

		try {
			fr = new FileReader(Global.YmanRetransmitFilePath);
			br = new BufferedReader(fr);
			String line = null;
			while ((line = br.readLine()) != null) {
				setYmanRetransferFile(line.replaceAll("\n", ""));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		    if(fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
		    }
        }
	}
	
	private static void setYmanRetransferFile(String filename){
		
		// Blank lines are skipped and a repeated name is kept once, so a file queued twice is
		// retried once.
		if((filename != null) && (!filename.isEmpty())){
			if(!mYmanRetransferFileView.contains(filename)){
				mYmanRetransferFileView.add(filename);
			}
		}

	}
	
	/**
	 * 再接続処理済み終わったらファイルCSVを削除する
	 */
	private static void delete(){
		File file = new File(Global.YmanRetransmitFilePath);
		
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * 通信エラーファイル名を保存する
	 * @param filename
	 */
	public static void write(String filename) {
		
		// Opened in append mode with UTF-8, so each call adds one line after the existing entries.
		File csv = new File(Global.YmanRetransmitFilePath);
		
		BufferedWriter bw = null;

		try {
			bw = new BufferedWriter(new OutputStreamWriter(
			          new FileOutputStream(csv, true), "UTF-8"));
			bw.write(filename);
			bw.newLine();
			bw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
	}

    public static void retransfer() {

        read();

        int cnt = mYmanRetransferFileView.size();
        int ii;

        if (cnt > 0) {
            mYmanErrorTransferFileView.clear();

            int delCnt = cnt - YMAN_RETRY_MAX_FILES;
            if (delCnt < 0) {
                delCnt = 0;
            }

            // Deleted files are not added to the error list, so their names drop out of the list
            // file.
            for (ii = 0; ii < delCnt; ii++) {
                String fnam = mYmanRetransferFileView.get(ii);
                String path = XmlFactory.getXMLFilePath(fnam);
                File f = new File(path);
                f.delete();
            }

            boolean res = true;
            for (ii = delCnt; ii < cnt; ii++) {
                String fnam = mYmanRetransferFileView.get(ii);
                String path = XmlFactory.getXMLFilePath(fnam);
                // After the first failure res stays false, so later entries are not attempted and
                // go straight to the error list in their original order; for example, with 5
                // entries where the third fails, the first two are sent and deleted and the last
                // three are kept.
                if (res) {
                    res = YmanConnection.uploadRetry(path);
                    if (!res) {
                        mYmanErrorTransferFileView.add(fnam);
                    } else {
                        File f = new File(path);
                        f.delete();
                    }
                } else {
                    mYmanErrorTransferFileView.add(fnam);
                }
            }

            // The list file is removed before the unsent names are written back, so it ends up
            // holding only those names.
            delete();

            int errSize = mYmanErrorTransferFileView.size();
            for (ii = 0; ii < errSize; ii++) {
                write(mYmanErrorTransferFileView.get(ii));
            }
        }
    }
}
