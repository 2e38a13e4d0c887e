package com.dalratix.ydis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.ydis.common.CsvReadWrite;
import com.dalratix.ydis.common.ExcelTemplateWrite;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/*****************************************************************************
	クラス／機能名		：ステータスバー
	ファイル名			：StateBarLayout.java
******************************************************************************/

public class StateBarLayout extends LinearLayout {
	//	Variable definition ...
	
	//******* Definition of figure *******
	private static final int NUM_IMAGE_MINIMUMHEIGHT = 70;
	/**
	 * These sizes and paddings are raw pixel values passed straight to the view setters.
	 */
	private static final int NUM_IMAGE_MINIMUMWIDTH  = 70;
	private static final int NUM_LAYOUT_PADING       = 20;
	private static final int NUM_LAYOUT_TEXT_SIZE    = 21;
	private static final int NUM_BUTTON_MINIMUMWIDTH = 150;
	private static final int NUM_TEXT_MINIMUMWIDTH   = 150;

	//******* Component definition *******
	private ImageView mImViOnlineState;
	private TextView  mTxtViOnlineState;
	private Button    mBtnSave;
	private Button    mBtnSend;
	
	//******* Instantiation of Handler *******
	private Handler handler;
	
	//******* Variable definition *******
	private Context mParent;
	
	//******* Timer work area *******
	private static final int TIMER_PERIOD = 1000;
	private Timer timer;
	
	//******* Comment dialog listener *******
	private EditDialog.onClickListener mClickListenr = new EditDialog.onClickListener() {
		@Override
		public void onClick(String comment, String engSer) {
			// This is one CSV row with five columns: saved Excel file name, connected device name,
			// product number, comment and EG.SER. A missing device or algorithm is
			// written as an empty string.
			String[][] array = new String[1][5];
			array[0][0] = Global.SavedExcelFilename;
			if(Global.mConnectedDeviceName != null) {
				array[0][1] = Global.mConnectedDeviceName;
			}else{
				array[0][1] = "";
			}
			if (Global.mCommunicationAlgorithm != null) {
				array[0][2] = Global.mCommunicationAlgorithm.getProductNumber();
			} else {
				array[0][2] = "";
			}
			array[0][3] = comment;
			array[0][4] = engSer;
			CsvReadWrite.write(Global.CommentSavedFilePath, array, true, "UTF-8");
			// The last argument is true only when the EG.SER field is not empty.
			ExcelTemplateWrite.write(comment, engSer, !engSer.isEmpty());
		}
	};

	//	Supplement information ...
	//
	//	●構造
	//	・ステータスバー
	//	    ┌─────┬─────┬───┬───┐
	//	    │グラフィック│オンライン状態│保存  │  送信  │
	//	    └─────┴─────┴───┴───┘

	//	 ===== Constructor =====
	/***************************************************************************
	    機能		:Constructor
	    input	:context, attrs
	****************************************************************************/
	public StateBarLayout(final Context context, final AttributeSet attrs) {
		
		// The Handler is created before init because the timer started there posts its updates
		// through it. The Handler is bound to the thread that constructs this view.
		super(context, attrs);
		//	Variable initialization ...
		mParent = context;
		//******* Instantiation of Handler *******
		handler = new Handler();
		init(context, attrs);
	}

