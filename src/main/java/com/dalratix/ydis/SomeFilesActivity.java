/*
 * Lists the spreadsheet (.xls) and CSV files found in Global.ExcelStoragePath so the user can mail
 * them, delete them, or edit a comment attached to one of them. Comments live in a CSV table at
 * Global.CommentSavedFilePath; each row is keyed by file name in column 0, and columns 1 and 2
 * feed the mail subject while columns 3 and 4 hold the comment and a second edited value.
 * ReloadListView fills the parallel name and path arrays that the list positions index into.
 * onItemClick records the single checked file, and GetComment then loads that file's CSV row into
 * CommentData, commentIndex and ExcelCommentFlg, which the send and edit paths read afterwards. A
 * background timer closes the screen once Global.BTConnectionSuccessFlg or
 * Global.DBfileReadSuccessFlg turns false.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.ydis.common.CsvReadWrite;
import com.dalratix.ydis.common.ExcelTemplateWrite;
import com.dalratix.ydis.common.MailSender;
import com.dalratix.ydis.common.SortFileDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class SomeFilesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView = null;					// リスト
	private RelativeLayout mCommentLay;
	private FileChoiceListViewAdapter mAdapter;		// アダプタ
	/**
	 * Integer.MIN_VALUE stands for "nothing selected"; ReloadListView resets it to this value.
	 */
	private int mSelectPosition = Integer.MIN_VALUE;	// 選択位置
	// ボタン
	private Button mBtnDeleteFile;					// ファイル削除ボタン
	private Button mBtnSendFile;						// ファイル送信ボタン
	private Button mBtnCommentEdit;					// コメント編集ボタン
	private TextView mViComment;
	// 該当ディレクタリの中身取得
	private String[] strFiles = null;
	private String[] strFilePaths = null;
	private String strFilename;
	private String strFilePath;
	private Timer mTimer;

	/**
	 * Rows read from the comment CSV. commentIndex is the row for strFilename, and ExcelCommentFlg
	 * is true only when GetComment found such a row.
	 */
	private String[][] CommentData;
	private int commentIndex;
	private boolean ExcelCommentFlg;

	// *****************************************************************************
	// 	Activity処理
	// *****************************************************************************
	/**
	* 生成処理
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 基本処理
		this.setTheme(Global.ActivityTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.some_files);

		// コントロール設定
		mCommentLay = (RelativeLayout)findViewById(R.id.linerCommentLay);
		mCommentLay.setVisibility(View.GONE);
		mBtnDeleteFile = (Button)findViewById(R.id.btnDeleteFile);
		mBtnDeleteFile.setOnClickListener(this);
		mBtnSendFile = (Button)findViewById(R.id.btnSendFile);
		mBtnSendFile.setOnClickListener(this);
		mBtnCommentEdit = (Button)findViewById(R.id.btnCommentEdit);
		mBtnCommentEdit.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.listViFiles);
		mListView.setOnItemClickListener(this);
		mViComment = (TextView)findViewById(R.id.txtViComment);

		// BT接続/DBファイル読込の切れを監視するタイマーを作成し、実行する
		if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
			// The timer is a daemon and is only started when both flags are already true. It first
			// checks after 100 ms, then every 100 ms, until onDestroy cancels it.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!Global.BTConnectionSuccessFlg || !Global.DBfileReadSuccessFlg) {
						SomeFilesActivity.this.finish();
					}
				}
			}, 100, 100);
		}

		// ファイルPATH指定で、保存ファイルリスト更新
		// ファイルPATHが指定されていない場合は、保存ファイルリストがNoneになる
		ReloadListView();
	}

	/**
	* 破棄処理
	*/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// タイマー破棄
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// *****************************************************************************
	// 	イベント処理
	// *****************************************************************************
	/**
	* クリックイベント
	*/
	@Override
	public void onClick(View v)
	{
		// ボタンタップ
		switch (v.getId()) {
			// ファイル送信ボタン押下
			case R.id.btnSendFile:
				// Each failure gets its own toast, checked in this order: the storage folder is
				// missing, no file is checked, or one of the checked files no longer exists on
				// disk.
				if (StoragePathExistCheck()) {
					// 選択ファイルが指定されている場合
					List<File> choicedFile = getListViewChoicedFile();
					if (choicedFile.size() >= 1) {
						// ファイルの存在をチェック
						if (FilesExistCheck(choicedFile)) {
							try {// 保存データが存在する場合
								// メール送信処理
								sendMail(choicedFile);
							} catch (Exception e) {// 例外発生時
								// ファイルPATH指定で、保存ファイルリスト更新
								// ※ファイルPATHが指定されていない場合は、保存ファイルリストがNoneになる
								ReloadListView();
								Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_send_exception), Toast.LENGTH_SHORT).show();
							}
						} else {// 保存データが存在しない場合
							// ファイルPATH指定で、保存ファイルリスト更新
							// ※ファイルPATHが指定されていない場合は、保存ファイルリストがNoneになる
							ReloadListView();
							Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_send_no_file), Toast.LENGTH_SHORT).show();
						}
					} else {// 選択ファイルが指定されていない場合
						Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_send_path_unspecified), Toast.LENGTH_SHORT).show();
					}
				} else {// 保存先PATHが未指定、または存在しない場合
					Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_send_no_dir), Toast.LENGTH_SHORT).show();
				}
				break;
			// コメント編集ボタン押下
			case R.id.btnCommentEdit:
				// ファイルが存在するかチェック（存在しなければ、処置しない）
				if (StoragePathExistCheck()) {
					if (FilePathExistCheck()) {
						// When the file already has a CSV row, the dialog is prefilled with
						// columns 3 and 4. Column 4 becomes "" for rows shorter than five fields,
						// which avoids an index error. Otherwise the dialog opens empty with the
						// second title and message.
						EditDialog dlg = new EditDialog(this);
						dlg.setOnClickListener(mClickListenr);
						if( ExcelCommentFlg ){
							dlg.show(getString(R.string.somefiles_commentedit_dialog_title), getString(R.string.somefiles_commentedit_dialog_message),
								CommentData[commentIndex][3], (CommentData[commentIndex].length > 4) ? CommentData[commentIndex][4] : "", true);
						}else{
							dlg.show(getString(R.string.somefiles_commentedit_dialog_title2), getString(R.string.somefiles_commentedit_dialog_message2), "", "", true);
						}
					}else{
						// ファイルPATH指定で、保存ファイルリスト更新
						// ※ファイルPATHが指定されていない場合は、保存ファイルリストがNoneになる
						ReloadListView();
						Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_commentedit_no_file), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_commentedit_no_dir), Toast.LENGTH_SHORT).show();
				}
				break;
			// ファイル削除ボタン押下
			case R.id.btnDeleteFile:
				// ファイルPATHが指定されていた場合
				if (StoragePathExistCheck()) {
					// 選択ファイルが指定されている場合
					List<File> choicedFile = getListViewChoicedFile();
					if (choicedFile.size() >= 1) {

						// 削除確認
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.somefiles_delete_alerttitle));
						alert.setMessage(getString(R.string.somefiles_delete_alertmessage));
						// ダイアログ初期化
						alert.setPositiveButton(R.string.somefiles_delete_choices_yes, new DialogInterface.OnClickListener() {
							// The folder, the selection and file existence are checked again here,
							// because the user confirms some time after the dialog appears and the
							// folder or files may have changed meanwhile.
							public void onClick(DialogInterface dialog,int which) {
								// ファイルPATHが指定されていた場合
								if (StoragePathExistCheck()) {
									// 選択ファイルが指定されている場合
									List<File> choicedFile = getListViewChoicedFile();
									if (choicedFile.size() >= 1) {
										// ファイルの存在をチェック
										if (FilesExistCheck(choicedFile)) {
											// ファイル削除処理
											try {
												File writeFile;
												for (int i = 0; i < choicedFile.size(); i++) {
													writeFile = choicedFile.get(i);
													// A comment row is only removed when its file was
													// actually deleted. A failed delete shows a toast
													// but the loop goes on with the remaining files, and
													// the list is rebuilt once after the loop.
													if (DeleteFile(writeFile)) {
														DeleteComment(writeFile);
													}
													else {
														Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_delete_failed), Toast.LENGTH_SHORT).show();
													}
												}
												// ファイルPATH指定で、保存ファイルリスト更新
												// ※ファイルPATHが指定されていない場合は、保存ファイルリストがNoneになる
												ReloadListView();
											} catch (Exception e) {// 例外発生時
												// ファイルPATH指定で、保存ファイルリスト更新
												// ※ファイルPATHが指定されていない場合は、保存ファイルリストがNoneになる
												ReloadListView();
												Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_delete_exception), Toast.LENGTH_SHORT).show();
											}
										} else {// 保存データが存在しない場合
											// ファイルPATH指定で、保存ファイルリスト更新
											// ※ファイルPATHが指定されていない場合は、保存ファイルリストがNoneになる
											ReloadListView();
											Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_delete_no_file), Toast.LENGTH_SHORT).show();
										}
									} else {// 選択ファイルが指定されていない場合
										Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_delete_path_unspecified), Toast.LENGTH_SHORT).show();
									}
								} else {// 保存先PATHが未指定、または存在しない場合
									Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_delete_no_dir), Toast.LENGTH_SHORT).show();
								}
							}
						});
						alert.setNegativeButton(R.string.somefiles_delete_choices_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 何もしない
							}
						});
						alert.show();
					} else {// 選択ファイルが指定されていない場合
						Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_delete_path_unspecified2), Toast.LENGTH_SHORT).show();
					}
				} else {// 保存先PATHが未指定、または存在しない場合
					Toast.makeText(SomeFilesActivity.this, getString(R.string.somefiles_delete_no_dir2), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	* クリックイベント
	*/
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		List<File> choicedFile = getListViewChoicedFile();
		mSelectPosition = position;

		// The name, path and comment panel are only set when exactly one row is checked. The
		// checked file's name is looked up in strFiles to find its array index. With zero or
		// several rows checked, the panel is hidden and strFilename keeps its earlier value, so
		// GetComment still looks up that earlier file.
		if( choicedFile.size() == 1 ){
			mCommentLay.setVisibility(View.VISIBLE);
			int cnt = strFiles.length;
			for( int i=0; i<cnt; i++ ){
				if( strFiles[i].equals(choicedFile.get(0).getName()) ){
					position = i;
					break;
				}
			}
			mSelectPosition = position;
			strFilename = strFiles[position];
			strFilePath = strFilePaths[position];
		} else {
			mCommentLay.setVisibility(View.GONE);
		}
		// Highlights the row just tapped, whether that tap checked or unchecked it.
		mAdapter.setCurrentChoiceList(position,(ListView)parent);
		GetComment();
		mViComment.getText();
	}

	// *****************************************************************************
	// 	ファイル送信処理
	// *****************************************************************************
	/**
	* メール送信処理
	*/
	private void sendMail(List<File> files)
	{
		// 項目セット
		StringBuilder subject = new StringBuilder("");
		subject.append(getString(R.string.somefiles_sendmail_subject));

		// コメント読み込み

		if( ExcelCommentFlg ){
			// ファイルNameが存在する場合
			if( !CommentData[commentIndex][1].equals("") ){
				subject.append(CommentData[commentIndex][1]);
			// ファイルNameが存在しない場合、Centerを読み込む
			} else if( Global.mConnectedDeviceName != null ){
				subject.append(Global.mConnectedDeviceName);
			}
		// コメントが存在しない場合
		} else if( Global.mConnectedDeviceName != null ){
			subject.append(Global.mConnectedDeviceName);
		}
		subject.append("][");
		if( ExcelCommentFlg ){
			subject.append(CommentData[commentIndex][2]);
		} else {
			// With no CSV row, the second part comes from cell C4 of the selected workbook. If
			// that is empty or cannot be read, it falls back to the connected algorithm's product
			// number.
			String tmp = ExcelReadString(3,2);
			if( !tmp.equals("") ){
				subject.append(tmp);
			} else if( Global.mCommunicationAlgorithm != null && !Global.mCommunicationAlgorithm.getProductNumber().equals("") ){
				subject.append(Global.mCommunicationAlgorithm.getProductNumber());
			}
		}
		subject.append("]");

		// 送信
		MailSender.SendAppendedMail(this, subject.toString(), files);
	}

	// *****************************************************************************
	// 	削除処理
	// *****************************************************************************
	/**
	* ファイル削除処理
	*/
	private boolean DeleteFile(File file)
	{
		// ファイルを削除
		return file.delete();
	}

	// *****************************************************************************
	// 	その他
	// *****************************************************************************
	/**
	 * EditDialogのコールバック
	 */
	private EditDialog.onClickListener mClickListenr = new EditDialog.onClickListener() {
		@Override
		public void onClick(String comment, String engSer) {

			if(ExcelCommentFlg){
				// Rows shorter than five fields are replaced by a new five-field row, so that
				// columns 3 and 4 exist. Columns 0 to 2 are copied across and the new values go
				// into columns 3 and 4.
				if(CommentData[commentIndex].length <= 4){
					String tmp[][] = new String[1][5];
					for(int j=0;j<3;j++){
						tmp[0][j] = CommentData[commentIndex][j];
					}
					tmp[0][3] = comment;
					tmp[0][4] = engSer;
					CommentData[commentIndex] = tmp[0];
				}else{
					CommentData[commentIndex][3] = comment;
					CommentData[commentIndex][4] = engSer;
				}
				// This branch writes the whole updated table with the flag false. The branch below
				// passes only the single new row with the flag true.
				CsvReadWrite.write(Global.CommentSavedFilePath , CommentData, false, "UTF-8");

				GetComment();

				// GetComment has just re-read the CSV, so commentIndex points at this file's row,
				// and column 0 gives the workbook name for ExcelTemplateWrite.
				Global.SavedExcelFilename = CommentData[commentIndex][0];
				ExcelTemplateWrite.write(comment , engSer, true);
			}else{
				// A new row is built from the file name, an empty name column, cell C4 of the
				// workbook, and the two dialog values.
				String tmp[][] = new String[1][5];
				tmp[0][0] = strFilename;
				tmp[0][1] = "";
				tmp[0][2] = ExcelReadString(3,2);
				tmp[0][3] = comment;
				tmp[0][4] = engSer;

				CsvReadWrite.write(Global.CommentSavedFilePath , tmp, true, "UTF-8");

				GetComment();

				// This relies on GetComment having found the row just written, so that
				// commentIndex points to it.
				Global.SavedExcelFilename = CommentData[commentIndex][0];
				ExcelTemplateWrite.write(comment , engSer, !engSer.isEmpty());
			}

			mViComment.getText();
		}
	};

	// *****************************************************************************
	// 	リスト処理
	// *****************************************************************************
	/**
	 * リストリロード
	 */
	private void ReloadListView()
	{

		// 選択ファイルがない場合
		mSelectPosition = Integer.MIN_VALUE;
		// Clears the single-file selection state first, so later checks such as FilePathExistCheck
		// fail until the user checks a row again.
		mCommentLay.setVisibility(View.GONE);
		strFilename = "";
		strFilePath = "";

		File dir = new File(Global.ExcelStoragePath);
		File[] files = SortFileDate.sort(dir);

		int cnt = 0;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// This is a substring test anywhere in the path, so ".xlsx" names and paths merely
			// containing ".csv" also match. The same test is repeated in the second pass, so the
			// count and the filled entries agree.
			if ((file.getPath().indexOf(".xls") != -1) || (file.getPath().indexOf(".csv") != -1)) {
				cnt += 1;
			}
		}

		strFiles = new String [cnt + 1];
		strFilePaths = new String [cnt + 1];
		int index = 0;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if ((file.getPath().indexOf(".xls") != -1) || (file.getPath().indexOf(".csv") != -1)) {
				strFiles[index] = file.getName();
				strFilePaths[index] = file.getPath();
				index += 1;
			}
		}

		List<String> fileList = new ArrayList<String>();
		// The loop stops at length-1 to skip the trailing null slot. The files are added in the
		// same order as strFilePaths, so a list position can be used directly as an index into
		// strFilePaths.
		for (int i = 0; i < strFiles.length-1; i++) {
			if (!strFiles[i].isEmpty()) {
				fileList.add(strFiles[i]);
			}
		}

		// リストにデータ登録
		mAdapter =
				new FileChoiceListViewAdapter(this, R.layout.inflater_somefiles_list_multi_choice, fileList);
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * リストアダプタ
	 */
	private class FileChoiceListViewAdapter extends ArrayAdapter<String> {

		private LayoutInflater mInflater;										// インフレータ
		private int mLayoutId;															// レイアウトID
		/**
		 * Semi-transparent light blue, used to mark the row last tapped.
		 */
		private final int CURRENT_CHOICE_LIST_COLOR = Color.argb(150,102,204,255);	// 現在選択色
		private int mCurrentChoiceListPosition;									// 現在選択位置

		/**
		 * コンストラクタ
		 */
		public FileChoiceListViewAdapter(Context context, int layoutId, List<String> objectList) {
			
			// データの準備
			super(context, layoutId, objectList);
			// Integer.MIN_VALUE never matches a row position, so a new adapter starts with no
			// highlighted row.
			mCurrentChoiceListPosition = Integer.MIN_VALUE;
			
			// インフレータ
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayoutId = layoutId;
		}
		
		/**
		 * ViewHolderクラス
		 */
		private class ViewHolder {
			// テキストView
			public TextView mTextView = null;
		}
		
		/**
		 * getView処理
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;
			
			// View＆ViewHolderの設定
			if (view == null) {
				// Each row view is inflated only once and then reused; its TextView is cached in
				// the tag to avoid repeated lookups.
				view = mInflater.inflate(mLayoutId, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mTextView = (TextView)view.findViewById(R.id.txtViCenter);
				view.setTag(viewHolder);			// タグに対してオブジェクトを設定
			} else {
				viewHolder = (ViewHolder)view.getTag();
			}
			
			// データセット
			String textItem = getItem(position);
			viewHolder.mTextView.setText(textItem);
			
			// 色付け
			if (mCurrentChoiceListPosition == position) {
				view.setBackgroundColor(CURRENT_CHOICE_LIST_COLOR);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			
			return view;
		}
		
		/**
		 * 現在選択
		 */
		public void setCurrentChoiceList(int position,ListView listView) {
			mCurrentChoiceListPosition = position;
			// Forces every visible row through getView again, so the highlight moves to the new
			// row.
			listView.invalidateViews();
		}
	}

	private boolean StoragePathExistCheck()
	{
		boolean result = false;
		// Both global paths must be non-empty and the spreadsheet folder must exist; otherwise the
		// result is false.
		if (!Global.StoragePath.equals("") && !Global.ExcelStoragePath.equals("")) {
			File outDir = new File(Global.ExcelStoragePath);
			result = outDir.exists();
		}
		return result;
	}

	private boolean FilePathExistCheck()
	{
		boolean result = false;
		// The path is empty until a single row has been selected, so this is false right after a
		// reload.
		if (strFilePath != null && !strFilePath.equals("")) {
			File file = new File(strFilePath);
			result = file.exists();
		}
		return result;
	}

	private boolean FilesExistCheck(List<File> files)
	{
		// An empty list yields true. The loop stops at the first file that is missing.
		boolean result = true;
		for(int i = 0; i < files.size(); i++) {
			if(!files.get(i).exists()) {
				result = false;
				break;
			}
		}
		return result;
	}

	private List<File> getListViewChoicedFile()
	{
		List<File> choicedFile = new ArrayList<File>();
		List<Integer> choicedPosition = getListViewChoicedPosition();
		for (int i = 0; i < choicedPosition.size(); i++) {
			// Checked list positions index strFilePaths directly. This relies on the list and the
			// arrays being built in the same order by ReloadListView.
			String fileName = strFilePaths[choicedPosition.get(i)];
			File file = new File(fileName);
			choicedFile.add(file);
		}
		return choicedFile;
	}

	private List<Integer> getListViewChoicedPosition()
	{
		List<Integer> choicedPosition = new ArrayList<Integer>();
		SparseBooleanArray checkedPositions = mListView.getCheckedItemPositions();
		for (int i = 0; i< checkedPositions.size(); i++) {
			// The sparse array can also hold rows that were checked and then unchecked, stored as
			// false, so only true entries count.
			if (checkedPositions.valueAt(i)) {
				int position = checkedPositions.keyAt(i);
				choicedPosition.add(position);
			}
		}
		return choicedPosition;
	}

	private void GetComment()
	{
		CommentData = CsvReadWrite.read( Global.CommentSavedFilePath , 0 );
		int cnt;
		int i;

		ExcelCommentFlg = false;

		// The first row whose column 0 equals strFilename wins. When the CSV cannot be read,
		// commentIndex keeps its earlier value but the flag stays false, so the text is cleared.
		if( CommentData != null ){
			cnt = CommentData.length;
			commentIndex = 0;
			for( i=0; i<cnt; i++ ){
				if( CommentData[i][0] != null && CommentData[i][0].equals(strFilename) ){
					ExcelCommentFlg = true;
					commentIndex = i;
					break;
				}
			}
		}

		if(ExcelCommentFlg){
			mViComment.setText(CommentData[commentIndex][3]);
		}else{
			mViComment.setText("");
		}
	}

	private void DeleteComment(File file)
	{
		String[][] data = CsvReadWrite.read(Global.CommentSavedFilePath, 0);
		int cnt = 0;
		int i;
		int index = 0;
		boolean IsCommentFlg = false;

		if( data != null ){
			cnt = data.length;
			index = 0;
			for( i=0; i<cnt; i++ ){
				// Only the first row with this file name is removed. For example, with three rows
				// and a match at index 1, rows 0 and 2 are written back.
				if( data[i][0].equals(file.getName()) ){
					IsCommentFlg = true;
					index = i;
					break;
				}
			}
		}

		if( IsCommentFlg ){
			String[][] tmp = new String[cnt - 1][];
			int j = 0;
			for( i=0; i<cnt; i++ ){
				if( i != index ){
					tmp[j] = data[i];
					j += 1;
				}
			}

			CsvReadWrite.write(Global.CommentSavedFilePath, tmp, false, "UTF-8");
		}
	}

	private String ExcelReadString(int row , int column){

		FileInputStream fileIn = null;
		POIFSFileSystem filein;
		HSSFWorkbook wb;
		HSSFSheet sheets;
		HSSFRow sheetRow = null;
		HSSFCell sheetCell = null;
		String sheetName = "YDIS Result";
		String tmp;

		tmp = "";

		try {
			// Opens the selected file as a binary Excel workbook and reads a zero-based row and
			// column on the sheet named by sheetName. For example, (3,2) is cell C4. Any failure
			// returns "", such as an empty path, a CSV file, a missing sheet, row or cell, or a
			// cell that is not text. The stream is always closed in the finally block.
			fileIn = new FileInputStream(strFilePath);
			filein = new POIFSFileSystem(fileIn);
			wb = new HSSFWorkbook(filein);
			sheets = wb.getSheet(sheetName);

			sheetRow = sheets.getRow(row);
			sheetCell = sheetRow.getCell(column);
			tmp = sheetCell.getStringCellValue();

		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try{
				if (fileIn != null) {
					fileIn.close();
				}
			}catch (IOException e){
				e.printStackTrace();
			}
		}

		return tmp;
	}
}
