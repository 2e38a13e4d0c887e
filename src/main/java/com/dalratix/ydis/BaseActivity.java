/*
 * Base screen for the app that owns one Bluetooth link to the connected device and the step
 * machine driving its request and reply exchanges. setupBluetooth gives mHandler to both
 * BluetoothService and CommunicationAlgorithm, so received frames, the device name and state
 * changes all come back through mHandler, which passes frames to CommunicationProc.
 * CommunicationProc reads the current step in Global.comProcFlg, lets CommunicationAlgorithm parse
 * the reply, then advances the step, starts the next request or returns to PROC_STOP. Nearly all
 * state sits in static fields of Global, so every subclass instance shares one connection, one
 * step counter and one set of result objects. Initialize resets that state and starts connecting,
 * guarded by a one-shot 10-second boot timeout and a one-second reconnect poll that onResume
 * starts.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.dalratix.ydis.common.CsvWriteEMLoggingData;
import com.dalratix.ydis.common.ExcelTemplateWrite;
import com.dalratix.ydis.common.YmanConnection;
import com.dalratix.ydis.common.YmanRetransfer;
import com.dalratix.ydis.communication.BluetoothService;
import com.dalratix.ydis.communication.CommunicationAlgorithm;
import com.dalratix.ydis.ecm.database.SNTDBFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply updateActivity; everything else, from connection setup to parsing replies and
 * reopening screens after a reconnect, is shared through this class and Global.
 */
public abstract class BaseActivity extends FragmentActivity {
	static final String TAG = "Base";

	//タイマーの設定
    public static Timer mReConnectTimer = null;

	//通信エラー時の再接続リトライ回数
	private static final int RETRY_CNT = 10;
	/**
	 * Counts consecutive ERROR results in CommunicationProc and is static, so all screens share
	 * it. A SUCCESS result sets it back to 0; once it passes RETRY_CNT it also returns to 0, and
	 * that error is handled as a full failure instead of a silent handshake restart.
	 */
	private static int cntCommError = 0;

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT      = 2;
    /**
     * A screen started with this code was reopened after a reconnect; when it returns while
     * Global.mBTReconnect is set, onActivityResult runs Initialize again.
     */
    public static final int REQUEST_RE_CONNECT      = 3;

    /**
     * Values held in BTRestartActivity and passed back in EXTRA_ACTIVITY. After the first
     * engine-monitor reply that follows Initialize, CommunicationProc reopens the matching screen.
     * ACTIVITY_MAIN_MENU opens nothing and is also the only value for which the reconnect poll
     * acts.
     */
    public static final short ACTIVITY_MAIN_MENU    = 0;
    public static final short ACTIVITY_ENGINE_MONITOR = 1;
    public static final short ACTIVITY_INSPECT_IDLING = 2;
    public static final short ACTIVITY_INSPECT_ENGINE = 3;

    //エンジンモニタ画面で初回に通信開始処理が入ったかどうかをチェックする判定フラグ
    public boolean EngineMonitorInitFlg = true;

	/**
	 * Each concrete screen refreshes its own controls here; in the code shown it is only called
	 * from mHandler, once per message of any type.
	 */
	protected abstract void updateActivity();

	/**
	 * Initialize sets this true just before it checks whether Bluetooth is off and clears it when
	 * it opens the enable prompt.
	 */
	public boolean BT_EnableDialogFirstFlg = true;

	//スプラッシュ画面表示
    public boolean DisplaySplashFlg = true;

	/** 抜き取り再接続のアクティビティ */
	public static String EXTRA_ACTIVITY = "monitor_state";

	/** IntentでACTIVITYが起動された時に保持するID */
	public short BTRestartActivity= ACTIVITY_MAIN_MENU;

	//再接続処理中フラグ
	public boolean bReConnecting = false;

