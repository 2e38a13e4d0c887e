/*
 * Lets the user browse the file system through a chain of list dialogs and reports the chosen file
 * or folder to a FileOpenDialogListener. openDirectory() lists a path and shows its entries, with
 * a leading ".." when mDirectorys holds a parent, and sets this object as the item handler.
 * onClick() maps the tapped index back to mFileList, pushing the current path before it enters a
 * folder and popping it on "..". A file tap reports at once, while OK reports the last tapped
 * entry; in directory-only mode OK is how a folder is picked.
 */
package com.dalratix.ydis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Stack;

/**
 * ファイルオープンダイアログクラス
 */
class FileOpenDialog implements DialogInterface.OnClickListener{
	// 親アクティビティ
	private Context mParent = null;

	// クライアント指定のリスナ
	private FileOpenDialogListener mListener;

	/** ファイルリスト */
	private File[] mFileList;
	/** 「..」選択時に親ディレクトリーを選択するためのフォルダ情報
	 *  スタック構造のリストとして保持しておき、popでフォルダ情報を取り出すことで
	 *  現在のディレクトリーと親ディレクトリーを保持できる。
	 */
	private Stack<String> mDirectorys;

	/** 選択したファイル情報 */
	private File mLastSelectedItem;
	
	/**
	 * Raw index from the dialog, including the ".." row.
	 */
	private int mSelectedItemIndex = -1;

	private String mCurrDirectory = null;

	/**
	 * When true, only subdirectories are listed, so every tap navigates.
	 */
	private boolean mOpenDirectory;

	  /**
	  * 初期化
	  * @param parent 呼び出し元アクティビティ
	  * @param listener ファイルオープンボタンを押下した際のリスナ
	  * @param openDirectory trueの場合はディレクトリーのみ表示
	  */
	public FileOpenDialog(Context parent, final FileOpenDialogListener listener, boolean openDirectory) {
		mDirectorys = new Stack<String>();
		mParent = parent;
		mListener = listener;
		mOpenDirectory = openDirectory;
	}

	// FileSelectDialogで選択したアイテムをOnClickListenerメソッドで処理してる
	// 「..」選択時は親ディレクトリーに戻るようにしたので、インデックスの調整が必要
	//
	public void onClick(DialogInterface dialog, int which) {
		mSelectedItemIndex = which;
		if (mFileList == null) {
			return;
		}
		// Shifts out the ".." row. With one parent on the stack, index 0 is ".." and becomes -1,
		// and index 3 maps to mFileList[2].
		int selectedItemIndex = mSelectedItemIndex;
		if (mDirectorys.size() > 0) {
			selectedItemIndex -= 1;
		}
		if (selectedItemIndex < 0) {
			String ParentDirectory = mDirectorys.pop();
			mLastSelectedItem = new File(ParentDirectory);
		    openDirectory(ParentDirectory);
		} else {
			mLastSelectedItem = mFileList[selectedItemIndex];

	    	// クリックしたファイル情報がフォルダだった場合は表示ファイルを切り替える
			if (mLastSelectedItem.isDirectory() == true) {
		    	// The current path is pushed before the child is opened, so ".." can return to it.
		    	mDirectorys.push(mCurrDirectory);
		    	openDirectory(mLastSelectedItem.getAbsolutePath());
	    	} else {
				// Tapping a file reports it at once; OK would report the same item.
				mListener.onFileSelected(mLastSelectedItem);
	    	}
		}
  	}
	
	/**
	* ディレクトリーを開く
	* @param directoryPath オープンするディレクトリー
	*/
	public void openDirectory(String directoryPath) {
		try {
			if (mOpenDirectory) {
				mFileList = new File( directoryPath).listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}
				});
			} else {
				// listFiles returns null when the path is not a directory or cannot be read. In
				// that case the popped parent is reopened below; with an empty stack, pop throws
				// EmptyStackException, which is caught and logged.
				mFileList = new File( directoryPath).listFiles();
			}

			// Stored after listing, so onClick can push it when descending.
			mCurrDirectory = directoryPath;

	    	//  ファイルが有効な場合は、ファイルダイアログを表示

	        if (mFileList != null ) {
	            String[] fileNameList = null;
	            // ".."の追加
	            int itemCount = 0;
	            // ディレクトリーのスタック情報が取得出来たら「..」を付加
	            if (mDirectorys.size() > 0) {
		            // ファイル
		            fileNameList = new String[mFileList.length + 1];
		            fileNameList[itemCount] = "..";
		            itemCount ++;
	            } else {
		            // ファイル
		            fileNameList = new String[mFileList.length];
	            }

	            for( File currFile : mFileList ){
	            	// 表示上でのファイルと、フォルダーの判別ができるように、フォルダ名にスラッシュをつける
	            	if( currFile.isDirectory() ){
	            		fileNameList[itemCount] = currFile.getName() + "/";
	            	}else{
	            		fileNameList[itemCount] = currFile.getName();
	            	}
	            	itemCount++;
	            }
	            
	            // Each call shows a new dialog. Choosing a list item closes it, and the next level
	            // opens its own dialog.
	            new AlertDialog.Builder(mParent)
	                .setTitle(directoryPath)
	                .setItems(fileNameList,this)
	                .setPositiveButton(R.string.dialog_ok,
                			new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									onOkBtnFileSelected(mLastSelectedItem);
								}
							})
	                .show();
	        } else {
	        	// ファイルが取得できないフォルダを選択した場合は親にもどす
			    openDirectory(mDirectorys.pop());
	        	return;
	        }
		} catch (SecurityException e) {
			Log.e("SecurityException", String.valueOf(e.getMessage()));
		} catch (Exception e) {
			Log.e("Exception", String.valueOf(e.getMessage()));
		}
	}
	/**
	 * The parameter shadows the field. Before any tap it is null, and OK does nothing.
	 */
	void onOkBtnFileSelected(File mLastSelectedItem) {
		if (mLastSelectedItem != null) {
			mListener.onFileSelected(mLastSelectedItem);
		}
	}
}
