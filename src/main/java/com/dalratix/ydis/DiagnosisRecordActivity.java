/*
 * Shows the diagnosis record screen: a list of stored diagnostic codes with item names and times,
 * a list of operating-time items, and a detail message for the tapped code. Display() reads
 * Global.GetDiagRecordData, Global.GetOperatingTimeData and Global.m_DBFileReader, rebuilds both
 * lists while keeping each list's scroll position, and fills CodeForMessage in row order so
 * onItemClick can find the message for a row. The delete menu item raises DeleteDiagRecordFlg on
 * Global.mCommunicationAlgorithm and clears the list. A timer started in onCreate polls
 * Global.mDiagRecordDeleteEnd every 100 ms and redraws on the UI thread once it is set, or closes
 * the screen when the connection or database flag drops.
 */
package com.dalratix.ydis;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.ydis.common.UnsignedTypeCast;
import com.dalratix.ydis.ecm.database.SNTDiagItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 診断記録表示アクティビティークラス
 */
public class DiagnosisRecordActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	
	static final String TAG = DiagnosisRecordActivity.class.getSimpleName();
	/**
	 * Row view and adapter position of the highlighted diagnosis row. Integer.MIN_VALUE means no
	 * row is selected, because it never equals a real position.
	 */
	private View mSelectView = null;
	private int mSelectPosition = Integer.MIN_VALUE;

	private ListView			mListView		= null;
	private MyInflaterListAdapter mAdapter;
	private LinearLayout		mLinearMessage	= null;
	private TextView			mTextMessage	= null;
	private ListView			mListViewDriveTime					= null;
	private MyInflaterListAdapter mAdapterDriveTime;

	private TextView			mECUNumber		= null;

	private Timer				mTimer = null;					// 診断記録Delete終了監視タイマ
	private Handler				handler = new Handler();		// 診断記録Delete終了監視タイマハンドラ

	/**
	 * Menu item ids: 2 deletes the record, 3 redraws the lists and 4 opens the about dialog.
	 */
	private final static int MENU_ID_MENU1 = 2;
	private final static int MENU_ID_MENU2 = 3;
	private final static int MENU_ID_MENU3 = 4;
	
	/**
	 * Raw diagnostic code for each row of mListView, in row order. Zero codes are left out both
	 * here and in the list, so a row position indexes this list directly.
	 */
	private ArrayList<Byte> CodeForMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Global.ActivityTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis_record);

		// Cleared before the timer starts, so a completion flag left from earlier does not trigger
		// an immediate redraw.
		Global.mDiagRecordDeleteEnd = false;
		if ((Global.BTConnectionSuccessFlg == true) && (Global.DBfileReadSuccessFlg == true)) {
			// 診断記録データDelete終了監視起動
			mTimer = new Timer(true);
			// Timer(true) runs on a daemon thread and checks every 100 ms after a 100 ms delay. UI
			// work is posted through handler, which was created on the main thread with this
			// activity.
			mTimer.schedule(new TimerTask(){
			    @Override
			    public void run(){
			    	if((Global.BTConnectionSuccessFlg == true) && (Global.DBfileReadSuccessFlg == true)){
			    		if(Global.mDiagRecordDeleteEnd == true){
				            handler.post(new Runnable(){
				                @Override
				                public void run() {
				                	// Reset before redrawing, so one delete completion causes one
				                	// redraw rather than one on every 100 ms tick.
				                	Global.mDiagRecordDeleteEnd = false;
				                	Display();
				                }
				            });			    			
			    		}
			    	}else{
			    		// Losing the connection or the database closes the screen. The timer
			    		// itself is cancelled in onDestroy.
			    		finish();
			    	}
			    }
			}, 100, 100);
		}
		
		// Draws at once only when both data sets are already loaded; otherwise the lists stay
		// empty until a redraw.
		if ((Global.BTConnectionSuccessFlg == true) && (Global.DBfileReadSuccessFlg == true)) {
			if ((Global.GetDiagRecordData != null) && (Global.GetOperatingTimeData != null)) {
				Display();
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// 診断記録データ表示終了タイマー停止
		if (mTimer != null) {
			// Stops the polling thread so it no longer posts Display() or calls finish() for this
			// destroyed activity.
			mTimer.cancel();
			mTimer = null;
		}

		Global.mCommunicationAlgorithm.DispDiagRecordFlg = false;	// 診断記録表示フラグクリア
	}


	@Override
	public void onItemClick(
			AdapterView<?> parent, View v, int position, long id) {

		// Only the diagnosis list reacts here. The drive-time list has the same listener, but its
		// taps fall through.
		if (parent.getId() == mListView.getId()) {	// 診断記録
            // Tapping the selected row again clears the highlight and hides the message pane.
            // Tapping another row moves the highlight there and shows the pane.
            if (mSelectPosition == position) {
            	mSelectPosition = Integer.MIN_VALUE;
                v.setBackgroundColor(Color.TRANSPARENT);
                mLinearMessage.setVisibility(View.GONE);
            } else {
            	mSelectPosition = position;
            	if (mSelectView != null) {
            		mSelectView.setBackgroundColor(Color.TRANSPARENT);
            	}
            	v.setBackgroundColor(Color.argb(150, 0x66, 0xcc, 0xff));
            	mLinearMessage.setVisibility(View.VISIBLE);
            }
            mSelectView = v;
            mAdapter.setSelectPosition(mSelectPosition);
            
            // 選択した診断コードの詳細メッセージを表示
            try{
            	if (Global.BTConnectionSuccessFlg == true) {
            		if(Global.DBfileReadSuccessFlg == true){
            			// Position indexes CodeForMessage, which Display() fills in the same order
            			// as the rows. The three message IDs are looked up, trimmed and shown one
            			// per line. When no item matches, the previous text stays.
            			SNTDiagItem diagItem = Global.m_DBFileReader.GetDiagRecordItem(CodeForMessage.get(position));

            			if (diagItem != null) {
            				String message1 = Global.m_DBFileReader.GetMessage(diagItem.getCheckMessID1()).trim();
            				String message2 = Global.m_DBFileReader.GetMessage(diagItem.getCheckMessID2()).trim();
            				String message3 = Global.m_DBFileReader.GetMessage(diagItem.getCheckMessID3()).trim();
                			mTextMessage.setText(message1 + "\n" + message2 + "\n" + message3);
            			}
            		}
            	}
            }catch(Exception e){
            	// Any failure only logs, and the highlight set above remains. Examples are a
            	// position beyond CodeForMessage or a failed lookup.
            	Log.e("DiagRecord", "ItemClickException");
            }
		}
		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENU_ID_MENU1, 0, getString(R.string.diagnosisrecord_menu_delete));
    	menu.add(0, MENU_ID_MENU2, 0, getString(R.string.diagnosisrecord_menu_disp_update));
    	menu.add(0, MENU_ID_MENU3, 0, getString(R.string.common_menu_about));

    	menu.findItem(MENU_ID_MENU1).setVisible(true);
    	// The redraw item is hidden here, but onPrepareOptionsMenu makes all three items visible
    	// each time the menu is prepared.
    	menu.findItem(MENU_ID_MENU2).setVisible(false);
    	menu.findItem(MENU_ID_MENU3).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	menu.findItem(MENU_ID_MENU1).setVisible(true);
    	menu.findItem(MENU_ID_MENU2).setVisible(true);
    	menu.findItem(MENU_ID_MENU3).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = false;
        switch (item.getItemId()) {
        case MENU_ID_MENU1:
			// 診断記録データDelete要求送信
        	if ((Global.BTConnectionSuccessFlg == true) && (Global.DBfileReadSuccessFlg == true)) {
	    		// Shows progress and raises the delete flag on the shared communication object.
	    		// The onCreate timer redraws once Global.mDiagRecordDeleteEnd becomes true.
	    		Global.mCommunicationAlgorithm.ProgressDialogRun(this, getString(R.string.diagnosisrecord_menu_delete_proceeding));
	    		Global.mCommunicationAlgorithm.DeleteDiagRecordFlg = true;
        	}
	    	//画面上のリストをクリア
    		initializeListView();
    		ret = true;
    	    break;

        case MENU_ID_MENU2:
        	Display();
            ret = true;
            break;
        case MENU_ID_MENU3:
            // The about item leaves ret false, so the click is also passed to
            // super.onOptionsItemSelected.
            AboutDialog dialog = new AboutDialog();
            dialog.show(getSupportFragmentManager(), getString(R.string.aboutdialog_title));
            break;
        }
        return ret ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds both lists from the shared global data. It records each list's first visible
     * position and top offset, then restores them after setting the new adapter, so a redraw does
     * not jump to the top. Views are looked up on every call. If a flag is false or data is
     * missing, it returns after hiding the message pane and wiring listeners, and the lists stay
     * as they were. Exceptions are caught and logged, so a partial redraw can remain.
     */
    private void Display() {
		try{
	        ListItemPosition listViewPos = new ListItemPosition();
	        ListItemPosition listViewDrivePos = new ListItemPosition();
	        
	        //listViewの表示位置の保存
	        if(mListView != null){
	        	listViewPos.position = mListView.getFirstVisiblePosition();

	        	//listViewの位置が一番上ではない場合の処理
	        	if(mListView.getChildAt(0) != null){
	        		// getTop() of the first visible child is zero or negative when that row is
	        		// partly scrolled off. setSelectionFromTop uses it to restore the exact
	        		// offset.
	        		listViewPos.pointY = mListView.getChildAt(0).getTop();
	        	}
	        }
	        
	        if(mListViewDriveTime != null){
	        	listViewDrivePos.position = mListViewDriveTime.getFirstVisiblePosition();

	        	//ListViewの位置が一番上ではない場合の処理
	        	if(mListViewDriveTime.getChildAt(0) != null){
	        		listViewDrivePos.pointY = mListViewDriveTime.getChildAt(0).getTop();
	        	}
	        }
	        
			// メッセージ表示初期化
			mTextMessage = (TextView)findViewById(R.id.txtViMessage);
			mLinearMessage = (LinearLayout)findViewById(R.id.linearLayoutMessage);
			mLinearMessage.setVisibility(View.GONE);
			mListView = (ListView) findViewById(R.id.listViDiagRecord);
			mListView.setOnItemClickListener(this);
	
			mListViewDriveTime = (ListView) findViewById(R.id.listViDriveTime);
			mListViewDriveTime.setOnItemClickListener(this);
	
			ArrayList<MyInflater> listInflater = new ArrayList<MyInflater>();
			MyInflater diagInf = new MyInflater();
			
			if ((Global.BTConnectionSuccessFlg == false) || (Global.DBfileReadSuccessFlg == false) ||
					(Global.GetDiagRecordData == null) || (Global.GetOperatingTimeData == null)) {
				return;
			}
			
			byte[] diagCodes = Global.GetDiagRecordData.getDiagCodes();
			String[] strItemName = Global.GetOperatingTimeData.getStrItemName();
			String[] timeDatas = Global.GetDiagRecordData.getTimeDatas();
			String[] strValues = Global.GetOperatingTimeData.getStrValues();
			
			// 診断記録を表示
			// ListViewの行をタップすると詳細メッセージ表示を関連付ける
			mSelectPosition = Integer.MIN_VALUE;		// 詳細表示位置ー初期化
			
			// Rebuilt together with the rows, so row positions and codes stay aligned.
			CodeForMessage = new ArrayList<Byte>();
			
			String tmpStr;
			// diagCodes and timeDatas are indexed together by i, so timeDatas must be at least as
			// long as diagCodes. Zero codes are skipped and only counted in the log.
			int cnt = diagCodes.length;
			int tmpCount = 0;
			for(int i = 0; i < cnt; i++){
				if(diagCodes[i] == 0){
					tmpCount++;
					
					Log.e("DiagRecord", "DiagCode 0" + String.format("%d",tmpCount));
					
					continue;
				}
				//診断記録を「10進数」にするか、「16進数」にするか
				if(Global.DiagRecordRadix == 16){	//16進数
					// Formats the byte as two hex digits. For a Byte, %x treats a negative value
					// as unsigned: 0x0A gives "0a" and -1 gives "ff".
					tmpStr = String.format("%02x", diagCodes[i]);
					
				}else{	//デフォルト
					// The converted value sets the width: 7 becomes "07" and 123 becomes "123".
					short tmpShort = UnsignedTypeCast.TypeCastUByteToShort(diagCodes[i]);
					
					//診断コードの値に応じて表示桁を変える
					if(tmpShort >= 100){
						tmpStr = String.format("%03d", tmpShort);
					}else{
						tmpStr = String.format("%02d", tmpShort);
					}
				}
				
				CodeForMessage.add(diagCodes[i]);
				diagInf = new MyInflater();
	
				diagInf.setTextLeft(tmpStr);
				// The name column comes from the database item for the code, or stays empty when
				// no item matches.
				SNTDiagItem tmpDiagItem = Global.m_DBFileReader.GetDiagRecordItem(diagCodes[i]);
				if(tmpDiagItem != null){
					diagInf.setTextCenter(Global.m_DBFileReader.GetItemName(tmpDiagItem.getItemID()).trim());
				}else{
					diagInf.setTextCenter("");
				}
				diagInf.setTextRight(timeDatas[i].trim());
				listInflater.add(diagInf);
			}
		
			// Diagnosys Reportに表示するDiagcode情報設定 ****************
			// listViewを表示する 
			mAdapter = new MyInflaterListAdapter(this, listInflater, 2);
			mListView.setAdapter(mAdapter);
			mListView.setSelectionFromTop(listViewPos.position, listViewPos.pointY);
	
			if(Global.mCommunicationAlgorithm.getProductNumber() != null){
				mECUNumber = (TextView) findViewById(R.id.txtViECUNumber);
				mECUNumber.setText(Global.mCommunicationAlgorithm.getProductNumber().trim());
			}
			
	        listInflater = new ArrayList<MyInflater>();
			
			// 駆動時間
	        cnt = strItemName.length;
			for (int i = 0; i < cnt; i++) {
				diagInf = new MyInflater();
				// The last operating-time row shows the fixed total-hours label instead of its
				// item name. Values come from strValues at the same index, so strValues must be at
				// least as long as strItemName.
				if (i == cnt - 1) {
					diagInf.setTextCenter(getString(R.string.total_hours_of_operation));
				} else {
					diagInf.setTextCenter(strItemName[i].trim());
				}
				diagInf.setTextRight(strValues[i].trim());
				listInflater.add(diagInf);
			}
			mAdapterDriveTime = new MyInflaterListAdapter(this, listInflater, 5);
			mListViewDriveTime.setAdapter(mAdapterDriveTime);
			mListViewDriveTime.setSelectionFromTop(listViewDrivePos.position, listViewDrivePos.pointY);
		
		}catch(Exception e){
			Log.e("DiagRecord", "DisplayException");
		}
	}
    
    //診断記録のListViewから情報を消す
    private void initializeListView(){
    	// Before the first Display() there is no list to clear.
    	if (mListView == null) {
    		return;
    	}
		ArrayList<MyInflater> listInflater = new ArrayList<MyInflater>();
		// Swaps in an adapter with no rows. CodeForMessage and the selection stay unchanged until
		// the next Display().
		mAdapter = new MyInflaterListAdapter(this, listInflater, 2);
		mListView.setAdapter(mAdapter);
    }
    
    /**
     * Values saved before a redraw: the adapter index of the first visible row and that row's
     * pixel offset from the list top.
     */
    private final class ListItemPosition {
    	int position = 0;
    	int pointY = 0;
    	
    	public ListItemPosition(){
    		position = 0;
    		pointY = 0;
    	}
    }
}