	/***************************************************************************
	機能				:初期化
   ****************************************************************************/
	private void init(final Context context, final AttributeSet attrs) {
		//******* Pre-processing of layout definition *******
		//	Definition of layout (横並びLinearLayout) ..
		setOrientation(HORIZONTAL);
		//	Definition of vertical alignment (上下中央) ...
		setGravity(Gravity.CENTER_VERTICAL);
		//	Definition of padding ...
		setPadding(0, 0, 0, NUM_LAYOUT_PADING);
		//	Definition of background-color ...
		setBackgroundColor(Color.argb(0x78, 0xAA, 0xAA, 0xAA));
		
		//******* Definition of components *******
		//	Definition of online status image ...
		mImViOnlineState = new ImageView(context, attrs);
		//	Definition of padding ...
		mImViOnlineState.setPadding(NUM_LAYOUT_PADING, 0, 0, 0);
		//	Definition of minimum height ...
		mImViOnlineState.setMinimumHeight(NUM_IMAGE_MINIMUMHEIGHT);
		//	Definition of minimum width ...
		mImViOnlineState.setMinimumWidth(NUM_IMAGE_MINIMUMWIDTH);
		//	Definition of clickable ...
		mImViOnlineState.setClickable(true);
		// The status image and the status text both toggle the connection through
		// SetBTConnnection.
		mImViOnlineState.setFocusable(true);
		//	Definition of ClickListener ...
		mImViOnlineState.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				SetBTConnnection();
			}
		});
		addView(mImViOnlineState);
		
		//	Definition of online statustext ...
		mTxtViOnlineState = new TextView(context, attrs);
		//	Definition of text-size ...
		mTxtViOnlineState.setTextSize(NUM_LAYOUT_TEXT_SIZE);
		//	Definition of padding ...
		mTxtViOnlineState.setPadding(0, 0, 0, 0);
		//	Definition of minimum width ...
		mTxtViOnlineState.setMinimumWidth(NUM_TEXT_MINIMUMWIDTH);
		//	Definition of background ...
		mTxtViOnlineState.setBackgroundResource(R.drawable.custom_light_button);
		//	Definition of center alignment ...
		mTxtViOnlineState.setGravity(Gravity.CENTER);
		//	Definition of ClickListener ...
		mTxtViOnlineState.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				SetBTConnnection();
			}
		});
		addView(mTxtViOnlineState);
		
		//	Definition of margin value ...
		final LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		//	Definition of margins ...
		lpLayout.setMargins(NUM_LAYOUT_PADING*2, 0, 0, 0);

		//	Definition of save button ...
		mBtnSave = new Button(context, attrs);
		//	Definition of text-size ...
		mBtnSave.setTextSize(NUM_LAYOUT_TEXT_SIZE);
		//	Definition of OnClickListener ...
		mBtnSave.setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				if (StoragePathExistCheck()) {
					final StatFs stat = new StatFs(Global.ExcelStoragePath);
					final long blockSize = stat.getBlockSize();
					final long availableBlocks = stat.getAvailableBlocks();
					// Saving needs at least 1 GiB free, which is 1,073,741,824 bytes. With
					// 4096-byte blocks that means 262,144 available blocks. The product is
					// computed in long.
					if (blockSize * availableBlocks < Global.REMAIN_SIZE_LIMIT){
						Toast.makeText(mParent, getResources().getString(R.string.statebar_save_storage_full),
								Toast.LENGTH_SHORT).show();
					} else {
						// Saving needs both a Bluetooth connection and a successfully read DB
						// file. The status indicator itself only reflects the connection.
						if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
							//	Setting of periodical communication(stop) ...
							//----------------------------------------------------------------------------
							Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
							Global.mCommunicationAlgorithm.TimeoutTimerStop();
							
							CommentDialog();
							
							//	Processing of communication start ...
							//----------------------------------------------------------------------------
							//	If checkcode is 1, then no progress dialog ...
							if (Global.m_DBFileReader.getSysData().getCheckCode() != 1){
								Global.mCommunicationAlgorithm.ProgressDialogRun(mParent, getResources().getString(R.string.statebar_save_proceeding));
							}
							Global.ExcelSaveFlg = true;
	
							//	Setting of periodical communication(start) ...
							Global.mCommunicationAlgorithm.PeriodicalCommunicationStart();
						} else {
							Toast.makeText(mParent, getResources().getString(R.string.statebar_save_offline), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mParent, getResources().getString(R.string.statebar_save_no_dir), Toast.LENGTH_SHORT).show();
				}
			}
		});
		//	Definition of text ...
		mBtnSave.setText(getResources().getString(R.string.statebar_btn_save));
		//	Definition of minimum width ...
		mBtnSave.setMinimumWidth(NUM_BUTTON_MINIMUMWIDTH);
		//	Definition of layout (from above) ...
		mBtnSave.setLayoutParams(lpLayout);
		// Both buttons share lpLayout, so each gets the same left margin of 40 pixels.
		addView(mBtnSave);

		//	Definition of send button ...
		mBtnSend = new Button(context, attrs);
		//	Definition of text-size ...
		mBtnSend.setTextSize(NUM_LAYOUT_TEXT_SIZE);
		//	Difintion of OnClickListener ...
		mBtnSend.setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				if (StoragePathExistCheck()) {
					//	Intent to FileList ...
					final Intent intent = new Intent(mParent, SomeFilesActivity.class);
					// The file list opens only when the storage paths could be resolved or
					// created.
					mParent.startActivity(intent);
				} else {
					Toast.makeText(mParent, getResources().getString(R.string.statebar_send_no_dir), Toast.LENGTH_SHORT).show();
				}
			}
		});
		//	Definition of text ...
		mBtnSend.setText(getResources().getString(R.string.statebar_btn_send));
		//	Definition of minimum width ...
		mBtnSend.setMinimumWidth(NUM_BUTTON_MINIMUMWIDTH);
		//	Definition of layout (from above) ...
		mBtnSend.setLayoutParams(lpLayout);
		addView(mBtnSend);
		
		//******* Setting of online status ...
		setOnlineState();
		
		//******* Timer processing ..
		timer = new Timer(true);
		// This is a daemon timer, first run after 1 s and then every 1 s, cancelled when the bar
		// leaves its window. TimerTask runs off the UI thread, so the view update is posted
		// through handler.
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        // UIスレッドの更新
		        handler.post( new Runnable() {
					public void run() {
						setOnlineState();
					}
		        });
		    }
		}, TIMER_PERIOD, TIMER_PERIOD);
	}
	
	//******* Processing to connect-status *******
	private void SetBTConnnection() {
		// When connected with the DB read, a tap requests a disconnect and cancels any pending
		// reconnect. Otherwise it requests a reconnect. Further taps while mBTReconnect is already
		// true do nothing and show no toast.
		if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
			Toast.makeText(mParent, getResources().getString(R.string.statebar_message_disconnect), Toast.LENGTH_SHORT).show();
			Global.mBTDisconnect = true;
			Global.mBTReconnect = false;
		} else {
			if (!Global.mBTReconnect) {
				Global.mBTReconnect = true;
				Toast.makeText(mParent, getResources().getString(R.string.statebar_message_connect), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//****************************************************************************
	//	機能		:オンライン状態設定
	//	input		:none
	//	output		:none
	private void setOnlineState() {
		//-------------------------------------------------------------------------------------
		//	機能		:ＢＴ接続状況に従いオンライン状態を設定する
		//-------------------------------------------------------------------------------------
		
		//******* Checking of BT connection *******
		if (Global.BTConnectionSuccessFlg) {
			//******* If connected ...
			mImViOnlineState.setImageResource(android.R.drawable.presence_online);
			// The online state depends only on BTConnectionSuccessFlg.
			mTxtViOnlineState.setText(getResources().getString(R.string.statebar_status_online));
		} else {
			//******* If not ...
			mImViOnlineState.setImageResource(android.R.drawable.presence_offline);
			mTxtViOnlineState.setText(getResources().getString(R.string.statebar_status_offline));
		}
	}
	
	//****************************************************************************
	//	機能		:コメント入力ダイアログ
	//	input		:none
	//	output		:none
	public void CommentDialog() {
		//-------------------------------------------------------------------------------------
		// コメント入力ダイアログを表示する
        if (!Global.CommentSavedFilePath.equals("")){
			//	Get current location ...
			Global.GetGpsAccessor().updateLocation(getContext());
			//	EditDialog ..		
			Global.CommentDialog = new EditDialog(mParent);
			// Confirming the dialog appends the comment row through mClickListenr. The dialog is
			// shown only when a comment file path is set.
			Global.CommentDialog.setOnClickListener(mClickListenr);
			Global.CommentDialog.show(getResources().getString(R.string.statebar_dialog_title),	//	Title ...
					getResources().getString(R.string.statebar_dialog_message),		//	Message ...
					"",				//	Default commnet ...
					Global.mCommunicationAlgorithm.getEngineSerialNo(),
					Global.mCommunicationAlgorithm.getEngineSerialNo().isEmpty());	//	Set cursor for edit ...
		}
	}
	
	//****************************************************************************
	//	機能		:保存パス存在チェック
	//	input		:none
	//	output		:true=パス存在、false=パス無し
	private boolean StoragePathExistCheck() {
		//-------------------------------------------------------------------------------------
		//	機能		:保存パスの存在を確認する
		//-------------------------------------------------------------------------------------
		boolean bPathExist = false;
		
		//******* Checking of path-name *******
		final boolean pathSet = !Global.StoragePath.equals("") && !Global.ExcelStoragePath.equals("") && !Global.CommentSavedFilePath.equals("");
		// This call can also set the global paths. When any of the three paths is empty, all three
		// are rebuilt from StoragePathFixed.
		if (pathSet) {
			//******* Path name already defined ...
			final File hPath = new File(Global.ExcelStoragePath);
			//******* Checking of path-exist *******
			if (!hPath.exists()) {
				//******* If path not exist ...
				if (!hPath.mkdirs()) {
					//******* Path creation error ...
					//******* Clear path-name ...
					Global.StoragePath = "";
					// All three paths are cleared when the directory cannot be created, so the
					// next call falls back to the fixed path.
					Global.CommentSavedFilePath = "";
					Global.ExcelStoragePath = "";
				} else {
					//******* Success ...
					bPathExist = true;
				}
			} else {
				//******* Path still exist ...
				bPathExist = true;
			}
		} else {
			// 固定パスを設定する。
			Global.StoragePath = Global.StoragePathFixed;
			// For a fixed root R this gives R/Comment.txt and the directory R/Excel.
			Global.CommentSavedFilePath = Global.StoragePath + "/" + Global.COMMENT_FILE_NAME;
			Global.ExcelStoragePath = Global.StoragePath + "/" + Global.EXCEL_FOLDER_NAME;
			final File hPath = new File(Global.ExcelStoragePath);
			//******* Checking of path-exist *******
			if (!hPath.exists()){
				//******* If path not exist ...
				if(!hPath.mkdirs()){
					//******* Path creation error ...
					//******* Initialize path-name ...
					Global.StoragePath = "";
					Global.CommentSavedFilePath = "";
					Global.ExcelStoragePath = "";
				} else {
					//******* Success ...
					bPathExist = true;
				}
			} else {
				//******* Path still exist ...
				bPathExist = true;
			}
		}
		
		// Returns true only when the Excel directory already existed or was just created.
		return bPathExist;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}
}

//	【遷移情報】
//		無し
//
//	【処理概要】
//		・ＵＩパーツ

/*** End Of File ***/