	@Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart ");
    }

    /**
     * Runs each time a screen returns to the foreground: the Bluetooth service is restarted only
     * from STATE_NONE, and a new reconnect poll is started every time.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (Global.mBTService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't
            //started already
            if (Global.mBTService.getState() == BluetoothService.STATE_NONE) {
              // Start the Bluetooth services
              Global.mBTService.start();
            }
        }
        //Bluetooth接続リトライ処理開始
        ReConnectTimerStart();
    }

    @Override
    public synchronized void onPause() {
        super.onPause();

        //Bluetooth接続リトライ処理停止
        if(null != mReConnectTimer){
        	// Cancelling stops the one-second poll ticks but leaves the field set; onResume
        	// replaces it with a new Timer.
        	mReConnectTimer.cancel();
        }

        Log.d(TAG, "onPause ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ");
    }

    // Handler for the Bluetooth Service to communicate with this Activity
    public final Handler mHandler = new Handler()
    {
    	
        // mHandler is created with the activity, so this runs on the UI thread; the timer tasks
        // post here so that they can touch dialogs, toasts and Global state from that thread.
        @Override
        public void handleMessage(Message msg)
        {
    		// Called before the switch, so a screen refresh sees the state from before this
    		// message is applied.
    		updateActivity(); // update controls

            switch (msg.what){
            case BluetoothService.MESSAGE_READ:
            	//受信バッファコピー
            	byte[] readBufRev = (byte[]) msg.obj;
            	// The copy always hands CommunicationProc a 1024-byte buffer: a shorter frame is
            	// padded with zeros and a longer one is cut at 1024 bytes. For example, a 40-byte
            	// frame fills indexes 0 to 39 and leaves 40 to 1023 at zero.
            	byte[] readBufClone = new byte[1024];
            	int cnt = Math.min(readBufRev.length, readBufClone.length);
            	for(int ii=0; ii<cnt; ii++)
            		readBufClone[ii] = readBufRev[ii];

            	//通信時の処理
                CommunicationProc(readBufClone);
                break;
            case BluetoothService.MESSAGE_DEVICE_NAME:
            	// Save the connected device's name
                Global.mConnectedDeviceName = msg.getData().getString(BluetoothService.DEVICE_NAME);
            	// Kept so that the success toast after the handshake can name the connected
            	// device.
            	break;
            case BluetoothService.MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED:
                	// Every new connection starts the handshake at PROC_BT_RECOGNITION_START, and
                	// CommunicationInitStart is given the service to begin the exchange. The
                	// replies then come back as MESSAGE_READ into CommunicationProc.
                	Global.comProcFlg = CommunicationAlgorithm.PROC_BT_RECOGNITION_START;
                	Global.mCommunicationAlgorithm.CommunicationInitStart(Global.mBTService);
                	break;
                case BluetoothService.STATE_CONNECTING:
                	// Falling back to connecting after the link was marked usable closes any
                	// comment dialog and the spinner and clears the success flag. Before success,
                	// this state changes nothing.
                	if(Global.BTConnectionSuccessFlg){
                		if(Global.CommentDialog != null){
                			Global.CommentDialog.close();
                			Global.CommentDialog = null;
                		}
                		ProgressDialogEnd();
                		Global.BTConnectionSuccessFlg = false;
                	}

                	break;
                case BluetoothService.STATE_LISTEN:
                case BluetoothService.STATE_NONE:
                	// Same handling as the connecting state: only a link that had been marked
                	// usable closes its dialogs and loses the success flag.
                	if(Global.BTConnectionSuccessFlg){
                		if(Global.CommentDialog != null){
                			Global.CommentDialog.close();
                			Global.CommentDialog = null;
                		}
                		ProgressDialogEnd();
                		Global.BTConnectionSuccessFlg = false;
                	}
                	break;
                case BluetoothService.STATE_CONNECT_FAILED: //接続失敗
 	            // deviceNumCount is the index of the next address to try from the list returned by
 	            // DeviceListActivity. With three addresses and a count of 1, index 1 is tried and
 	            // the count becomes 2. Once the count reaches 3 it goes back to 0, a failure toast
 	            // shows and the device list opens again.
 	            if(Global.deviceNumCount < Global.addressList.size()){
 	                BluetoothDevice device = Global.mBluetoothAdapter.getRemoteDevice(
 	                		Global.addressList.get(Global.deviceNumCount));
 	                // The recognition code is computed from this address before connect is called,
 	                // so it is in place before STATE_CONNECTED starts the handshake.
 	                Global.deviceNumCount ++;
             		// Create CalcRecognition ECM
 	                Global.mCommunicationAlgorithm.CalcRecognitionCodeFromAddress(device.getAddress());
 	                // Attempt to connect to the device
 	               	Global.mBTService.connect(device);
 	            }else{
 	            	Global.deviceNumCount = 0;
 	            	Toast.makeText(getApplicationContext(), getString(R.string.bt_connect_failed),Toast.LENGTH_SHORT).show();
 	            	LaunchSelectDeviceDialog(Global.firstConnectionFlg);
 	            }
 	            // Cleared on both branches, so a failed attempt never leaves the link marked
 	            // usable.
 	            Global.BTConnectionSuccessFlg = false;
                	break;
                }
                break;
            // A lost link closes dialogs and stops CommunicationAlgorithm's periodic polling and
            // response timeout. Global.comProcFlg is left unchanged here.
            case BluetoothService.MESSAGE_CONNECTION_LOST:
            	if(Global.CommentDialog != null){
            		Global.CommentDialog.close();
            		Global.CommentDialog = null;
            	}
            	ProgressDialogEnd();
            	Global.BTConnectionSuccessFlg = false;
            	Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
            	Global.mCommunicationAlgorithm.TimeoutTimerStop();
            	Toast.makeText(getApplicationContext(), getString(R.string.bt_connecting_lost),Toast.LENGTH_SHORT).show();
            	break;
            }
        }
    };

    /**
     * Both objects receive this activity's mHandler and Global.MainMenuContext, so their messages
     * reach the instance that ran this method. In the code shown it is only called while
     * Global.mBTService is null.
     */
    public void setupBluetooth() {
        // Initialize the BluetoothService to perform bluetooth connections
        Global.mBTService = new BluetoothService(Global.MainMenuContext, mHandler);
        //CommunicationAlgorithm instance
        Global.mCommunicationAlgorithm = new CommunicationAlgorithm(Global.MainMenuContext, mHandler);
        Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
     	switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            Log.d(TAG, "ActResult");

            if (resultCode == Activity.RESULT_OK) {

            	// The selection replaces the address list. A deviceNumCount left past the end of
            	// the new list starts again at 0; otherwise the address after the last one tried
            	// is used. For example, a count of 2 with a new list of two addresses resets to 0
            	// and connects to index 0.
            	Global.addressList = data.getExtras()
                        .getStringArrayList(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
 	            if(Global.deviceNumCount >= Global.addressList.size()){
 	            	Global.deviceNumCount = 0;
	            }
	            BluetoothDevice device = Global.mBluetoothAdapter.getRemoteDevice(
            		Global.addressList.get(Global.deviceNumCount));
	            Global.deviceNumCount ++;
           		// Create CalcRecognition ECM
	            Global.mCommunicationAlgorithm.CalcRecognitionCodeFromAddress(device.getAddress());
	            // Attempt to connect to the device
           		Global.mBTService.connect(device);
           		// Stopping first is required, because BootTimeoutTimerStart does nothing while a
           		// timer object still exists; the pair restarts the full 10-second window for this
           		// connect.
           		BootTimeoutTimerStop();
        		BootTimeoutTimerStart();

            } else {
            	ProgressDialogEnd();
                BootTimeoutTimerStop();
                // Leaving the device list without a choice also drops any pending reconnect, so
                // the reconnect poll stops reinitialising.
                Global.mBTReconnect = false;
            }
            break;

        case REQUEST_ENABLE_BT://mBtAdapter.isEnable()
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
            	// Only the first enable opens the device list. Clearing firstConnectionFlg makes
            	// later enables go straight to the spinner, the boot timeout and service setup.
            	if(Global.firstConnectionFlg) {
            		LaunchSelectDeviceDialog(Global.firstConnectionFlg);
            		Global.firstConnectionFlg = false;
                }
                    ProgressDialogRun(getString(R.string.bt_connecting));
                    BootTimeoutTimerStop();
                    BootTimeoutTimerStart();
                    if (Global.mBTService == null)setupBluetooth();
            } else {
            	// When the user refuses to enable Bluetooth, only a fresh CommunicationAlgorithm
            	// is made. No service is created, so no connection is attempted.
            	Global.mCommunicationAlgorithm = new CommunicationAlgorithm(Global.MainMenuContext, mHandler);
                Toast.makeText(Global.MainMenuContext, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
            }
            break;

        case REQUEST_RE_CONNECT:

            	// Acts only while a reconnect is pending. It records which screen the child
            	// reported in EXTRA_ACTIVITY, stops polling and the timeout, and reruns
            	// Initialize; the first engine-monitor reply after that reopens the recorded
            	// screen.
            	if(Global.mBTReconnect){
             	   BTRestartActivity = data.getExtras().getShort(EXTRA_ACTIVITY);
             	   if(Global.mCommunicationAlgorithm != null){
				       Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
				       Global.mCommunicationAlgorithm.TimeoutTimerStop();
		    	   }

            		Initialize();
            	}
            	break;

        }
    }

    /**
     * The device list is started from Global.MainMenuContext and not from this instance, so its
     * result always reaches the main menu activity's onActivityResult, whichever screen asked for
     * it.
     */
    public void LaunchSelectDeviceDialog(boolean flg) {
        Intent serverIntent = new Intent(Global.MainMenuContext, DeviceListActivity.class);
        serverIntent.putExtra(getString(R.string.INTENT_KEY_CONNECTION_FIRST),flg);//flg=true:初回　flg=false:2回目以降

        ((Activity) Global.MainMenuContext).startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);//これがあるのでdevicelistactivityに飛ぶ
        Log.d(TAG, "ActDevStart");
    }

    /**
     * Handles one received frame in two stages. First the step in Global.comProcFlg picks the
     * CommunicationAlgorithm routine that parses the frame and returns a result code. Then that
     * code and the step decide what comes next. Many success paths move on with comProcFlg++,
     * which goes to the step whose constant is one higher, so the order of those constants sets
     * the sequence.
     */
    public void CommunicationProc(byte[] readBuf){
    	// Starts as NONE, so a frame that arrives in a step not listed below, such as PROC_STOP,
    	// matches no result case and only reaches the unplug check at the end.
    	short communicationResult = CommunicationAlgorithm.NONE; //-3:transition CommError
    	//no waiting be checked
   		Global.mCommunicationAlgorithm.TimeoutTimerStop();

   		// The multi-step routines also receive the step itself, so one routine serves every step
   		// of its sequence.
   		switch (Global.comProcFlg) {
   		//Communication Init Start
   	    case CommunicationAlgorithm.PROC_BT_RECOGNITION_START://InstallKey Check Init Send
   	    case CommunicationAlgorithm.PROC_BT_RECOGNITION://InstallKey Check Init Receive
   	    case CommunicationAlgorithm.PROC_DIAG_MODE_START://InstallKey Check Send
   	    case CommunicationAlgorithm.PROC_GET_PRODUCTNUMBER://InstallKey Check Receive
   	    case CommunicationAlgorithm.PROC_GET_CHECKCODE://InstallKey Code Read
   	    case CommunicationAlgorithm.PROC_GET_ENGINE_SERIAL://LoginID Init Send
   	    case CommunicationAlgorithm.PROC_LOGGING_RESTART_INIT://LoginID Init Receive
   	    	communicationResult = Global.mCommunicationAlgorithm.CommunicationInitProcedure(Global.mBTService, readBuf, Global.comProcFlg);
       		break;
       	//Communication Init End
   	    //Diag Record Delete and Get Start
       	case CommunicationAlgorithm.PROC_CHANGE_DELETE_DIAG_RECORD://Get:DiagRecord Delete LoginInfo Set
       	case CommunicationAlgorithm.PROC_DELETE_DIAG_RECORD://Get:DiagRecord Delete LoginInfo Receive
      	case CommunicationAlgorithm.PROC_END_DELETE_DIAG_RECORD://Get:DiagRecord Delete Trouble Init Send
      	case CommunicationAlgorithm.PROC_CHANGE_DELETE_DIAG_RECORD_ETV://Get:DiagRecord Delete Trouble Init Receive
      	case CommunicationAlgorithm.PROC_DELETE_DIAG_RECORD_ETV://Get:DiagRecord Delete Trouble Send
      	case CommunicationAlgorithm.PROC_END_DELETE_DIAG_RECORD_ETV://Get:DiagRecord Delete Trouble Receive
   	    	communicationResult = Global.mCommunicationAlgorithm.DeleteDiagRecordProcedure(Global.mBTService, readBuf, Global.comProcFlg);
       		break;

   	    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY://Get:GetDiagRecord Init Send
   	    case CommunicationAlgorithm.PROC_GET_TROUBLE_HISTORY://Get:GetDiagRecord Init Receive
   	    case CommunicationAlgorithm.PROC_END_TROUBLE_HISTORY://Get:GetDiagRecord LoginInfo Set
   	    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_TIME://Get:GetDiagRecord LoginInfo Receive
   	    case CommunicationAlgorithm.PROC_GET_TROUBLE_TIME://Get:GetDiagRecord Trouble Init Send
   	    case CommunicationAlgorithm.PROC_END_TROUBLE_TIME://Get:GetDiagRecord Trouble Init Receive
   	    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Set Send
   	    case CommunicationAlgorithm.PROC_GET_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Set Receive
   	    case CommunicationAlgorithm.PROC_END_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Send
   	    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_TIME_ETV://Get:GetDiagRecord Trouble Info Receive
   	    case CommunicationAlgorithm.PROC_GET_TROUBLE_TIME_ETV://Get:GetDiagRecord StartTime Send
   	    case CommunicationAlgorithm.PROC_END_TROUBLE_TIME_ETV://Get:GetDiagRecord StartTime Receive
   	    case CommunicationAlgorithm.PROC_GET_TOTAL_TIME://Get:GetDiagRecord End
   	    	communicationResult = Global.mCommunicationAlgorithm.GetDiagRecordProcedure(Global.mBTService, readBuf, Global.comProcFlg);
       		break;

       	//Get Self-Diag Start
   	    case CommunicationAlgorithm.PROC_GET_DIAG://Get:GetDiagnosis Normal Init Send
   	    	communicationResult = Global.mCommunicationAlgorithm.GetSelfDiagProc(Global.mBTService, readBuf);
       		break;
       	//Get Self-Diag End

       	//Engine Monitor Start
   	    case CommunicationAlgorithm.PROC_GET_ENGINE_MONITOR:
   	    //Engine Monitor Init Send
   	    	communicationResult = Global.mCommunicationAlgorithm.GetEngineMonitorProc(Global.mBTService, readBuf);
       		break;
       	//Engine Monitor End

	    //Get LoggingData Start
	    case CommunicationAlgorithm.PROC_STOP_LOGGING://Get:GetLogging Init Send
	    case CommunicationAlgorithm.PROC_CHANGE_LOGGING://Get:GetLogging Init Receive
	    case CommunicationAlgorithm.PROC_GET_LOGGING://Get:GetLogging ParamSet Send
	    case CommunicationAlgorithm.PROC_END_LOGGING://Get:GetLogging ParamSet Receive
	    case CommunicationAlgorithm.PROC_LOGGING_RESTART://Get:GetLogging Param Send
	    	communicationResult = Global.mCommunicationAlgorithm.GetLoggingProcedure(Global.mBTService, readBuf, Global.comProcFlg);
	   		break;
	   	//Get LoggingData End
	   	//Get Gauge Data Start
	    case CommunicationAlgorithm.PROC_GET_GAUGE_DATA://Get:Gauge Receive
	    	communicationResult = Global.mCommunicationAlgorithm.GetGaugeReceive(readBuf);
       		break;
       	//Get Gauge Data End

       	//Get OperatingTime Start
	    case CommunicationAlgorithm.PROC_GET_OPERATING_TIME:
	    	communicationResult = Global.mCommunicationAlgorithm.GetOperatingTimeReceive(readBuf);
       		break;
       	//Get OperatingTime End

       	//Get EngineRecord Start
	    case CommunicationAlgorithm.PROC_GET_ENGINE_RECORD:
	    	communicationResult = Global.mCommunicationAlgorithm.GetEngineRecordReceive(readBuf);
       		break;
       	//Get EngineRecord End

	    //DBW Reset
	    case CommunicationAlgorithm.PROC_DBW_RESET_SEED_REQ:
	    case CommunicationAlgorithm.PROC_DBW_RESET_MODE_CHANGE:
	    case CommunicationAlgorithm.PROC_DBW_RESET_KEY_SEND:
	    case CommunicationAlgorithm.PROC_DBW_RESET_MODE_CHANGE_SUCCESS:
	    case CommunicationAlgorithm.PROC_DBW_RESET_START:
	    case CommunicationAlgorithm.PROC_DBW_RESET_STATE:
	    case CommunicationAlgorithm.PROC_DBW_RESET_FINISH:
	    	communicationResult = Global.mCommunicationAlgorithm.DBWResetProcedure(Global.mBTService, readBuf, Global.comProcFlg);
	   		break;
   		}

   		// Below the limit, an error restarts the whole handshake from PROC_BT_RECOGNITION_START
   		// and returns before the result switch: no partial data is cleared and no toast shows.
   		// Trace: errors 1 to 10 each restart. The 11th raises the count to 11, which exceeds
   		// RETRY_CNT, resets it to 0 and falls through to the ERROR case below, which tears the
   		// link down.
   		if(communicationResult == CommunicationAlgorithm.ERROR){
       		Log.e("BaseAct", "CommProcERROR");
   			//再接続処理
			cntCommError++;
			if(cntCommError > RETRY_CNT){
				cntCommError = 0;
			}else{
    	        Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
    	        Global.RunBlockFlg = false;
				Global.comProcFlg = CommunicationAlgorithm.PROC_BT_RECOGNITION_START;
		        Global.mCommunicationAlgorithm.CommunicationInitStart(Global.mBTService);
        		Log.e("BaseAct", "CommProcError");

    	        return;
			}
		}

		switch (communicationResult) {
		// Any success ends a run of errors, so the retry budget is full again for the next
		// failure.
		case CommunicationAlgorithm.SUCCESS: //Send Success
			cntCommError = 0;
			//Next Communication
		    switch (Global.comProcFlg) {
		    	//Communication Init Start
		    case CommunicationAlgorithm.PROC_BT_RECOGNITION_START://InstallKey Check Init Send
		    case CommunicationAlgorithm.PROC_BT_RECOGNITION://InstallKey Check Init Receive
		    case CommunicationAlgorithm.PROC_DIAG_MODE_START://InstallKey Check Send
		    case CommunicationAlgorithm.PROC_GET_PRODUCTNUMBER://InstallKey Check Receive
		    case CommunicationAlgorithm.PROC_GET_CHECKCODE://InstallKey Code Read
		    case CommunicationAlgorithm.PROC_GET_ENGINE_SERIAL://LoginID Init Send
		    	// Handshake steps before PROC_LOGGING_RESTART_INIT only move to the next step.
		    	Global.comProcFlg++;
		    	break;
		    case CommunicationAlgorithm.PROC_LOGGING_RESTART_INIT://LoginID Init Receive
		    	Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
				//インストールキーの読込み
		    	if((Global.m_DBFileReader.getSysData().getCheckCode() > 37)&&(Global.InstallKeyLevel == 0)){
		    		Global.BTConnectionSuccessFlg = false;
		    	}else{
		    		Global.BTConnectionSuccessFlg = Global.m_DBFileReader.ReadSEType(Global.m_DBFileReader.getSysData().getCheckCode(), Global.StoragePath);
		    	}
		    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
		    	if(Global.BTConnectionSuccessFlg){
		    		Global.mCommunicationAlgorithm.PeriodicalCommunicationStart();
		            Toast.makeText(getApplicationContext(),
		                    getString(R.string.bt_connected_to)+Global.mConnectedDeviceName,
		                    Toast.LENGTH_SHORT).show();
		    	}else{
					ProgressDialogEnd();
		    		Toast.makeText(getApplicationContext(),
		                    getString(R.string.bt_sysfile_read_error),
		                    Toast.LENGTH_SHORT).show();
		    	}
		    	break;
		    	//Communication Init End
		    	//Diag Record Delete and Get Start
		    case CommunicationAlgorithm.PROC_CHANGE_DELETE_DIAG_RECORD://Get:DiagRecord Delete LoginInfo Set
		    case CommunicationAlgorithm.PROC_DELETE_DIAG_RECORD://Get:DiagRecord Delete LoginInfo Receive
		    	Global.comProcFlg++;
		    	break;
		    case CommunicationAlgorithm.PROC_END_DELETE_DIAG_RECORD://Get:DiagRecord Delete Trouble Init Send
		    	// After the common delete steps, only a unit whose trouble history is flagged ETV
		    	// runs the three extra ETV delete steps. Others go straight to the record read at
		    	// PROC_CHANGE_TROUBLE_HISTORY, which GetDiagRecordStart begins.
		    	if(Global.m_DBFileReader.getSysData().getTroubleHistory().isEtv()){
		    		Global.comProcFlg++;
		    	}else{
					Global.comProcFlg = CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY;
					Global.mCommunicationAlgorithm.GetDiagRecordStart(Global.mBTService);
				}
		    	break;
		    case CommunicationAlgorithm.PROC_CHANGE_DELETE_DIAG_RECORD_ETV://Get:DiagRecord Delete Trouble Init Receive
			case CommunicationAlgorithm.PROC_DELETE_DIAG_RECORD_ETV://Get:DiagRecord Delete Trouble Send
		    	Global.comProcFlg++;
		    	break;
		    case CommunicationAlgorithm.PROC_END_DELETE_DIAG_RECORD_ETV://Get:DiagRecord Delete Trouble Receive
		    	// The last ETV delete step joins the same record read, so a delete is always
		    	// followed by reading the record again.
		    	Global.comProcFlg = CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY;
				Global.mCommunicationAlgorithm.GetDiagRecordStart(Global.mBTService);
		    	break;

		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY://Get:GetDiagRecord Init Send
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_HISTORY://Get:GetDiagRecord Init Receive
		    case CommunicationAlgorithm.PROC_END_TROUBLE_HISTORY://Get:GetDiagRecord LoginInfo Set
		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_TIME://Get:GetDiagRecord LoginInfo Receive
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_TIME://Get:GetDiagRecord Trouble Init Send
		    	Global.comProcFlg++;
		    	break;

		    case CommunicationAlgorithm.PROC_END_TROUBLE_TIME://Get:GetDiagRecord Trouble Init Receive
		    	// The same ETV split on the read side: without ETV, the six ETV steps are skipped
		    	// and PROC_GET_TOTAL_TIME comes next.
		    	if(Global.m_DBFileReader.getSysData().getTroubleHistory().isEtv()){
		    		Global.comProcFlg++;
		    	}else{
					Global.comProcFlg = CommunicationAlgorithm.PROC_GET_TOTAL_TIME;
				}
		    	break;

		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Set Send
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Set Receive
		    case CommunicationAlgorithm.PROC_END_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Send
		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_TIME_ETV://Get:GetDiagRecord Trouble Info Receive
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_TIME_ETV://Get:GetDiagRecord StartTime Send
		    case CommunicationAlgorithm.PROC_END_TROUBLE_TIME_ETV://Get:GetDiagRecord StartTime Receive
		    	Global.comProcFlg++;
		    	break;

		    case CommunicationAlgorithm.PROC_GET_TOTAL_TIME://Get:GetDiagRecord End
		    	// The flags are checked in this order to find which task started the read.
		    	// GetDiagRecordFlg goes on to operating time, DeleteDiagRecordFlg ends a
		    	// delete-only request, and GetAllDataFlg continues with self-diagnosis. If none is
		    	// set, comProcFlg stays at PROC_GET_TOTAL_TIME.
		    	Global.mDiagRecordDeleteEnd = true;
		    	if(Global.mCommunicationAlgorithm.GetDiagRecordFlg){
		    		Global.comProcFlg = CommunicationAlgorithm.PROC_GET_OPERATING_TIME;//Get OperatingTime Start
		    		Global.mCommunicationAlgorithm.GetOperatingTimeSend(Global.mBTService);
		    	}else if(Global.mCommunicationAlgorithm.DeleteDiagRecordFlg){
		    		Global.mCommunicationAlgorithm.DeleteDiagRecordFlg = false;
		    		Global.mCommunicationAlgorithm.ProgressDialogEnd();
			    	Global.RunBlockFlg = false;
			    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
		    	} else if (Global.mCommunicationAlgorithm.GetAllDataFlg) {
					Global.comProcFlg = CommunicationAlgorithm.PROC_GET_DIAG;//Get Self-Diag Init Send
					Global.mCommunicationAlgorithm.GetSelfDiagStart(Global.mBTService);
				}
		    	break;
		    case CommunicationAlgorithm.PROC_GET_DIAG://Get Self-Diag Init Send
		    	// Self-diagnosis leads to the engine monitor only in a full read; otherwise the
		    	// step stays at PROC_GET_DIAG.
		    	if(Global.mCommunicationAlgorithm.GetAllDataFlg){
		    		Global.comProcFlg = CommunicationAlgorithm.PROC_GET_ENGINE_MONITOR;//Engine Monitor Init Send
		    		Global.mCommunicationAlgorithm.GetEngineMonitorStart(Global.mBTService);
		    	}
		    	break;
		    case CommunicationAlgorithm.PROC_GET_ENGINE_MONITOR://Engine Monitor Send
		       	// The first engine-monitor reply after Initialize builds the row list from the
		       	// number of item names. Later replies only refresh values by ID, so the set of
		       	// rows stays fixed until EngineMonitorInitFlg is set again.
		       	if(EngineMonitorInitFlg){
		       		EngineMonitorInit(Global.GetEngineMonitorData.getStrItemName().length);
			       	EngineMonitorInitFlg = false;
		    	}else{
			       	EngineMonitorSetValue();
		    	}

		       	// The next step is chosen in this order: an Excel save in progress, then a full
		       	// read with the record screen already shown, and otherwise a single reading that
		       	// ends at PROC_STOP.
		       	if(Global.mCommunicationAlgorithm.ExcelSaveRunFlg){
		       		//診断情報をExcelData保存用に保持
	        		if(Global.m_DBFileReader.getSysData().getCheckCode() != 1){
			    		Global.comProcFlg = CommunicationAlgorithm.PROC_STOP_LOGGING;//Get:GetLogging Init Send
						Global.mCommunicationAlgorithm.GetLoggingTrigger(Global.mBTService);
			    	}else{
		        		Global.ExcelSaveFlg = false;
		        		Global.mCommunicationAlgorithm.ExcelSaveRunFlg = false;

						//レポート作成
						ExcelWritePrivate();
			    	    Global.RunBlockFlg = false;
				    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
			    	}
		       	}else if(Global.mCommunicationAlgorithm.GetAllDataFlg
   					&& Global.mCommunicationAlgorithm.DispDiagRecordFlg){
		    		Global.comProcFlg = CommunicationAlgorithm.PROC_GET_OPERATING_TIME;//Get OperatingTiem Send
					Global.mCommunicationAlgorithm.GetOperatingTimeSend(Global.mBTService);
		       	}else{
		       		// While engine-monitor logging runs, each reading that ends here appends one
		       		// CSV record, unless the save folder cannot be made or free space is below
		       		// Global.REMAIN_SIZE_LIMIT; in that case logging is switched off. For example,
		       		// 4096-byte blocks with 100000 blocks available give 409600000 bytes.
		       		if(Global.mCommunicationAlgorithm.EngineMonitorLoggingRunFlg){
						if(StoragePathExistCheck()){
							StatFs fs = new StatFs(Global.ExcelStoragePath);
							long bkSize = fs.getBlockSize();
							long avaBlocks = fs.getAvailableBlocks();
							// Logging stops if the free space on the save volume is below
							// 1 GiB. Both factors are long, so the product does not overflow int.
							if((bkSize*avaBlocks)<Global.REMAIN_SIZE_LIMIT){
								Global.mCommunicationAlgorithm.EngineMonitorLoggingFlg = false;
								Global.mCommunicationAlgorithm.ProgressDialogEnd();
								Toast.makeText(Global.MainMenuContext, getString(R.string.log_storage_full), Toast.LENGTH_SHORT).show();
							}else{
								CsvWriteEMLoggingData.writeData();
								CsvWriteEMLoggingData.updateData();
							}
						}else{
							Toast.makeText(Global.MainMenuContext, R.string.log_no_dir,Toast.LENGTH_SHORT).show();
						}
			    	}else if(Global.FtpSendFlg){
		    	        Global.FtpSendFlg = false;
					}
		        	Global.RunBlockFlg = false;
			    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
		       	}

		    	// Only the first engine-monitor reply after Initialize closes the connecting
		    	// spinner, stops the boot timeout, clears the reconnect request and reopens the
		    	// screen held in BTRestartActivity with REQUEST_RE_CONNECT. Resetting
		    	// BTRestartActivity to ACTIVITY_MAIN_MENU afterwards lets the reconnect poll act
		    	// again.
		    	if(Global.firstGetEngineMonitorFlg){
				    Global.firstGetEngineMonitorFlg = false;
	        		ProgressDialogEnd();
					BootTimeoutTimerStop();
	        		Global.mBTReconnect = false;
		    	    switch (BTRestartActivity){
		        	    case ACTIVITY_ENGINE_MONITOR:
		        	    	Intent intent = new Intent(Global.MainMenuContext, EngineMonitorActivity.class);
		        	    	startActivityForResult(intent, REQUEST_RE_CONNECT);
		        	    	break;

		        	    case ACTIVITY_INSPECT_IDLING:
		        	    	Intent intInspectIdling = new Intent(Global.MainMenuContext, InspectIdlingActivity.class);
		        	    	startActivityForResult(intInspectIdling, REQUEST_RE_CONNECT);
		            		break;

		        	    case ACTIVITY_INSPECT_ENGINE:
		        	    	Intent intInspectEngine = new Intent(Global.MainMenuContext, InspectEngineActivity.class);
		        	    	startActivityForResult(intInspectEngine, REQUEST_RE_CONNECT);
		        	    	break;
		        	    case ACTIVITY_MAIN_MENU:
		        	    	break;
		        	    }
		    		BTRestartActivity = ACTIVITY_MAIN_MENU;
		    	}

		    	break;
		    case CommunicationAlgorithm.PROC_STOP_LOGGING://Get:GetLogging Init Send
		    case CommunicationAlgorithm.PROC_CHANGE_LOGGING://Get:GetLogging Init Receive
		    case CommunicationAlgorithm.PROC_GET_LOGGING://Get:GetLogging ParamSet Send
		    case CommunicationAlgorithm.PROC_END_LOGGING://Get:GetLogging ParamSet Receive
		    	Global.comProcFlg++;
		    	break;
		    case CommunicationAlgorithm.PROC_LOGGING_RESTART://:GetLogging Param Send
		    	// During an Excel save, logging is followed by the engine-record read when the
		    	// system data lists any records, and otherwise directly by operating time. Outside
		    	// a save, the sequence ends here.
		    	if(Global.mCommunicationAlgorithm.ExcelSaveRunFlg){
			    	//エンジンレコード情報がある場合、エンジンレコード情報取得処理を行う
			    	if(Global.m_DBFileReader.getSysData().getEngineRecordList().size() > 0){
			    		Global.comProcFlg = CommunicationAlgorithm.PROC_GET_ENGINE_RECORD;//Get EngineRecord Init Send
			    		Global.mCommunicationAlgorithm.GetEngineRecordSend(Global.mBTService);
			    	}else{
			    		Global.comProcFlg = CommunicationAlgorithm.PROC_GET_OPERATING_TIME;//Get OperatingTiem Send
						Global.mCommunicationAlgorithm.GetOperatingTimeSend(Global.mBTService);
			    	}
			    }else{
		        	Global.RunBlockFlg = false;
			    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
			    }
		    	break;
		    // A gauge reply is a single exchange, so success returns straight to PROC_STOP and
		    // releases RunBlockFlg.
		    case CommunicationAlgorithm.PROC_GET_GAUGE_DATA:
    	        Global.RunBlockFlg = false;
		    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
		    	break;
		    case CommunicationAlgorithm.PROC_GET_OPERATING_TIME://Get Operating Time
		    	// Operating time is the last read for both the record view and the Excel save: it
		    	// either opens the record screen or writes the report, then ends at PROC_STOP.
		    	// Setting DispDiagRecordFlg makes a later full read go from the engine monitor
		    	// straight to operating time.
		    	if(Global.mCommunicationAlgorithm.GetDiagRecordFlg){
					Global.mCommunicationAlgorithm.GetDiagRecordFlg = false;
			        Intent intentDiagnosis= new Intent(Global.MainMenuContext, DiagnosisRecordActivity.class);
			        startActivity(intentDiagnosis);

					Global.mCommunicationAlgorithm.ProgressDialogEnd();
					Global.mCommunicationAlgorithm.DispDiagRecordFlg = true;
		    	}else if(Global.mCommunicationAlgorithm.ExcelSaveRunFlg){
            		Global.ExcelSaveFlg = false;
            		Global.mCommunicationAlgorithm.ExcelSaveRunFlg = false;

            		ExcelWritePrivate();
					Global.mCommunicationAlgorithm.ProgressDialogEnd();
		    	}
	    	    Global.RunBlockFlg = false;
		    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
		    	break;
		    case CommunicationAlgorithm.PROC_GET_ENGINE_RECORD://Get EngineRecord Receive
	    		// Engine records are read only as part of an Excel save, so without one the
	    		// sequence ends here.
	    		if(Global.mCommunicationAlgorithm.ExcelSaveRunFlg){
		    		Global.comProcFlg = CommunicationAlgorithm.PROC_GET_OPERATING_TIME;//Get OperatingTiem Send
					Global.mCommunicationAlgorithm.GetOperatingTimeSend(Global.mBTService);
		    	}else{
		        	Global.RunBlockFlg = false;
			    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
			    }
	        	break;

	        //DBW Reset
		    case CommunicationAlgorithm.PROC_DBW_RESET_SEED_REQ://DBW Reset Init Send
		    case CommunicationAlgorithm.PROC_DBW_RESET_MODE_CHANGE://DBW Reset Init Receive
		    case CommunicationAlgorithm.PROC_DBW_RESET_KEY_SEND://DBW Reset Data To RC Send
		    case CommunicationAlgorithm.PROC_DBW_RESET_MODE_CHANGE_SUCCESS://DBW Reset Data To RC Receive
		    case CommunicationAlgorithm.PROC_DBW_RESET_START://DBW Reset Confirm To RC Send
		    case CommunicationAlgorithm.PROC_DBW_RESET_STATE://DBW Reset Confirm To RC Receive
		    	// Each DBW reset step only moves to the next one; DBWResetProcedure handles the
		    	// sending for every step.
		    	Global.comProcFlg++;
		    	break;

		    case CommunicationAlgorithm.PROC_DBW_RESET_FINISH://DBW Reset Init Receive
				//リセット実行中の処理に比較的長期時間要す為、同期をとる
				// The wait is posted on mHandler, so the UI thread is not blocked during it.
				long sleeptime = 5000;
				// comProcFlg stays at PROC_DBW_RESET_FINISH for the 5000 ms, so a frame arriving
				// during that time is parsed by DBWResetProcedure again. RunBlockFlg is released
				// only when this runnable runs.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Global.mCommunicationAlgorithm.DBWResetFlg = false;
						Global.RunBlockFlg = false;
						Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;

						Global.mCommunicationAlgorithm.ProgressDialogEnd();
						Toast.makeText(getApplicationContext(),
								getString(R.string.DBW_Reset_end),
								Toast.LENGTH_SHORT).show();
					}
				}, sleeptime);
	        	break;
	        	//DBW Reset End
		    }
		    break;
		case CommunicationAlgorithm.ERROR_CONNECTION:
		case CommunicationAlgorithm.ERROR_RECOGNITION://Receive Failed
		case CommunicationAlgorithm.ERROR_DIAG_START://CommError
		case CommunicationAlgorithm.ERROR://Send Failed
			// Whatever the error, the partial result object of the read that was in progress is
			// set to null first.
			switch (Global.comProcFlg) {
		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY://Get:GetDiagRecord Init Send
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_HISTORY://Get:GetDiagRecord Init Receive
		    case CommunicationAlgorithm.PROC_END_TROUBLE_HISTORY://Get:GetDiagRecord LoginInfo Set
		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_TIME://Get:GetDiagRecord LoginInfo Receive
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_TIME://Get:GetDiagRecord Trouble Init Send
		    case CommunicationAlgorithm.PROC_END_TROUBLE_TIME://Get:GetDiagRecord Trouble Init Receive
		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Set Send
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Set Receive
		    case CommunicationAlgorithm.PROC_END_TROUBLE_HISTORY_ETV://Get:GetDiagRecord Trouble Info Send
		    case CommunicationAlgorithm.PROC_CHANGE_TROUBLE_TIME_ETV://Get:GetDiagRecord Trouble Info Receive
		    case CommunicationAlgorithm.PROC_GET_TROUBLE_TIME_ETV://Get:GetDiagRecord StartTime Send
		    case CommunicationAlgorithm.PROC_END_TROUBLE_TIME_ETV://Get:GetDiagRecord StartTime Receive
		    case CommunicationAlgorithm.PROC_GET_TOTAL_TIME:
		    	Global.GetDiagRecordData = null;
		    	break;
			//Get Self-Diag Start
		    case CommunicationAlgorithm.PROC_GET_DIAG://Get:GetDiagnosis Normal Init Send
		    	Global.GetDiagData = null;
		    	break;
	       	case CommunicationAlgorithm.PROC_GET_ENGINE_MONITOR://Engine Monitor Send
	       		Global.GetEngineMonitorData = null;
	    		break;
	    	//Engine Monitor End
		    case CommunicationAlgorithm.PROC_STOP_LOGGING://Get:GetLogging Init Send
		    case CommunicationAlgorithm.PROC_CHANGE_LOGGING://Get:GetLogging Init Receive
		    case CommunicationAlgorithm.PROC_GET_LOGGING://Get:GetLogging ParamSet Send
		    case CommunicationAlgorithm.PROC_END_LOGGING://Get:GetLogging ParamSet Receive
		    case CommunicationAlgorithm.PROC_LOGGING_RESTART:
		    	Global.GetLoggingData = null;
		    	break;

		    case CommunicationAlgorithm.PROC_GET_OPERATING_TIME://Get Operating Time
		    	Global.GetOperatingTimeData = null;
	        	break;

		    case CommunicationAlgorithm.PROC_GET_ENGINE_RECORD://Get EngineRecord Receive
	    		Global.GetEngineRecordData = null;
	    		break;
		    }

		    // A failure while a delete was requested clears that request and retries with a plain
		    // record read from PROC_CHANGE_TROUBLE_HISTORY. The link stays up, and the teardown
		    // below is skipped.
		    if(Global.mCommunicationAlgorithm.DeleteDiagRecordFlg){
		    	Global.mCommunicationAlgorithm.DeleteDiagRecordFlg = false;
				Global.comProcFlg = CommunicationAlgorithm.PROC_CHANGE_TROUBLE_HISTORY; //再トライ
				Global.mCommunicationAlgorithm.GetDiagRecordStart(Global.mBTService);
		    	break;
		    }

		    // Otherwise every pending task is dropped: the record and Excel requests are cleared,
		    // the dialogs closed, polling and the timeout stopped and the service stopped.
		    // EndDiagnostic is sent first only while the link is still marked usable.
		    if(Global.mCommunicationAlgorithm.GetDiagRecordFlg)
		    	Global.mCommunicationAlgorithm.GetDiagRecordFlg = false;
		    if(Global.mCommunicationAlgorithm.ExcelSaveRunFlg){
        		Global.ExcelSaveFlg = false;
        		Global.mCommunicationAlgorithm.ExcelSaveRunFlg = false;
        		//エラー発生の場合、コメント表示ダイアログが開いていたら閉じる
        		if(Global.CommentDialog != null){
        			Global.CommentDialog.close();
        			Global.CommentDialog = null;
        		}
        	}
		    ProgressDialogEnd();

			Log.e(TAG, "ComError");
			Toast.makeText(getApplicationContext(), getString(R.string.log_comm_error),Toast.LENGTH_SHORT).show();

			Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
	        Global.mCommunicationAlgorithm.TimeoutTimerStop();
	        Global.RunBlockFlg = false;
	        if(Global.mBTService!=null){
		    	if(Global.BTConnectionSuccessFlg){
		    		Global.mCommunicationAlgorithm.EndDiagnostic(Global.mBTService);
		    	}
	        	Global.mBTService.stop();
			}
            Global.BTConnectionSuccessFlg = false;
	    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;
	        break;

		case CommunicationAlgorithm.RETURN:
		    //Next Communication
			switch (Global.comProcFlg) {
		    // RETURN at PROC_END_LOGGING steps back to PROC_CHANGE_LOGGING, so that part of the
		    // logging read repeats. RETURN in any other step changes nothing and does not reset
		    // cntCommError.
		    case CommunicationAlgorithm.PROC_END_LOGGING://Get:GetLogging ParamSet Receive
		    	Global.comProcFlg = CommunicationAlgorithm.PROC_CHANGE_LOGGING;
		    	break;
		    }
		}

		//抜き取り検知で再接続処理へ
		if((Global.mBTDisconnect && Global.comProcFlg == CommunicationAlgorithm.PROC_STOP)){
		    Global.mBTService.stop();
            Global.BTConnectionSuccessFlg = false;
	    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;

	    	 //GPS停止
			GpsAccessor.Get().Gps().stopGPS();
		}
    }

    private void ExcelWritePrivate(){
		// On a successful write, YmanRetransfer.retransfer runs before the new file's full path is
		// passed to YmanConnection.upload. A false upload result is only logged, so the user still
		// sees the save-success toast.
		if(ExcelTemplateWrite.write()){
			Toast.makeText(Global.MainMenuContext, getString(R.string.log_excel_save_success), Toast.LENGTH_SHORT).show();

			//YDISサーバアップロード
			Global.mCommunicationAlgorithm.TimeoutTimerStop();
			YmanRetransfer.retransfer();
			if(!YmanConnection.upload(ExcelTemplateWrite.getFullPath())){
				Log.d("YMAN server", "upload err");
			}
		}else{
				//エラー発生の場合、コメント表示ダイアログが開いていたら閉じる
				if(Global.CommentDialog != null){
    			Global.CommentDialog.close();
    			Global.CommentDialog = null;
    		}
			Toast.makeText(Global.MainMenuContext, getString(R.string.log_excel_save_failed), Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Rebuilds Global.mEngineData and Global.mCheckState for ItemCount slots. With a usable link
     * and DB files that were read, only named items become rows, each keeping its slot index in
     * ID; otherwise placeholder rows item0, item1 and so on are added. For example, names {"A",
     * null, "C"} give two rows with IDs 0 and 2 and three check flags. Initialize calls it with 0,
     * which leaves both empty.
     */
    public void EngineMonitorInit(int ItemCount){
    	Global.mItemAddCount = 0;
    	Global.mEngineData = new ArrayList<Global.EngineData>(ItemCount);
    	Global.mCheckState = new boolean[ItemCount];
    	Global.EngineData tmp = new Global.EngineData();
    	for (int i = 0; i < ItemCount; i++){
    		// Every slot's check flag is set true whether or not the slot got a row.
    		if(Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg){
	    		if(Global.GetEngineMonitorData.getStrItemName()[i] != null){
	    			tmp = new Global.EngineData();
		    		tmp.ID = i;
		    		tmp.Item = Global.GetEngineMonitorData.getStrItemName()[i].trim();
		    		tmp.Unit = Global.GetEngineMonitorData.getStrUnitName()[i].trim();
		    		tmp.Data = Global.GetEngineMonitorData.getStrValues()[i].trim();
		    		tmp.Visibility = true;
		    		tmp.error = Global.GetEngineMonitorData.getError()[i];
	        		tmp.stopThresholdColor = Global.GetEngineMonitorData.getStopThresholdColor()[i];
	        		tmp.idleThresholdColor = Global.GetEngineMonitorData.getIdleThresholdColor()[i];
		    		Global.mEngineData.add(tmp);
	    		}
	    	}else{
	    		tmp = new Global.EngineData();
	    		tmp.ID = i;
	    		tmp.Item = "item" + String.valueOf(i);
	    		tmp.Unit = "unit";
	    		tmp.Data = "data" + String.valueOf(i);
	    		tmp.Visibility = true;
	    		tmp.error = false;
	    		tmp.stopThresholdColor = 0;
	    		tmp.idleThresholdColor = 0;
	    		Global.mEngineData.add(tmp);
	    	}
    		Global.mCheckState[i] = true;
    	}
    }

    public void EngineMonitorSetValue(){
    	// Values are looked up by each row's stored ID, so rows skipped for a null name never
    	// shift the index. Nothing changes unless both the link and the DB files are marked good.
    	for (int i = 0; i < Global.mEngineData.size(); i++){
    		if(Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg){
    			int id = Global.mEngineData.get(i).ID;
    			Global.mEngineData.get(i).Data = Global.GetEngineMonitorData.getStrValues()[id].trim();
    			Global.mEngineData.get(i).error = Global.GetEngineMonitorData.getError()[id];
        		Global.mEngineData.get(i).idleThresholdColor = Global.GetEngineMonitorData.getIdleThresholdColor()[id];
        		Global.mEngineData.get(i).stopThresholdColor = Global.GetEngineMonitorData.getStopThresholdColor()[id];
	    	}
    	}
    }

    /**
     * Read the DB Files
     */
    public boolean ReadDBFiles(){
    	//ストレージパス作成
		StoragePathCreate();

    	// A new reader replaces the previous one. The &= chain does not short-circuit, so every
    	// file is read even after one fails, and the result is true only if all nine reads
    	// succeed.
    	Global.m_DBFileReader = new SNTDBFileReader();
    	boolean result = Global.m_DBFileReader.ReadSEBitDiag(Global.StoragePath);

		result &= Global.m_DBFileReader.ReadSEConv(false, Global.StoragePath);
		result &= Global.m_DBFileReader.ReadSEFormat(Global.StoragePath);
		result &= Global.m_DBFileReader.ReadSEItem(Global.StoragePath);
		result &= Global.m_DBFileReader.ReadSEMap(Global.StoragePath);
		result &= Global.m_DBFileReader.ReadSEMess(Global.StoragePath);
		result &= Global.m_DBFileReader.ReadSESwitch(Global.StoragePath);
		result &= Global.m_DBFileReader.ReadSEUnit(Global.StoragePath);
		result &= Global.m_DBFileReader.ReadSEPat(Global.StoragePath);

		return result;
    }

    /**
     * Create the application directory
     */
    protected void StoragePathCreate(){
    		// The base path is external storage plus the package name. setDataSavePath then
    		// applies the saved location before the Excel folder is checked. If that folder cannot
    		// be created, all three paths are set blank, which StoragePathExistCheck takes as the
    		// sign to rebuild them.
    		Global.StoragePathFixed = Environment.getExternalStorageDirectory().toString();
			Global.StoragePathFixed += "/" + Global.MainMenuContext.getPackageName();
			Global.StoragePath = Global.StoragePathFixed;
				setDataSavePath();
			File outDir = new File(Global.ExcelStoragePath);
			if (!outDir.exists()){
			    if(!outDir.mkdirs()){
			    	Global.StoragePath = "";
			    	Global.CommentSavedFilePath = "";
					Global.ExcelStoragePath = "";
			    }
			}
    }

    /**
     * 定義されたパス情報が正常か確認する
     */
    public boolean StoragePathExistCheck(){
    	// Blank paths mean an earlier creation failed, so they are rebuilt from StoragePathFixed
    	// before the folder test. In both branches, the result is true when the Excel folder
    	// exists or can be made, and false after all three paths are blanked again.
    	if(Global.StoragePath.equals("") || Global.ExcelStoragePath.equals("") || Global.CommentSavedFilePath.equals("")){
    		Global.StoragePath = Global.StoragePathFixed;
    			setDataSavePath();
			File outDir = new File(Global.ExcelStoragePath);
			if (!outDir.exists()){
			    if(!outDir.mkdirs()){
			    	Global.StoragePath = "";
			    	Global.CommentSavedFilePath = "";
					Global.ExcelStoragePath = "";
					return false;
			    }else{
			    	return true;
			    }
			}else{
				return true;
			}
    	}else{
    		File outDir = new File(Global.ExcelStoragePath);
    		if (!outDir.exists()){
			    if(!outDir.mkdirs()){
			    	Global.StoragePath = "";
			    	Global.CommentSavedFilePath = "";
					Global.ExcelStoragePath = "";
					return false;
			    }else{
			    	return true;
			    }
			}else{
				return true;
			}
    	}
    }

    /**
     * Start the progress indicator
     */
    public void ProgressDialogRun(String message) {
		// Each call stores a new dialog in Global.progressDialog without dismissing one shown
		// earlier; ProgressDialogEnd reaches only the one stored last. Because the dialog cannot
		// be cancelled, only code paths end it.
		Global.progressDialog = new ProgressDialog(Global.MainMenuContext);
		Global.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Global.progressDialog.setMessage(message);
		Global.progressDialog.setCancelable(false);
		Global.progressDialog.show();
    }

    /**
     * Stop the progress indicator
     */
    public void ProgressDialogEnd() {
		// Repeated calls do nothing once the field is null.
		if(Global.progressDialog != null){
			Global.progressDialog.dismiss();
			Global.progressDialog = null;
		}
    }

    /**
     * 通信部が停止していないかチェックするタイマの開始
     */
    public void BootTimeoutTimerStart() {
    	// A call is ignored while a timer object exists, which is why every caller here stops the
    	// timer first. After 10000 ms the task posts a spinner dismissal to mHandler, with a
    	// failure toast if the link never became usable. If the link had become usable, it tears
    	// the link down. If it never did, the field stays set after firing, so only a later stop
    	// lets a new timer start.
    	if(null == Global.mBootTimeoutTimer){
    		Log.d(TAG, "BootTimerStart ");
    		Global.mBootTimeoutTimer = new Timer(true);
    		Global.mBootTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "BootTimerIn ");
                    mHandler.post(new Runnable() {
                        public void run()
                        {
                        	ProgressDialogEnd();
                            Log.e(TAG,"BootTimeout Error");
                            if(!Global.BTConnectionSuccessFlg){
                            	Toast.makeText(getApplicationContext(),getString(R.string.bt_connect_timer_start_failed),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                  //すでに接続処理されている場合は接続をリセット
        		 if(Global.BTConnectionSuccessFlg){
       	             // This teardown runs on the timer's own thread rather than through mHandler,
       	             // and matches the error teardown in CommunicationProc.
       	             Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
       	             Global.mCommunicationAlgorithm.TimeoutTimerStop();
       		    	 Global.RunBlockFlg = false;

       		    	if(Global.mBTService != null){
       			    	if(Global.BTConnectionSuccessFlg){
       			    		Global.mCommunicationAlgorithm.EndDiagnostic(Global.mBTService);
       			    	}
       		        	Global.mBTService.stop();
       				}
       		    	Global.BTConnectionSuccessFlg = false;
       		    	Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;

       		    	BootTimeoutTimerStop();
        		}
                }
            },10000L);
    	}
    }

    public void BootTimeoutTimerStop() {
    	if(null != Global.mBootTimeoutTimer){
    		Log.d(TAG, "BootTimerStop ");
    		// cancel drops the pending timeout; nulling the field lets the next
    		// BootTimeoutTimerStart create a new timer.
    		Global.mBootTimeoutTimer.cancel();
    		Global.mBootTimeoutTimer = null;
    	}
    }

    //初期化
    public void Initialize(){
        // Resets all shared connection and result state, reloads saved settings, then either asks
        // to enable Bluetooth or opens the device list and starts connecting. It runs again on
        // every reconnect, both from the reconnect poll and from a REQUEST_RE_CONNECT result.
        Global.asResouce = getResources().getAssets();

        // BT接続成功フラグクリア
        Global.BTConnectionSuccessFlg = false;
        // DBファイル読み込み成功フラグクリア
        Global.DBfileReadSuccessFlg  = false;

        Global.mBTDisconnect = false;

        Global.mConnectedDeviceName = null;

        // Local Bluetooth adapter
        Global.mBluetoothAdapter = null;
        // Member object for the Bluetooth Services
        Global.mBTService = null;
        Global.mCommunicationAlgorithm = null;
        Global.comProcFlg = CommunicationAlgorithm.PROC_STOP;

        Global.addressList = new ArrayList<String>();
        Global.deviceNumCount = 0;
        Global.firstConnectionFlg = true;

        // Get local Bluetooth adapter
        Global.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Set true so the first engine-monitor reply after this reset closes the spinner and
        // reopens the screen in BTRestartActivity.
        Global.firstGetEngineMonitorFlg = true;
        Global.DiagRadix = 10;
        Global.DiagRecordRadix = 10;
        Global.GetDiagData = null;
        Global.GetDiagRecordData = null;
        Global.GetEngineMonitorData = null;
        Global.GetLoggingData = null;
        Global.GetGaugeData = null;
        Global.GetOperatingTimeData = null;
        Global.preSaveTime = null;
        Global.saveFileCount = 1;
        Global.RunBlockFlg = false;
        Global.ExcelSaveFlg = false;
        Global.preSaveTotalTime = 0;
        Global.SavedExcelFilename = "";
        Global.CommentSavedFilePath = "";
        Global.CommentDialog = null;

        // A reconnect from the timer's own tick keeps the running timer, so onPause can cancel it.
        if (!bReConnecting) {
            mReConnectTimer = null;
        }
        Global.mBTReconnect = false;
        EngineMonitorInitFlg = true;
		// With EngineMonitorInitFlg set just above, calling with 0 empties the rows, and the next
		// engine-monitor reply rebuilds them.
		EngineMonitorInit(0);

		// 設定画面から保存設定を取得
 		SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_KEY, MODE_PRIVATE);
		// When a setting has never been saved, these defaults apply: autosave on, speed unit km/h,
		// GPS low-energy off.
		Global.mSaveEnable = pref.getBoolean(Global.PREFERENCES_ENGINEMONITOR_AUTOSAVE, true);
		Global.speedoMemeterUnit= pref.getString(Global.PREFERENCES_SPEEDUNIT, "km/h");
		Global.gpsLowEnergy= pref.getBoolean(Global.PREFERENCES_GPS_LOWENERGY,false);

		// Bluetoothの接続ダイアログ
        if (Global.mBluetoothAdapter == null) {
        	Toast.makeText(Global.MainMenuContext, getString(R.string.bt_not_available), Toast.LENGTH_LONG).show();
        	Global.mBTReconnect = false;
        } else {
            //Activityから戻った時のため、初回接続チェックをする
        	if(Global.firstConnectionFlg && !Global.mainmenudestroied){
	      		// firstConnectionFlg was set true earlier in this method, so this branch depends
	      		// only on Global.mainmenudestroied. The DB files are read again on every pass that
	      		// enters it.
	      		BT_EnableDialogFirstFlg = true;
	          	Global.DBfileReadSuccessFlg = ReadDBFiles();
	      		// The splash activity is skipped when DisplaySplashFlg is false or the pass is an
	      		// install-key retry. The retry flag is cleared so that only one pass skips it.
	      		if(DisplaySplashFlg && !Global.IsInstallKeyRetry){
	    	        Intent i = new Intent(Global.MainMenuContext , YamahaDiagnosticSystemActivity.class);
	    	        startActivity(i);
	      		}
	      		Global.IsInstallKeyRetry = false;

	            // With Bluetooth off, the enable prompt is started from the main menu context, and
	            // its REQUEST_ENABLE_BT result in onActivityResult continues the connection.
	            if (!Global.mBluetoothAdapter.isEnabled()) {
	            	// もし Bluetooth 無効の場合、接続できない
	        		if(BT_EnableDialogFirstFlg) {
	        			BT_EnableDialogFirstFlg = false;
	                    Log.d(TAG, "onStart ");
	            		// Bluetooth 有効化を求めるダイアログを開く
	                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	                    ((Activity) Global.MainMenuContext).startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	        		}
	            } else {
	            	// Bluetooth の接続を求める
	                if(Global.firstConnectionFlg) {
	                	// With Bluetooth on, the device list opens once, then the spinner and a
	                	// fresh boot timeout start and the service is created if missing. The
	                	// actual connect starts from the device list's result.
	                	LaunchSelectDeviceDialog(Global.firstConnectionFlg);
	                	Global.firstConnectionFlg = false;
	                }
	            	ProgressDialogRun(getString(R.string.bt_connecting_init));
	            	BootTimeoutTimerStop();
	            	BootTimeoutTimerStart();
	            	//問診票Bluetoothの接続
	            	if(Global.mBTService == null){
	            		setupBluetooth();
	            	}
	            }
	        }

            // Cleared whenever an adapter exists, so a later Initialize goes through the
            // connection branch again.
            Global.mainmenudestroied = false;
        }
	}

    /**
     * Bluetooth接続リトライの開始
     */
    public void ReConnectTimerStart() {
		Log.d(TAG, "ReConnectTimerStart ");
		// Each call makes a daemon timer that ticks every 1000 ms after a 1000 ms delay and stores
		// it in the static field; onPause cancels whichever one is stored. Each tick posts its
		// check to mHandler so it runs on the UI thread.
		mReConnectTimer = new Timer(true);
		mReConnectTimer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	            Log.d(TAG, "BootTimerIn Re");
	            mHandler.post(new Runnable() {
	                public void run()
	                {
	            		// Reinitialises only when a reconnect is requested, none is in progress
	            		// and no screen is waiting to be restored. Initialize itself clears
	            		// Global.mBTReconnect, so the check below resets bReConnecting in the same
	            		// tick; the flag is true only while Initialize runs from here.
	            		if(Global.mBTReconnect && !bReConnecting && BTRestartActivity == ACTIVITY_MAIN_MENU){
	            			bReConnecting = true;
		            		//通信停止
			            	if(Global.mCommunicationAlgorithm != null){
			            		Global.mCommunicationAlgorithm.PeriodicalCommunicationStop();
			            		Global.mCommunicationAlgorithm.TimeoutTimerStop();
					    	}

		            		Initialize();
			            	 // GPSスタート
				    		GpsAccessor.Get().Gps().startGPS();
		            	}

	            		if(!Global.mBTReconnect){
	            			bReConnecting = false;
	            		}
	                }
	            });
	        }
		},1000L,1000L);
    }

	public void setDataSavePath() {
		String strGet = "";
			// 保存先設定を取得
			SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_KEY,
					MODE_PRIVATE);
			// The saved location is read into Global.DataSaveSelectPath, then
			// Global.getDataSavePath is called to apply it.
			strGet = pref.getString(Global.PREFERENCES_SAVEPATH, "");
			Global.DataSaveSelectPath = strGet;
			Global.getDataSavePath();
	}

    /**
     * Check whether the device is connected to a WiFi
     */
	public boolean hasWifiConnection() {
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		// Enabled Wi-Fi alone is not enough: only signal level 2 or higher counts, so a level-1
		// signal returns false.
		if(wm.isWifiEnabled()){
		    WifiInfo wifiInfo = wm.getConnectionInfo();
		    int rssi = wifiInfo.getRssi();
		    // 0 ... 4 の5段階
		    int level = WifiManager.calculateSignalLevel(rssi, 5);
		    if(level > 1){
		    	return true;
		    }else{
		    	return false;
		    }
		}else{
			return false;
		}
	}

}
