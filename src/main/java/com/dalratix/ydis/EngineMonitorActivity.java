/*
 * Shows live engine values as a two-column grid of tiles built in code, refreshes their text every
 * 100 ms while BTConnectionSuccessFlg and DBfileReadSuccessFlg hold, and lets the user hide,
 * reorder and resize tiles. It also toggles engine-monitor logging and saves automatically once
 * the first engine value reaches a threshold. reloadEngineItemView rebuilds the grid from scratch
 * by walking mEngineDataIndexs, which maps each display position to an index in
 * Global.mEngineData, and adding a tile for each visible entry. Most UI actions change Visibility,
 * the order or the size offset and then call it. Much of the state lives in Global: the data list,
 * the check flags used while choosing hidden tiles, the shared order list, the save flags and the
 * storage paths.
 */
package com.dalratix.ydis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.ydis.common.CsvReadWrite;
import com.dalratix.ydis.common.CsvWriteEMLoggingData;
import com.dalratix.ydis.common.ExcelTemplateWrite;
import com.dalratix.ydis.common.SccIndexSort;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EngineMonitorActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Step in pixels used by the size buttons; a rebuilt tile's data text is SPIXEL_DATA_TEXT_SIZE
     * plus the accumulated offset.
     */
    private static final float CHANGE_WORD_SIZE              = 5.0f;

    // レイアウト(TextView/Iv)に割り当てるID番号　※他のIDと競合できないのではみ出さない範囲でマジックナンバーとする
    private static final int   TEXTVIEW_ID_ADD               = 200000;
    /**
     * Each tile gives its layout, data text and checkbox views engineData.ID plus one of these
     * offsets, so findViewById can find any of them again from the item's ID alone.
     */
    private static final int   LAYOUT_ID_ADD                 = 100000;
    private static final int   IMAGEVIEW_ID_ADD              = 300000;
    /**
     * The data size is applied with COMPLEX_UNIT_PX, while the label size is passed to setTextSize
     * without a unit, so Android reads it as scaled pixels.
     */
    private static final int   SPIXEL_DATA_TEXT_SIZE         = 70;
    private static final int   SPIXEL_ITEM_TEXT_SIZE         = 16;
    // リストアクティビティーアイテムメニュー表示ＩＤ
    private static final int   MENU_ID_MENU1                 = Menu.FIRST + 1;
    private static final int   MENU_ID_MENU2                 = Menu.FIRST + 2;
    private static final int   MENU_ID_MENU3                 = Menu.FIRST + 3;
    private static final int   MENU_ID_MENU4                 = Menu.FIRST + 4;
    private static final int   MENU_ID_MENU5                 = Menu.FIRST + 5;

    /**
     * NONE shows tiles normally; HIDE shows every tile with its checkbox and the relativeSelect
     * bar so the user can choose which tiles to hide.
     */
    private static final int   LIST_SELECTMODE_NONE          = 0;
    private static final int   LIST_SELECTMODE_HIDE          = 1;

    // エンジンモニタ―
    private Button     mBtnOK;
    private Button     mBtnClear;
    /**
     * Element k is the index in Global.mEngineData of the tile drawn k-th; it is the same list
     * object as Global.mEngineMonitorDataIndexs until a sort result replaces it.
     */
    protected ArrayList<Integer> mEngineDataIndexs;

    // チェック状態を保持
    private boolean[]  mVisibility;
    // リストのセレクトモード
    private int mListSelectMode;

    // ハンドラー
    private Handler    mHandler;
    /**
     * Created only if the flags hold when onCreate runs, so it may stay null.
     */
    private Timer      mTimer;
    // 文字サイズ変更ボタン
    private Button     mBtnAddEngineMonitorWordSize;
    private Button     mBtnSubtractEngineMonitorWordSize;
    // 文字サイズ変更のオフセット
    private float      mEngineMonitorWordSizeOffset;

    private Button     mBtnAddEngineMonitorLogging;

    // グリッドのレイヤ
    private RelativeLayout mLinearGrid;

    // コメント入力ダイアログボックス
    public static EditDialog CommentDialog;

    /**
     * Compared with the first value of Global.GetEngineMonitorData.getNumValues(); a value at or
     * above it starts the automatic save in EngineRotationSave.
     */
    public static final double ENGINE_ROTATE_SAVE_VALUE = 500.0;


    /**
     * Routes clicks from the five buttons by resource ID; any other ID comes from a tile's data
     * TextView, the only other view given this listener, and is acted on only in hide mode.
     */
    public void onClick(View v){
        switch (v.getId()) {
        case R.id.btnOK:
            onClickOKButton();
            break;
        case R.id.btnClear:
            onClickClearButton();
            break;
        case R.id.btnAddEngineMonitorLogging:
            if (!Global.mCommunicationAlgorithm.EngineMonitorLoggingFlg)
            {
                // StoragePathExistCheck may rebuild the global paths, so ExcelStoragePath is read
                // only after it returns true.
                if (StoragePathExistCheck())
                {
                    // 保存デバイスして使用可能なサイズが１G未満の場合はエラーとする
                    StatFs fs = new StatFs(Global.ExcelStoragePath);
                    long bkSize = fs.getBlockSize();
                    long avaBlocks = fs.getAvailableBlocks();

                    // The product of the two longs is compared in long arithmetic, so the limit is 1 GiB.
                    if (bkSize * avaBlocks < Global.REMAIN_SIZE_LIMIT)
                    {
                        Toast.makeText(this, "Storage capacity is full.", Toast.LENGTH_SHORT).show();
                    }
                    else if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg)
                    {
                        // Polling is stopped while the flag is set and the log header is created,
                        // and restarted only afterwards, so communication resumes with logging on
                        // and its header already in place.
                        Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
                        Global.mCommunicationAlgorithm.TimeoutTimerStop();
                        Global.mCommunicationAlgorithm.EngineMonitorLoggingFlg = true; 
                        checkEngineMonitorLoggingFlg();
                        CsvWriteEMLoggingData.CreateHeader();                                                                        
                        Global.mCommunicationAlgorithm.PeriodicalCommunicationStart();
                    }
                    else
                    {
                      Toast.makeText(this, getString(R.string.enginemoniter_log_offline) , Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.enginemoniter_log_no_dir, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Already logging: only the positive button clears the flag and relabels the
                // button; Cancel leaves logging running.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.enginemoniter_logging_title));
                alert.setMessage(getString(R.string.enginemoniter_logging_stopmessage));
                alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Global.mCommunicationAlgorithm.EngineMonitorLoggingFlg = false;
                        checkEngineMonitorLoggingFlg();                            
                    }
                });

                alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();

            }   
            break;


        case R.id.btnAddEngineMonitorWordSize:
            ArrayList<Global.EngineData> AddEngineData = Global.mEngineData;
            int AddCnt = AddEngineData.size();
            for (int Loop = 0; Loop < AddCnt; Loop++) {
                if (AddEngineData.get(Loop).Visibility) {
                    TextView dataTv = (TextView) findViewById(AddEngineData.get(Loop).ID + TEXTVIEW_ID_ADD);
                    float fSize = dataTv.getTextSize();
                    dataTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fSize + CHANGE_WORD_SIZE );
                }
            }
            // The rebuild below sizes each data text as 70 px plus this offset, so after two
            // presses from 0 every tile is built at 80 px; the offset grows even when no tile is
            // visible.
            mEngineMonitorWordSizeOffset += CHANGE_WORD_SIZE;
             reloadEngineItemView();
            break;

        case R.id.btnSubtractEngineMonitorWordSize:
            boolean ChangeWordSize = false;
            ArrayList<Global.EngineData> SubtractEngineData = Global.mEngineData;
            int SubtractCnt = SubtractEngineData.size();
            for (int Loop = 0; Loop < SubtractCnt; Loop++) {
                if (SubtractEngineData.get(Loop).Visibility) {
                    TextView dataTv = (TextView) findViewById(SubtractEngineData.get(Loop).ID + TEXTVIEW_ID_ADD);
                    float fSize = dataTv.getTextSize();

                    // A tile shrinks only while its size is above 10 px; stepping down from 70 in
                    // 5 px steps, the last allowed step is 20 to 15, so the smallest data text
                    // reached is 15 px, an offset of -55.
                    if ((fSize - CHANGE_WORD_SIZE) > CHANGE_WORD_SIZE)
                    {
                        ChangeWordSize = true;
                        dataTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fSize - CHANGE_WORD_SIZE );
                    }
                }
            }
            // The offset moves once per press and only if at least one tile actually shrank, so it
            // stops at the same floor as the views.
            if (ChangeWordSize)
            {
                mEngineMonitorWordSizeOffset -= CHANGE_WORD_SIZE;    
            }

             reloadEngineItemView();
            break;

        default:
            // The data TextView ID minus TEXTVIEW_ID_ADD gives engineData.ID, which selects both
            // the checkbox view and its Global.mCheckState flag; only the flag and icon change
            // here, and Visibility is updated later by OK.
            if( mListSelectMode == LIST_SELECTMODE_HIDE ){
                int index = v.getId()- TEXTVIEW_ID_ADD;
                int imID = index + IMAGEVIEW_ID_ADD;
                ImageView imVi = (ImageView) findViewById(imID);
                if (!Global.mCheckState[index]) {
                    imVi.setBackgroundResource(android.R.drawable.checkbox_on_background);
                    Global.mCheckState[index] = true;
                }else{
                    imVi.setBackgroundResource(android.R.drawable.checkbox_off_background);
                    Global.mCheckState[index] = false;
                }
            }
            break;
        }
    }

    /**
     * The theme is set before super.onCreate and setContentView so it applies to the inflated
     * layout; the display order is then taken from Global, or built by ClearEngineData() when none
     * exists, before the first rebuild.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Global.ActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engine_monitor2);

        // インターフェース
        mBtnOK    = (Button)findViewById(R.id.btnOK);
        mBtnClear = (Button)findViewById(R.id.btnClear);
        // Relabelled as select-all to match onClickClearButton, which checks and shows every tile.
        mBtnClear.setText(R.string.enginemonitor_select_all);

        mBtnOK.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);

        mBtnAddEngineMonitorWordSize = (Button)findViewById(R.id.btnAddEngineMonitorWordSize);
        mBtnAddEngineMonitorWordSize.setOnClickListener(this);

        mBtnSubtractEngineMonitorWordSize = (Button)findViewById(R.id.btnSubtractEngineMonitorWordSize);
        mBtnSubtractEngineMonitorWordSize.setOnClickListener(this);

        mBtnAddEngineMonitorLogging = (Button)findViewById(R.id.btnAddEngineMonitorLogging);
        mBtnAddEngineMonitorLogging.setOnClickListener(this);
        // Sets the label from the current flag, which may already be on when this screen is opened
        // again.
        checkEngineMonitorLoggingFlg();

        // ハンドラー
        mHandler = new Handler();
        mListSelectMode = LIST_SELECTMODE_NONE;

        // グリッドレイアウト（表示エリア）インスタンス
        mLinearGrid = (RelativeLayout)findViewById(R.id.relativeGridLayout);

        /* 各データ表示TextView作成 */
        GetGlobalEngineDataIndex();

        ClearEngineData();

        // Sized from the display order; this is 0 when the order and data list differ in length,
        // and the hide-mode loops then do nothing.
        mVisibility = new boolean[GetEngineDataSize()];
        // The saved offset is read before the first build, so the views start at the saved size.
        mEngineMonitorWordSizeOffset = getSharedPreferences(Global.PREFERENCES_KEY, Context.MODE_PRIVATE).getFloat(Global.PREFERENCES_WORD_SIZE, 0.0f);
        reloadEngineItemView();

        //接続中のみ100ms毎にデータをUIに反映する
        if ( Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg )
        {
            // A daemon timer, so it does not keep the process alive. The TimerTask runs on the
            // timer's own thread, so each tick posts to mHandler, which was created on the main
            // thread, before touching views. The first tick comes after 100 ms and then every 100
            // ms.
            mTimer = new Timer(true);
            mTimer.schedule(new TimerTask()
            {
                public void run()
                {
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            // The flags are checked again on every tick, because the connection
                            // can drop after the timer starts.
                            if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg)
                            {
                                //テキストの再登録
                                reloadEngineDataText(Global.mEngineData);
                                if ( Global.mSaveEnable )
                                {
                                    EngineRotationSave();
                                }
                            }
                            else if ( Global.mBTReconnect == true )
                            {
                                // Returns activity ID 1 to the caller as RESULT_OK and cancels the
                                // timer so no further ticks post before the screen closes.
                                Intent intent = new Intent();
                                intent.putExtra(BaseActivity.EXTRA_ACTIVITY, GetActivityId());
                                setResult(RESULT_OK, intent);
                                mTimer.cancel();
                                finish();
                            }
                            else
                            {
                                // With no reconnect pending, the tiles stay on screen with every
                                // value reset to "-" and black colours.
                                ClearEngineData(Global.mEngineData);
                                reloadEngineDataText(Global.mEngineData);
                            }
                        }
                    });
                }
            },100,100);
        }
    }

    /**
     * The field is refreshed from preferences, but it takes effect only at the next rebuild of the
     * grid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_KEY, Context.MODE_PRIVATE);
        // onCreate has read the same saved offset for the first build.
        mEngineMonitorWordSizeOffset = pref.getFloat(Global.PREFERENCES_WORD_SIZE, 0.0f);
    }

    /**
     * commit() writes synchronously, so the offset is stored by the time onStop returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putFloat(Global.PREFERENCES_WORD_SIZE, mEngineMonitorWordSizeOffset);
        editor.commit();
    }

    /**
     * The null check covers the case where onCreate found no connection and started no timer;
     * cancelling stops ticks from posting to a destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if ( mTimer != null )
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Sent back in the result intent when the refresh tick closes this screen for a reconnect.
     */
    public short GetActivityId(){
        return 1;
    }

    // オプションメニューを生成
    public boolean onCreateOptionsMenu(Menu menu) {
        // The leave-hide-mode item starts hidden because the grid starts in NONE mode.
        menu.add(0, MENU_ID_MENU1, 0,getString(R.string.enginemoniter_menu_none));
        menu.add(0, MENU_ID_MENU2, 0,getString(R.string.enginemoniter_menu_hide));
        menu.add(0, MENU_ID_MENU4, 0,getString(R.string.enginemoniter_menu_sort));
        menu.add(0, MENU_ID_MENU5, 0,getString(R.string.common_menu_about));

        menu.findItem(MENU_ID_MENU1).setVisible(false);
        menu.findItem(MENU_ID_MENU2).setVisible(true);
        menu.findItem(MENU_ID_MENU4).setVisible(true);
        menu.findItem(MENU_ID_MENU5).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs each time the menu opens. Every item is made visible, then NONE hides only the
     * leave-hide-mode item and HIDE leaves only that item. The grid is rebuilt afterwards, so
     * tiles pick up the current mode's checkbox visibility.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(MENU_ID_MENU1).setVisible(true);
        menu.findItem(MENU_ID_MENU2).setVisible(true);
        menu.findItem(MENU_ID_MENU4).setVisible(true);
        menu.findItem(MENU_ID_MENU5).setVisible(true);

        switch( mListSelectMode ){
        case LIST_SELECTMODE_NONE:
            // 通常時は非表示設定解除を表示しない
            menu.findItem(MENU_ID_MENU1).setVisible(false);
            break;
        case LIST_SELECTMODE_HIDE:
            // 非表示項目設定時は非表示設定解除以外は選択不可とする
            menu.findItem(MENU_ID_MENU2).setVisible(false);
            menu.findItem(MENU_ID_MENU4).setVisible(false);
            menu.findItem(MENU_ID_MENU5).setVisible(false);

            break;
        default:
            return super.onPrepareOptionsMenu(menu);
        }
        reloadEngineItemView();
        return super.onPrepareOptionsMenu(menu);
    }

    // メニュー選択時の動作
    public boolean onOptionsItemSelected(MenuItem item) {
        // MENU1 and MENU2 break to the shared code below, which shows or hides the selection bar
        // and rebuilds; sort and about return at once.
        switch (item.getItemId()) {
        case MENU_ID_MENU1:
            // 非表示項目設定解除
            mListSelectMode = LIST_SELECTMODE_NONE;
            break;
        case MENU_ID_MENU2:
            // 非表示項目設定
            mListSelectMode = LIST_SELECTMODE_HIDE;
            // Entering hide mode snapshots each tile's Visibility into mVisibility, indexed by
            // data-list index, then makes every tile visible so that hidden tiles can be ticked
            // back.
            for (int i = 0; i < mVisibility.length; i++) {
                int index = GetEngineDataIndex(i);
                if (index != -1) {
                    Global.EngineData data = Global.mEngineData.get(index);
                    mVisibility[index] = data.Visibility;
                }
            }
            initEngineDataVisibility();
            break;

        case MENU_ID_MENU4:
            // ソート
            {
                 // Its reply arrives in onActivityResult with request code 0.
                 Intent intent = new Intent(Global.MainMenuContext, SortActivity.class);
                 intent.putIntegerArrayListExtra(SortActivity.SORT_ARRAY, mEngineDataIndexs);
                 startActivityForResult(intent, 0);
            }
            return super.onOptionsItemSelected(item);
        case MENU_ID_MENU5:
            AboutDialog dialog = new AboutDialog();
            dialog.show(getSupportFragmentManager(),getString(R.string.aboutdialog_title));
            return super.onOptionsItemSelected(item);

        default:
            return super.onOptionsItemSelected(item);
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeSelect);
        if( mListSelectMode == LIST_SELECTMODE_NONE ) {
            layout.setVisibility(View.GONE);
        }
        else {
            layout.setVisibility(View.VISIBLE);
        }

        // Only MENU1 reaches this with mode NONE: the snapshot is restored into both Visibility
        // and mCheckState, discarding checkbox changes made without pressing OK.
        if (mListSelectMode != LIST_SELECTMODE_HIDE) {
            // 保持した値を元に戻す
            for (int i = 0; i < mVisibility.length; i++) {
                int index = GetEngineDataIndex(i);
                if (index != -1) {
                    Global.EngineData data = Global.mEngineData.get(index);
                    if (mVisibility[index]) {
                        data.Visibility = true;
                        Global.mCheckState[index] = true;
                    } else {
                        data.Visibility = false;
                        Global.mCheckState[index] = false;
                    }
                    Global.mEngineData.set(index, data);
                }
            }
        }

        reloadEngineItemView();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new order is taken only on RESULT_OK, but the grid is rebuilt and the global list
        // reassigned whatever the result.
        if(resultCode == RESULT_OK) {

            mEngineDataIndexs = data.getExtras().getIntegerArrayList(SortActivity.SORT_ARRAY);
        }
        reloadEngineItemView();
        // Global.mEngineMonitorDataIndexs then refers to the list used here, so a later
        // GetGlobalEngineDataIndex starts from the sorted order.
        UpdateGlobalEngineDataIndex();

    }

    // OKボタンを押した時の処理
    private void onClickOKButton() {
        // Each tile's Visibility becomes its Global.mCheckState flag, looked up by data-list
        // index.
        for (int i = 0; i < GetEngineDataSize(); i++) {
            int index = GetEngineDataIndex(i);
            if (index != -1) {
                Global.EngineData engineData = Global.mEngineData.get(index);
                engineData.Visibility = Global.mCheckState[index];
                Global.mEngineData.set(index, engineData);
            }
        }

        // 表示エリアの再設定
        reloadEngineItemView();

        // The rebuild above still ran in hide mode. The mode is set to NONE here and the grid
        // rebuilt again below, because only a rebuild outside hide mode hides the checkbox icons.
        // The bar is therefore always hidden.
        mListSelectMode = LIST_SELECTMODE_NONE;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeSelect);
        if( mListSelectMode == LIST_SELECTMODE_NONE ) {
            layout.setVisibility(View.GONE);
        }
        else {
            layout.setVisibility(View.VISIBLE);
        }
        reloadEngineItemView();
    }

    // Clearボタンを押した時の処理
    private void onClickClearButton() {
        // Shows every reachable tile and sets every flag in Global.mCheckState, then rebuilds.
        initEngineDataVisibility();
        for (int k = 0; k < Global.mCheckState.length; k++) {
            Global.mCheckState[k] = true;
        }
        reloadEngineItemView();
    }

    // エンジンモニターの表示設定状態を全て有効にする
    private void initEngineDataVisibility(){
        // Only entries reachable through the display order change; nothing happens when
        // GetEngineDataSize returns 0.
        for (int i = 0; i < GetEngineDataSize(); i++) {
            int index = GetEngineDataIndex(i);
            if (index != -1) {
                Global.EngineData engineData = Global.mEngineData.get(index);
                engineData.Visibility = true;
                Global.mEngineData.set(index, engineData);
            }
        }
    }

    // エンジンモニタ―の一項目を追加
    public void addEngineItemView(Global.EngineData engineData){

        // Hidden entries add no view and do not advance mItemAddCount, so the visible tiles pack
        // into consecutive grid cells.
        if( engineData.Visibility ){
            // mItemAddCount becomes this tile's 1-based position among the tiles added since the
            // last rebuild reset it to 0.
            Global.mItemAddCount++;
            /* 表示枠設定 */
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Resources res = getResources();

            int width = disp.getWidth();
            int height = disp.getHeight();

            /* RelativeLayoutを動的に作りつつ設定 */

         // レイアウトのインスタンスを生成してＩＤを作成
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The tile is added to mLinearGrid with WRAP_CONTENT and no position rules, so it sits
            // at the grid's origin and is placed only by the padding set below.
            RelativeLayout layout = new RelativeLayout(this);
            layout.setId(LAYOUT_ID_ADD+engineData.ID);
            layout.setLayoutParams(params);

            /* RelativeLayoutにデータTextViewを追加 */
            TextView dataTv = new TextView(this);
            dataTv.setId(TEXTVIEW_ID_ADD+engineData.ID);
            // The data text takes half the screen width less twice the side padding, and a tenth
            // of the screen height.
            dataTv.setWidth(width/2 - res.getDimensionPixelSize(R.dimen.engine_monitor_text_side_padding)*2);
            dataTv.setHeight(height/10);
            dataTv.setGravity(Gravity.CENTER);
            dataTv.setText(engineData.Data + " " + engineData.Unit);
            dataTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,SPIXEL_DATA_TEXT_SIZE + mEngineMonitorWordSizeOffset);
            SetFrameLayout(engineData,dataTv);
            dataTv.setOnClickListener(this);
            layout.addView(dataTv);

            /* RelativeLayoutにItem名TextViewを追加 */
            TextView itemTv = new TextView(this);
            itemTv.setText(engineData.Item);
            itemTv.setTextSize(SPIXEL_ITEM_TEXT_SIZE);
            itemTv.setWidth(width/2 - res.getDimensionPixelSize(R.dimen.engine_monitor_text_side_padding)*2);

            // 生成したレイアウトのインスタンスに配置情報を設定
            // テキストはデータテキストの下
            RelativeLayout.LayoutParams  rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The label is placed below the data text by that text's ID, so the data TextView must
            // have its ID before this rule is used.
            rParams.addRule(RelativeLayout.BELOW, TEXTVIEW_ID_ADD+engineData.ID);

            layout.addView(itemTv,rParams);

            /* RelativeLayoutに非表示項目選択用アイコンを追加 */
            ImageView Iv = new ImageView(this);
            Iv.setId(IMAGEVIEW_ID_ADD+engineData.ID);
            // The icon shows the check flag for this item's ID and is visible only in hide mode.
            if( !Global.mCheckState[engineData.ID] ){
                Iv.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }else{
                Iv.setBackgroundResource(android.R.drawable.checkbox_on_background);
            }
            if( mListSelectMode != LIST_SELECTMODE_HIDE ){
                Iv.setVisibility(View.GONE);
            }
            layout.addView(Iv);
            int left = 0;
            // Odd positions go to the left column and even positions to the right: position 1 is
            // left, 2 is right, and 3 is left on the next row.
            if( Global.mItemAddCount % 2 == 0 ){
                left = width / 2 + res.getDimensionPixelSize(R.dimen.engine_monitor_text_side_padding);
            }else{
                left = res.getDimensionPixelSize(R.dimen.engine_monitor_text_side_padding);
            }
            // The row is (n-1)/2 in integer division, and each row adds one top padding plus a
            // sixth of the screen height; for n = 3 on a 1200 px tall screen, the row is 1 and top
            // is the top padding plus 200.
            int top = res.getDimensionPixelSize(R.dimen.engine_monitor_text_top_padding)*((Global.mItemAddCount -1)/ 2)   + (height / 6)*(int)Math.ceil((Global.mItemAddCount -1) / 2) ;
            int right = 0;
            int buttom = 0;
            layout.setPadding(left ,top,right,buttom);

            mLinearGrid.addView(layout);
        }
    }


    // エンジンのデータ表示TextViewを更新
    private void reloadEngineItemView(){
        // Resetting mItemAddCount restarts the cell numbering; positions that map to -1 are
        // skipped.
        mLinearGrid.removeAllViews();
        Global.mItemAddCount = 0;
        int cnt = GetEngineDataSize();
        for( int i=0;i < cnt;i++ ){
            int index = GetEngineDataIndex(i);
            if (index != -1) {
                addEngineItemView(Global.mEngineData.get(index));
            }
        }
    }

    /**
     * Walks the data list rather than the display order and finds each visible tile by its ID; it
     * updates text, style and height but never adds or removes views.
     */
    private void reloadEngineDataText(ArrayList<Global.EngineData> engineData){
        int cnt = engineData.size();
        for( int i = 0;i < cnt; i++ ){
            if(engineData.get(i).Visibility){
                TextView dataTv = (TextView)findViewById(engineData.get(i).ID + TEXTVIEW_ID_ADD);
                // No view is built while the display order and the data list differ in size.
                if (dataTv == null) {
                    continue;
                }
                // 色設定と、データ設定
                dataTv.setText( engineData.get(i).Data + " " + engineData.get(i).Unit);
                SetFrameLayout(engineData.get(i),dataTv);
                dataTv.setSingleLine();
                dataTv.setEllipsize( TextUtils.TruncateAt.END );


                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display disp = wm.getDefaultDisplay();
                // The height is set again on every refresh to a tenth of the display height, the
                // same value used when the tile was built.
                dataTv.setHeight(disp.getHeight() / 10);
            }
        }
    }

    /**
     * Called from the refresh tick when the connection is down and no reconnect is pending.
     */
    private void ClearEngineData(ArrayList<Global.EngineData> engineData){
        int cnt = engineData.size();
        for( int i = 0;i < cnt; i++ ){
            engineData.get(i).Data = "-";
            engineData.get(i).error = false;
            engineData.get(i).idleThresholdColor = Color.BLACK;
            engineData.get(i).stopThresholdColor = Color.BLACK;
        }
    }

    /**
     * Returns true when the Excel folder exists or is created. If any of the three paths is empty,
     * all three are first rebuilt from StoragePathFixed. If the folder cannot be made, all three
     * are cleared, so the next call starts again from the fixed path.
     */
    private boolean StoragePathExistCheck() {
     if ((Global.StoragePath.equals("")) || (Global.ExcelStoragePath.equals(""))  || (Global.CommentSavedFilePath.equals("")) )
        {
            Global.StoragePath = Global.StoragePathFixed;
            Global.CommentSavedFilePath = Global.StoragePath + "/" + Global.COMMENT_FILE_NAME;
            Global.ExcelStoragePath = Global.StoragePath + "/" + Global.EXCEL_FOLDER_NAME;
            File l_filepath_Dir = new File(Global.ExcelStoragePath);
            if (!l_filepath_Dir.exists())
            {
                if (l_filepath_Dir.mkdirs())
                {
                    return true;
                }
                else
                {
                    Global.StoragePath = "";
                    Global.CommentSavedFilePath = "";
                    Global.ExcelStoragePath = "";
                }
            }
            else
            {
                return true;
            }
        }
        else
        {
            // 外部ストレージパスが存在しない場合は作成する
            File l_filepath_Dir = new File(Global.ExcelStoragePath);
            if (!l_filepath_Dir.exists())
            {
                if (l_filepath_Dir.mkdirs())
                {
                    return true;
                }
                else
                {
                    Global.StoragePath = "";
                    Global.CommentSavedFilePath = "";
                    Global.ExcelStoragePath = "";
                }
            }
            else
            {
                return true; 
            }
        }

        return false;
    }

   /**
    * Every tile gets the same style, black text on the custom_light_text background, whatever
    * engineData holds.
    */
   public void SetFrameLayout(Global.EngineData engineData, TextView v){

                v.setTextColor(Color.BLACK);
                v.setBackgroundResource(R.drawable.custom_light_text);
        }

   // エンジン回転のセーブ周期のチェック
   public void EngineRotationSave()
   {
       // ファイルセーブが終了しているか
       if ((Global.mSaveEnable) && (!Global.mSaveFinished))
       {
           // Called from the refresh tick only while mSaveEnable is set. Before a save, a first
           // value at or above 500 runs filesave, which sets mSaveFinished, so the save fires
           // once.
           double tmpEngineRotate = Global.GetEngineMonitorData.getNumValues()[0];
           if (tmpEngineRotate >= ENGINE_ROTATE_SAVE_VALUE)
           {
            Log.d("SaveCheck", "FileSaveStart");

               filesave();
           }
       }
       else
       {
           // 製品が変わったか前日より前の保存であれば保存済みフラグをクリア
           Calendar cal = Calendar.getInstance();
           // Once saved, compareDate is this moment one day earlier. LastSaveDay holds a midnight,
           // so a save dated yesterday compares lower at any time today and is cleared: saved at
           // D-1 00:00, now D 10:00, compareDate D-1 10:00, flag reset. A save dated today is
           // kept.
           cal.add(Calendar.DATE, -1);
           Date compareDate = cal.getTime();
           cal.add(Calendar.DATE, 1);
           // A change of product number also clears the flag, whatever the date.
           if ((Global.LastSaveProductNo.compareTo(Global.mCommunicationAlgorithm.getProductNumber()) != 0) ||
               (Global.LastSaveDay.compareTo(compareDate) < 0))
           {
               Global.mSaveFinished = false;
               Log.d("SaveCheck", " FileSaveFinished Clear");
           }
       }       
   }

  public void filesave()
  {
        // The flag is set, and the product and date recorded, before any storage or connection
        // check, so a failed check still counts as saved until the product or day changes.
        Global.mSaveFinished = true;  

        // ファイルセーブ日時を更新
        Global.LastSaveProductNo = Global.mCommunicationAlgorithm.getProductNumber();
        Locale locale = Locale.getDefault(); 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", locale);
        // Formatting today and parsing it back yields today's midnight in the default zone; if
        // parsing fails, LastSaveDay keeps the full current time set on the next line. The same
        // yyyy/MM/dd string is stored in preferences.
        String newdate = sdf.format(Calendar.getInstance().getTime());
        Global.LastSaveDay = Calendar.getInstance().getTime();
        try
        {
            Global.LastSaveDay = sdf.parse(newdate);
        } catch (ParseException e)
        {

        }
        SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_SAVE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(Global.PREFERENCES_LAST_SAVE_PRODUCT_NO_KEY, Global.LastSaveProductNo);
        editor.putString(Global.PREFERENCES_LAST_SAVE_DAY_KEY, newdate);
        editor.commit();

        // Uses the same storage, free-space and connection checks as starting logging; on success,
        // polling is paused around starting the progress dialog and setting ExcelSaveFlg.
        if (StoragePathExistCheck())
       {
           // 保存デバイスして使用可能なサイズが１G未満の場合はエラーとする
           StatFs fs = new StatFs(Global.ExcelStoragePath);
           long bkSize = fs.getBlockSize();
           long avaBlocks = fs.getAvailableBlocks();

           if (bkSize * avaBlocks < Global.REMAIN_SIZE_LIMIT)
           {
               Toast.makeText(this, getResources().getString(R.string.statebar_save_storage_full), Toast.LENGTH_SHORT).show();
                 
           }
           else if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg)
           {
               Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
               Global.mCommunicationAlgorithm.TimeoutTimerStop();
               Global.mCommunicationAlgorithm.ProgressDialogRun(this ,  getResources().getString(R.string.enginemonitor_auto_save));
               Global.ExcelSaveFlg = true;                                                   
               Global.mCommunicationAlgorithm.PeriodicalCommunicationStart();
            }
           else
           {
               Toast.makeText(this, getResources().getString(R.string.statebar_save_offline) , Toast.LENGTH_SHORT).show();
           }
       }
       else
       {
           Toast.makeText(this, getResources().getString(R.string.statebar_save_no_dir) , Toast.LENGTH_SHORT).show();
       }           
  }


    public void CommentDialog()
    {
         // Offered only when a comment file path is set. The dialog is kept in
         // Global.CommentDialog, not in this class's static field, and is given the engine serial
         // plus a flag that is true when that serial is empty.
         if (!Global.CommentSavedFilePath.equals(""))
        {
            Global.CommentDialog = new EditDialog(EngineMonitorActivity.this);
            Global.CommentDialog.setOnClickListener(mClickListenr);
            Global.CommentDialog.show(
                    getResources().getString(R.string.statebar_dialog_title),
                    getResources().getString(R.string.statebar_dialog_message),
                    "",
                    Global.mCommunicationAlgorithm.getEngineSerialNo(),
                    Global.mCommunicationAlgorithm.getEngineSerialNo().isEmpty());

        }
    }

    /**
     * Builds one row of five cells (saved workbook name, device name, product number, comment,
     * serial), using "" for a missing device name or communication object, and passes it to
     * CsvReadWrite.write for the comment file in UTF-8.
     */
    private EditDialog.onClickListener mClickListenr = new EditDialog.onClickListener() {

        @Override
        public void onClick(String comment, String engSer) {

            // コメントの保存
            int row = 1;
            int col = 5;
            String[][] ary = new String[row][col];
            ary[0][0] = Global.SavedExcelFilename;
            if (null != Global.mConnectedDeviceName)
            {
                ary[0][1] = Global.mConnectedDeviceName;
            }
            else
            {
                ary[0][1] = "";
            }
            if (Global.mCommunicationAlgorithm != null)
            {
                ary[0][2] = Global.mCommunicationAlgorithm.getProductNumber();
            }
            else
            {
                ary[0][2] = "";
            }

            ary[0][3] = comment;
            ary[0][4] = engSer;


            CsvReadWrite.write(Global.CommentSavedFilePath, ary, true, "UTF-8");

            // コメントの書き込み
            // The EG.SER cell is written to the template only when one was entered.
            ExcelTemplateWrite.write(comment, engSer, !engSer.isEmpty());
        }
    };

    /**
     * The label names the action the button will take, stop while logging and start otherwise, so
     * call this after every change of the flag.
     */
    public void checkEngineMonitorLoggingFlg(){
         if( Global.mCommunicationAlgorithm.EngineMonitorLoggingFlg )
         {
             mBtnAddEngineMonitorLogging.setText(R.string.enginemoniter_logging_stop);
         } 
         else {
              mBtnAddEngineMonitorLogging.setText(R.string.enginemoniter_logging_start);
         }
    }

    public void GetGlobalEngineDataIndex()
    {  
            // The same list object is shared with the global index list, and
            // UpdateGlobalEngineDataIndex points the global back at this one.
            mEngineDataIndexs = Global.mEngineMonitorDataIndexs; 
    }

    /**
     * Global.mEngineMonitorDataIndexs afterwards refers to this activity's list, including one
     * received from SortActivity.
     */
    public void UpdateGlobalEngineDataIndex()
    {  
            Global.mEngineMonitorDataIndexs = mEngineDataIndexs; 

    }

    /**
     * Returns the order's length only when the order exists and matches the data list's length,
     * and 0 otherwise; for example, 20 data entries with a 19-entry order give 0, so no tiles are
     * drawn and every position loop does nothing.
     */
    private int  GetEngineDataSize()
    { 
         int Cnt =0;
         if((mEngineDataIndexs != null) && (mEngineDataIndexs.size()== Global.mEngineData.size()) )
         {
            Cnt = mEngineDataIndexs.size(); 
         } 
         return Cnt;
    }   

    /**
     * Maps a display position to a data-list index, or returns -1 when the lengths differ or the
     * position is past the end; callers skip -1.
     */
    private int  GetEngineDataIndex(int Id)
    { 
         int Index =-1;
         if((mEngineDataIndexs != null) && (mEngineDataIndexs.size()== Global.mEngineData.size()) )
         {
             if (mEngineDataIndexs.size()> Id)
             {     
                 Index = mEngineDataIndexs.get(Id); 
            }
         } 
         return Index;
    }  
    
    /**
     * Builds a default display order, and only when none exists. Indices from
     * SccIndexSort.getIndexes fill the first positions and are marked -1 in tmpIndex; the rest are
     * filled with unmarked indices in ascending order. With 5 entries and presets {3, 1}, the
     * order starts [3, 1], tmpIndex becomes [0, -1, 2, -1, 4], and the scan yields [3, 1, 0, 2,
     * 4].
     */
    private  void ClearEngineData()
    {
        if (mEngineDataIndexs == null)
        {
           mEngineDataIndexs = new ArrayList<Integer>();
           int indexx=0;
           SccIndexSort tmpSort = new SccIndexSort();
           Integer [] paramInt;
           ArrayList<Integer> tmpIndex = new ArrayList<Integer>();
           paramInt = tmpSort.getIndexes();
          for (indexx=0; indexx< Global.mEngineData.size(); indexx++)
          {
             tmpIndex.add(indexx);
          }
          int EffectivIndex = -1;
          for( int i=0;i < Global.mEngineData.size();i++ )
          {  
            if(paramInt.length> i)
      	    {
                         // ソート番号が設定されている場合
                         mEngineDataIndexs.add(paramInt[i]);
			 tmpIndex.set(paramInt[i], -1);
              }
              else
              {               
		   	// EffectivIndex keeps its value between positions, so each scan resumes after the last
		   	// index taken.
		   	do
		   	{
		   		EffectivIndex++;
		   	}while(tmpIndex.get(EffectivIndex) == -1); 
       	    		mEngineDataIndexs.add(tmpIndex.get(EffectivIndex));
              }  
          }
        }
    }

 

    /**
     * While logging, a Back press shows a notice and returns true, so the default handling does
     * not receive it; other keys, and Back when not logging, go to the default path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    if( Global.mCommunicationAlgorithm.EngineMonitorLoggingFlg )
                    {
        
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getString(R.string.enginemoniter_logging_title));
                        alert.setMessage(getString(R.string.enginemoniter_logging_stopinformation));
                        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //何もしない
                            }
                        });

                        alert.show();
        
                        return true;
                    }
                    else
                    {
                       return super.dispatchKeyEvent( event );
                    }
            }
        }
      return super.dispatchKeyEvent( event );
    } 

}
