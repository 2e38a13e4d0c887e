package com.dalratix.ydis.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalratix.ydis.Global;
import com.dalratix.ydis.R;
import com.dalratix.ydis.common.ByteArrayLittleConversion;
import com.dalratix.ydis.common.StringConversion;
import com.dalratix.ydis.common.UnsignedTypeCast;
import com.dalratix.ydis.ecm.database.SNTDiagItem;
import com.dalratix.ydis.ecm.database.SNTDiagParam;
import com.dalratix.ydis.ecm.database.SNTEngineParam;
import com.dalratix.ydis.ecm.database.SNTLoggingItem;
import com.dalratix.ydis.ecm.database.SNTSysData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Per-exchange cursors (chunk index, counts, split lists, retry counters) live in fields between a
 * Send and the Receive that answers it, so only one exchange may be in flight; the periodic loop
 * starts a job only while Global.RunBlockFlg is false.
 */
public class CommunicationAlgorithm {
	private Context mContext;
	/**
	 * Set by the periodic loop on every tenth regular cycle, or whenever an Excel save is
	 * requested, to select the fuller data pass instead of the engine monitor alone.
	 */
	public boolean GetAllDataFlg;
	public boolean GetDiagRecordFlg;
	/**
	 * Counts plain engine-monitor cycles; once it reaches 9, the next tick sets GetAllDataFlg and
	 * the full pass resets it to 0, so one cycle in ten is a full pass.
	 */
	private int EngineMonitorRunCount;
	public boolean GaugeSendDataSetFlg;
	public boolean DeleteDiagRecordFlg;
	public boolean DispDiagRecordFlg;
	public boolean EngineMonitorLoggingFlg;
	public boolean ExcelSaveRunFlg;
	public boolean EngineMonitorLoggingRunFlg;
	/**
	 * Counts 100 ms ticks while an exchange is running; past 600 ticks, about 60 seconds, the loop
	 * gives up and tears the session down.
	 */
	private int ProgressCounter;
	public boolean DBWResetFlg;
	private final Handler mHandler;
	/**
	 * Gauge request built once by SetGaugeSendData; GetGaugeSend only overwrites its last byte
	 * with the current diagnosis code before each write.
	 */
	private byte[] sendDataGauge;
	
	//定数
	//----------------------------------------------------------------------//
	//通信処理関連
	public static final short SUCCESS = 0;
	/**
	 * Result codes from the Receive and *Procedure methods: CHECKING asks for another round of the
	 * same exchange, RETURN tells the logging loop to go back for the next item, and NONE means
	 * the state number matched no case.
	 */
	public static final short CHECKING = -1;
	public static final short RETURN = -2;
	public static final short NONE = -3;
	public static final short ERROR = 4;
	/**
	 * Specific init failures: ERROR_RECOGNITION when the unit answers the recognition step with
	 * something other than its OK value, ERROR_DIAG_START when diagnostic mode or a stable check
	 * code cannot be obtained.
	 */
	public static final short ERROR_CONNECTION = 1;
	public static final short ERROR_RECOGNITION = 2;
	public static final short ERROR_DIAG_START = 3;
	//----------------------------------------------------------------------//
	
	//----------------------------------------------------------------------//
	//通信関連
	private static final byte ANSWER_OK = 0;
	/**
	 * Values the unit puts in the data slot of a reply; every Receive compares the echoed code
	 * before reading one of these.
	 */
	private static final byte ANSWER_RECOGNITION_OK = (byte)0xAA;
	private static final byte ANSWER_RECOGNITION_START_OK = (byte)0xFF;

	/**
	 * Codes placed in request packets. Each reply repeats the code it answers, so a mismatch
	 * between the echoed code and the one sent is treated as ERROR.
	 */
	private static final byte CODE_RECOGNITION_START = (byte)0xFD;
	private static final byte CODE_CHECK_UPPER      = (byte)0xFE;
	private static final byte CODE_CHECK_LOWER      = (byte)0xFF;
	private static final byte CODE_DIAG_START       = (byte)0xFD;
	private static final byte CODE_DIAG_END         = (byte)0xF1;
	private static final byte CODE_MODE_END         = (byte)0;
	private static final byte CODE_LOGGING_RESTART  = (byte)0xDE;
	/**
	 * The ten codes sent together to read the product number, one character each; GetProductNumber
	 * inserts hyphens after the characters answered for CODE_NUMBER_03 and CODE_NUMBER_08.
	 */
	private static final byte CODE_NUMBER_01        = (byte)0xF0;
	private static final byte CODE_NUMBER_02        = (byte)0xEF;
	private static final byte CODE_NUMBER_03        = (byte)0xEE;
	private static final byte CODE_NUMBER_04        = (byte)0xED;
	private static final byte CODE_NUMBER_05        = (byte)0xEC;
	private static final byte CODE_NUMBER_06        = (byte)0xE4;
	private static final byte CODE_NUMBER_07        = (byte)0xE3;
	private static final byte CODE_NUMBER_08        = (byte)0xE2;
	private static final byte CODE_NUMBER_09        = (byte)0xE1;
	private static final byte CODE_NUMBER_10        = (byte)0xE0;
	/**
	 * Codes for the five DBW reset steps; SEQ5 is sent both to poll the reset state and to finish
	 * it.
	 */
	private static final byte CODE_DBWRESET_SEQ1    = (byte)0x7A;
	private static final byte CODE_DBWRESET_SEQ2    = (byte)0x7B;
	private static final byte CODE_DBWRESET_SEQ3    = (byte)0x7C;
	private static final byte CODE_DBWRESET_SEQ4    = (byte)0x7D;
	private static final byte CODE_DBWRESET_SEQ5    = (byte)0x7E;
	/**
	 * First byte of every packet: 0x01 and 0x02 appear only in the two recognition steps, and 0x03
	 * in every later request and reply.
	 */
	private static final byte PACKET_COMMAND_01     = 0x01;
	private static final byte PACKET_COMMAND_02     = 0x02;
	private static final byte PACKET_COMMAND_03     = 0x03;
	/**
	 * Number of header bytes (command and count) ahead of the code list, used by
	 * ConvertReceivedArrayNumber to locate reply slots.
	 */
	private static final int PACKET_HEADER_NUM  = 0x02;
	
	/**
	 * Count-byte values for requests that carry 1, 2, 5 or 10 codes.
	 */
	private static final int COMM_DATA_NUM_01 = 0x01;
	private static final int COMM_DATA_NUM_02 = 0x02;
	private static final int COMM_DATA_NUM_05 = 0x05;
	private static final int COMM_DATA_NUM_10 = 0x0A;
	
	//外部変数//状態番号 
	public static final short PROC_STOP                         = 100;
	/**
	 * State numbers kept in Global.comProcFlg, consecutive in protocol order within each group;
	 * the increment in the PROC_GET_CHECKCODE case depends on PROC_GET_ENGINE_SERIAL lying between
	 * PROC_GET_CHECKCODE and PROC_LOGGING_RESTART_INIT.
	 */
	public static final short PROC_BT_RECOGNITION_START         = 0;
	public static final short PROC_BT_RECOGNITION               = 1;
	public static final short PROC_DIAG_MODE_START              = 2;
	public static final short PROC_GET_PRODUCTNUMBER            = 3;
	public static final short PROC_GET_CHECKCODE                = 4;
	public static final short PROC_GET_ENGINE_SERIAL            = 5;
	public static final short PROC_LOGGING_RESTART_INIT         = 6;
	public static final short PROC_CHANGE_DELETE_DIAG_RECORD     = 7;
	public static final short PROC_DELETE_DIAG_RECORD            = 8;
	public static final short PROC_END_DELETE_DIAG_RECORD        = 9;
	public static final short PROC_CHANGE_DELETE_DIAG_RECORD_ETV = 10;
	public static final short PROC_DELETE_DIAG_RECORD_ETV        = 11;
	public static final short PROC_END_DELETE_DIAG_RECORD_ETV    = 12;
	public static final short PROC_CHANGE_TROUBLE_HISTORY        = 13;
	public static final short PROC_GET_TROUBLE_HISTORY           = 14;
	public static final short PROC_END_TROUBLE_HISTORY           = 15;
	public static final short PROC_CHANGE_TROUBLE_TIME           = 16;
	public static final short PROC_GET_TROUBLE_TIME              = 17;
	public static final short PROC_END_TROUBLE_TIME              = 18;
	public static final short PROC_CHANGE_TROUBLE_HISTORY_ETV    = 19;
	public static final short PROC_GET_TROUBLE_HISTORY_ETV       = 20;
	public static final short PROC_END_TROUBLE_HISTORY_ETV       = 21;
	public static final short PROC_CHANGE_TROUBLE_TIME_ETV       = 22;
	public static final short PROC_GET_TROUBLE_TIME_ETV          = 23;
	public static final short PROC_END_TROUBLE_TIME_ETV          = 24;
	public static final short PROC_GET_TOTAL_TIME                = 25;
	public static final short PROC_GET_DIAG                      = 26;
	public static final short PROC_GET_ENGINE_MONITOR            = 27;
	public static final short PROC_STOP_LOGGING                  = 28;
	public static final short PROC_CHANGE_LOGGING                = 29;
	public static final short PROC_GET_LOGGING                   = 30;
	public static final short PROC_END_LOGGING                   = 31;
	public static final short PROC_LOGGING_RESTART               = 32;
	public static final short PROC_GET_GAUGE_DATA                = 33;
	public static final short PROC_GET_OPERATING_TIME            = 34;
	public static final short PROC_GET_ENGINE_RECORD             = 35;

	public static final short PROC_DBW_RESET_SEED_REQ            = 36;
	public static final short PROC_DBW_RESET_MODE_CHANGE         = 37;
	public static final short PROC_DBW_RESET_KEY_SEND            = 38;
	public static final short PROC_DBW_RESET_MODE_CHANGE_SUCCESS = 39;
	public static final short PROC_DBW_RESET_START               = 40;
	public static final short PROC_DBW_RESET_STATE               = 41;
	public static final short PROC_DBW_RESET_FINISH              = 42;

	//変数
	//----------------------------------------------------------------------//
	//通信関連
	private byte code_recognition_code = 0;
	/**
	 * True while GetCheckCode waits for the first of the two check-code replies it compares; every
	 * outcome of the comparison sets it back to true so the next read starts afresh.
	 */
	private boolean firstFlg = true;
	/**
	 * Retry counter for the diagnostic-mode start: the first trigger sets it to 0 and each resend
	 * raises it, and DiagnosticationModeStart stops retrying at 3.
	 */
	private int current = 0;
	/**
	 * cntTacho is the number of engine-hours entries in the gauge packet and countTacho its count
	 * byte: two codes per entry, then the gauge codes, then one diagnosis code.
	 */
	private int cntTacho = 0;
	private int countTacho = 0;
	
	/**
	 * Index into gaugeDiagArray of the diagnosis code carried by the next gauge packet; it rotates
	 * one step per successful gauge reply.
	 */
	private int currentTacho = 0;
	private int itemsTacho = 0;
	private int cntRpm = 0;//回転数別時間の個数
	private int countOpTime = 0;//稼働時間の個数
	private int cntTotal = 0;//総合時間の個数

	/**
	 * Retries of the current logging stop or change request; reset on a first send and raised on
	 * each resend, allowing at most three resends.
	 */
	private int retryCurrentLogging = 0;

	/**
	 * currentLogging indexes the logging item being read out; itemsLogging is the size of the
	 * logging list and ends the item loop in CheckLoggingItem.
	 */
	private int currentLogging = 0;
	private int itemsLogging = 0;

	/**
	 * Chunk cursor and sizes for the logging read: divCountLogging selects the packet,
	 * countLogging is its code count, and cntLogging is the number of single-byte values
	 * requested.
	 */
	private int divCountLogging = 0;
	private int countLogging = 0;
	private int cntLogging = 0;

	/**
	 * Bytes per logged value for the current item, forced to 1 or 2 by GetLoggingSend.
	 */
	private int RecDataByteCountLogging = 0;
	
	/**
	 * Chunk cursor and code count for the engine monitor packets built by GetEngineMonitorStart.
	 */
	private int divCountEngineMonitor = 0;
	private int countEngineMonitor = 0;
	private int cntEngineMonitor = 0;

	/**
	 * Diagnosis read state: itemsDiagnosis is the total number of diagnosis codes across all
	 * parameters and sizes Global.GetDiagData; the others track the current packet.
	 */
	private int divCountDiagnosis = 0;
	private int itemsDiagnosis = 0;
	private int countDiagnosis = 0;
	private int cntDiagnosis = 0;

	/**
	 * Trouble-time and total-time counts: cntTroubleTime is the time byte width (1 or 2), and the
	 * count* fields are the numbers of codes sent, against which the reply length is checked.
	 */
	private int cntTotaltime = 0;
	private int countTotalTime = 0;
	private int countTroubleTime = 0;
	private int cntTroubleTime = 0;
	
	//タイマー関連
	private Timer mTimer;
	/**
	 * The single pending no-reply timer. Both TimeoutTimerStart overloads do nothing while it is
	 * set, so it must be cleared by TimeoutTimerStop before a new deadline can be armed.
	 */
	private Timer mTimeoutTimer = null;
	
	/**
	 * Engine record counts: record entries, time entries, and total request codes, which gives the
	 * expected reply length.
	 */
	private int cntEngineRecord = 0;
	private int cntEngineRecordTime = 0;
	private int cntEngineRecordOpeCode = 0;
	
	/**
	 * ORs the diagnosis bits seen across one full rotation of gauge polls; GetGaugeReceive clears
	 * it at the end of each rotation.
	 */
	private boolean isCheckEngine = false;
	/**
	 * Seed from the first DBW reset reply, and the key derived from it that the third step sends
	 * and expects echoed.
	 */
	private byte seedDBWRESET = 0;
	private byte keyDBWRESET = 0;
	//----------------------------------------------------------------------//

	//リスト変数
	//----------------------------------------------------------------------//
	private int logs[];
	/**
	 * Per-item logging buffers sized to the item's value count by GetLoggingSend: raw values,
	 * converted numbers, display texts, and "1"/"0" logic strings for Switch items.
	 */
	private double[] dLogs;
	private String[] strLogs;
	private String[] strLogics;
	/**
	 * Each *SendList holds one code list per packet. The matching *SplitNumList holds the
	 * parameter index at which each packet starts, plus a final end index, so packet d covers
	 * indices split[d] up to split[d+1].
	 */
	private ArrayList<ArrayList<Byte>> loggingSendList;
	private ArrayList<Integer> loggingSendSplitNumList;
	private ArrayList<ArrayList<Byte>> engineMonitorSendList;
	private ArrayList<Integer> engineMonitorSendSplitNumList;
	private ArrayList<ArrayList<Byte>> diagSendList;
	private ArrayList<Integer> diagSendSplitNumList;
	/**
	 * Gauge state: gaugeDiagArray holds one diagnosis opcode per diagnosis parameter,
	 * gaugeParamIndex holds the engine-parameter indices of speed, temperature and voltage, and
	 * gaugeSendData holds the gauge codes.
	 */
	private ArrayList<Byte> gaugeDiagArray;
	private int[] gaugeParamIndex;
	private byte[] gaugeSendData;
	private CGetLoggingDataEx loggingDataEx;

	//リスト変数　END
	//----------------------------------------------------------------------//
	
	//---------- EngineSerialNo処理
	private final int ENGINE_SERIAL_NO_LEN = 10;
	private final int ENGINE_SERIAL_NO_CMDLEN = (ENGINE_SERIAL_NO_LEN+8);
	private String EngineSerialNo = "";
	
	//---------- EngineMonitor処理
	private final int ENGINE_MONITOR_MAX_LEN = 40;
	
	//---------- CheckCode処理
	private byte[] CheckCodeTmp = new byte[2]; 
	
	//---------- 品番処理
	private String ProductNumber = "";
	/**
	 * ProductNumber has the form "AAA-BBBBB-CC" (12 characters) when complete;
	 * ProductNumberNoHyphen holds the same ten characters without hyphens.
	 */
	private String ProductNumberNoHyphen = "";
	/**
	 * Hyphen-free product numbers for which getCheckECUFlg reports true after a product-number
	 * read.
	 */
	private static final List<String> CHECK_ECU_TYPE = Collections.unmodifiableList(Arrays.asList("6AW8591A02","6AW8591A12","6AW8591A21","6AW8591A31","6BJ8591A02","6BJ8591A12","6BJ8591A22"));
	private boolean CheckECUFlg;
	/**
	 * The getters below return an empty string until a complete 12-character product number, or a
	 * 10-character serial, has been read.
	 */
	public String getProductNumberNoHyphen(){
		return ProductNumberNoHyphen;
	}
	public String getProductNumber(){
		return ProductNumber;
	}
	/**
	 * Model is the first three characters, e.g. "ABC-DEFGH-IJ" gives "ABC"; any other length gives
	 * "".
	 */
	public String getProductModel(){
		String product = getProductNumber();
		String model = "";

		if( (!product.equals("")) && (product.length() == 12) ){
			model = getProductNumber().substring(0,3);
		}
		return model;
	}
	/**
	 * Code is the part after the second hyphen, e.g. "ABC-DEFGH-IJ" gives "IJ".
	 */
	public String getProductCode(){
		String product = getProductNumber();
		String code = "";
		
		if( (!product.equals("")) && (product.length() == 12) ){
			code = getProductNumber().substring(10);
		}
		return code;
	}
	/**
	 * Inserts a hyphen after the third character, e.g. "ABC1234567" becomes "ABC-1234567"; an
	 * empty or incomplete serial gives "".
	 */
	public String getEngineSerialNo(){
		String esn = EngineSerialNo;
		String str = "";
		if(  (esn != null) && (esn.length() == ENGINE_SERIAL_NO_LEN)  ){
			str = esn.substring(0,3) + "-" + esn.substring(3,ENGINE_SERIAL_NO_LEN);
		}
		return str;
	}
	/**
	 * First three characters of the serial, e.g. "ABC" for "ABC1234567".
	 */
	public String getSerialNoPrefix(){
		String esn = EngineSerialNo;
		String str = "";
		if(  (esn != null) && (esn.length() == ENGINE_SERIAL_NO_LEN)  ){
			str = esn.substring(0,3);
		}
		return str;
	}
	/**
	 * Serial without its three-character prefix, e.g. "1234567" for "ABC1234567".
	 */
	public String getSerialNo(){
		String esn = EngineSerialNo;
		String str = "";
		if(  (esn != null) && (esn.length() == ENGINE_SERIAL_NO_LEN)  ){
			str = esn.substring(3);
		}
		return str;
	}
	/**
	 * With check false the string restarts from param, which GetProductNumber uses for the first
	 * character so repeated reads do not accumulate; with check true param is appended.
	 */
	private void setProductNumber(String param, boolean check){
		if(check){
			ProductNumber += param;
		}
		else{
			ProductNumber = param;
		}
	}
	/**
	 * Removes the hyphens at positions 3 and 9, e.g. "ABC-DEFGH-IJ" gives "ABCDEFGHIJ", and sets
	 * CheckECUFlg if the result is in CHECK_ECU_TYPE. For any other length both fields keep their
	 * previous values.
	 */
	private void setProductNumberNoHyphen(){
		if( (!getProductNumber().equals("")) && (getProductNumber().length() == 12) ){
			ProductNumberNoHyphen = getProductNumber().substring(0,3);
			ProductNumberNoHyphen += getProductNumber().substring(4,9);
			ProductNumberNoHyphen += getProductNumber().substring(10);
			CheckECUFlg = false;
			for (String key : CHECK_ECU_TYPE) {
				if (ProductNumberNoHyphen.equals(key)){
					CheckECUFlg = true;
					break;
				}
			}
		}
	}
	public boolean getCheckECUFlg(){
		return CheckECUFlg;
	}

	
	/**
	 * Maps a request position to its reply position. The reply repeats the header and then holds
	 * an echo/value pair per code, so position n (n ≥ 2) has its echo at 2n−2 and its value at
	 * 2n−1: position 2 gives 2 and 3, position 3 gives 4 and 5. Positions 0 and 1 map to
	 * themselves and negatives map to 0.
	 */
	private int ConvertReceivedArrayNumber(int sendArrayNumber, boolean checkEchoOrData){
		int ReceivedArrayNumber = sendArrayNumber;
		
		if(sendArrayNumber >= PACKET_HEADER_NUM){
			if(checkEchoOrData == CONV_ARRAY_ECHO){
				ReceivedArrayNumber = sendArrayNumber * 2 - PACKET_HEADER_NUM;
			}
			else{
				ReceivedArrayNumber = sendArrayNumber * 2 - (PACKET_HEADER_NUM - 1);
			}
		}
		else if(sendArrayNumber < 0){
			ReceivedArrayNumber = 0;
		}
		
		return ReceivedArrayNumber;
	}

	private static final boolean CONV_ARRAY_ECHO  = true;
	private static final boolean CONV_ARRAY_DATA  = false;
	private static final int RECEIVE_ARRAY_NUM_00 = 0;
	private static final int RECEIVE_ARRAY_NUM_01 = 1;
	private static final int RECEIVE_ARRAY_NUM_02 = 2;

	private static final int SEND_ARRAY_NUM_00 = 0;
	private static final int SEND_ARRAY_NUM_01 = 1;
	private static final int SEND_ARRAY_NUM_02 = 2;
	private static final int SEND_ARRAY_NUM_03 = 3;
	private static final int SEND_ARRAY_NUM_04 = 4;
	private static final int SEND_ARRAY_NUM_05 = 5;
	private static final int SEND_ARRAY_NUM_06 = 6;
	private static final int SEND_ARRAY_NUM_07 = 7;
	private static final int SEND_ARRAY_NUM_08 = 8;
	private static final int SEND_ARRAY_NUM_09 = 9;
	private static final int SEND_ARRAY_NUM_10 = 10;
	private static final int SEND_ARRAY_NUM_11 = 11;

	/**
	 * Also replaces Global.GetGaugeData with a fresh holder, so building another instance drops
	 * any gauge values and limits already set.
	 */
	public CommunicationAlgorithm(Context context,Handler handler){
		//変数初期化
		mContext = context;
		mHandler = handler;
		GetAllDataFlg = false;
		GetDiagRecordFlg = false;
		EngineMonitorRunCount = 0;
		Global.GetGaugeData = new CGetGaugeData();
		GaugeSendDataSetFlg = false;
		DeleteDiagRecordFlg = false;
		DispDiagRecordFlg = false;
		EngineMonitorLoggingFlg = false;
		ExcelSaveRunFlg = false;
		EngineMonitorLoggingRunFlg = false;
		ProgressCounter = 0; 
		DBWResetFlg = false;
	}
	//デバイスアドレスから認証コードの算出
	public void CalcRecognitionCodeFromAddress(String param){
		// Weighted sum of the six address bytes taken from last to first, kept to one byte. For
		// "00:00:00:00:00:01" the last group becomes dev_address[0] with weight 1, so the code is
		// 1; an address without exactly six groups leaves the code unchanged.
		String[] str;
		int cnt = 6;

		str = param.split(":");
		if (str.length == cnt){
			short dev_address[] = new short[cnt];
			for(int i = 0;i < cnt;i++){
				dev_address[i] = (short) ( (Short.parseShort(str[(cnt - 1) - i],16) & 0xff) );
			}
			code_recognition_code = (byte) (((dev_address[0] * 1) + (dev_address[1] * 8) + (dev_address[2] * 4) + (dev_address[3] * 3) + (dev_address[4] * 6) + (dev_address[5] * 5) ) & 0xFF);
		}
	}

	/**
	 * Init state dispatcher. Each case checks the reply for its state and on SUCCESS sends the
	 * next request; on CHECKING the diagnostic-mode and check-code states resend the same request,
	 * and any error is only returned.
	 */
	public short CommunicationInitProcedure(BluetoothService mBTService, byte[] readBuf, short procedureFlg) {
		short result = NONE;

		switch (procedureFlg) {
			case PROC_BT_RECOGNITION_START:
				result = BluetoothRecognitionStart(readBuf);
				if (result == SUCCESS) {
					BluetoothRecognitionTrigger(mBTService);
				}
				break;

			case PROC_BT_RECOGNITION:
				result = BluetoothRecognition(readBuf);
				if (result == SUCCESS) {
					DiagnosticationModeStartTrigger(mBTService, true);
				}
				break;

			case PROC_DIAG_MODE_START:
				result = DiagnosticationModeStart(readBuf);
				if (result == SUCCESS) {
					GetProductNumberTrigger(mBTService);
				} else if (result == CHECKING) {
					DiagnosticationModeStartTrigger(mBTService, false);
				}
				break;

			case PROC_GET_PRODUCTNUMBER:
				result = GetProductNumber(readBuf);
				if (result == SUCCESS) {
					GetCheckCodeTrigger(mBTService);
				}
				break;

			case PROC_GET_CHECKCODE:
				result = GetCheckCode(readBuf);
				if (result == SUCCESS) {
					// Engine serial numbers are requested only for the check codes listed in
					// IsEngineSerialRequest, so the check code must already be stored, which
					// GetCheckCode does just before this.
					if(IsEngineSerialRequest()){
						EngineSerialNoReqSend(mBTService);
					}
					else{
						LoggingRestartTrigger(mBTService);
						// This path skips PROC_GET_ENGINE_SERIAL, so the state number is moved on
						// by one here to line it up with PROC_LOGGING_RESTART_INIT.
						Global.comProcFlg++;
					}
					// Cleared before any serial reply arrives, so a serial from an earlier session
					// is not kept; EngineSerialNoReqReceive fills it again.
					EngineSerialNo = "";
				} else if (result == CHECKING) {
					GetCheckCodeTrigger(mBTService);
				}
				break;

			case PROC_GET_ENGINE_SERIAL:
				result = EngineSerialNoReqReceive(readBuf);
				// The logging restart is sent whatever the serial read gave;
				// EngineSerialNoReqReceive returns SUCCESS in every case and leaves the serial
				// empty when the reply is unusable.
				LoggingRestartTrigger(mBTService);
				break;

			case PROC_LOGGING_RESTART_INIT:
				result = LoggingRestart(readBuf);
				break;
			}

		return result;
	}
	
	/**
	 * Opens a session with the recognition-start code. This is the only send using the
	 * three-second timer overload, whose expiry just clears the timer without stopping the
	 * session.
	 */
	public void CommunicationInitStart(BluetoothService mBTService) {
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_01;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_RECOGNITION_START;

		mBTService.write(send);
		TimeoutTimerStart(mBTService);
	}

	/**
	 * Expects [0x01, 0x02, CODE_RECOGNITION_START, answer]. A wrong header or echo gives ERROR,
	 * and a matching echo with any answer other than ANSWER_RECOGNITION_START_OK gives
	 * ERROR_RECOGNITION.
	 */
	private short BluetoothRecognitionStart(byte[]readBuf) {

		short result = SUCCESS;

		// readBuf needs at least four bytes; slots 2 and 3 are the echo and value for request
		// position 2.
		if(	(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_01) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ) {
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == CODE_RECOGNITION_START){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]	== ANSWER_RECOGNITION_START_OK) {
					result = SUCCESS;
					
				}
				else {
					result = ERROR_RECOGNITION;
				}

			}else{
				result = ERROR;
			}
		}else{
			result = ERROR;
		}
		return result;
	}
	
	/**
	 * Sends the recognition byte derived from the device address, so
	 * CalcRecognitionCodeFromAddress must have run first.
	 */
	private void BluetoothRecognitionTrigger(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_02;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = (byte) (code_recognition_code & 0xFF);

		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * The reply must echo the same recognition byte that was sent and carry ANSWER_RECOGNITION_OK.
	 */
	private short BluetoothRecognition(byte[]readBuf){
		
		short result;
		
		if(	(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_02) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ){
			
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == code_recognition_code){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]	== ANSWER_RECOGNITION_OK){
					result = SUCCESS;
				}
				else {
					result = ERROR_RECOGNITION;
				}
			}
			else {
				result = ERROR;
			}
		}
		else {
			result = ERROR;
		}
		return result;
	}

	/**
	 * initCheckFlg true starts a fresh attempt count; false counts one more resend.
	 */
	private void DiagnosticationModeStartTrigger(BluetoothService mBTService, boolean initCheckFlg) {
		byte[] send = new byte[SEND_ARRAY_NUM_03];
		
		if (initCheckFlg) {
			current = 0;
		} else {
			current++;
		}

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_DIAG_START;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * A non-OK answer stays CHECKING, which makes the dispatcher resend, until current reaches 3.
	 * That means at most four sends (current 0, 1, 2, 3) before ERROR_DIAG_START.
	 */
	private short DiagnosticationModeStart(byte[] readBuf) {
		short result = CHECKING;

		if(	(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ) {
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == CODE_DIAG_START){
				//確認
				if(	readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]	== ANSWER_OK) {
					result = SUCCESS;
				}
				else{
					//認証状態を調べるリトライカウント
					if (current >= 3) {
						result = ERROR_DIAG_START;
					}
				}
			}else{
				result = ERROR;
			}
		}else{
			result = ERROR;
		}
		return result;
	}

	private void GetProductNumberTrigger(BluetoothService mBTService) {
		// Header plus ten codes, so twelve bytes.
		final int PRODUCT_NUM_LEN  = (SEND_ARRAY_NUM_02 + COMM_DATA_NUM_10);
		byte[] send = new byte[PRODUCT_NUM_LEN];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_10;
		send[SEND_ARRAY_NUM_02] = CODE_NUMBER_01;
		send[SEND_ARRAY_NUM_03] = CODE_NUMBER_02;
		send[SEND_ARRAY_NUM_04] = CODE_NUMBER_03;
		send[SEND_ARRAY_NUM_05] = CODE_NUMBER_04;
		send[SEND_ARRAY_NUM_06] = CODE_NUMBER_05;
		send[SEND_ARRAY_NUM_07] = CODE_NUMBER_06;
		send[SEND_ARRAY_NUM_08] = CODE_NUMBER_07;
		send[SEND_ARRAY_NUM_09] = CODE_NUMBER_08;
		send[SEND_ARRAY_NUM_10] = CODE_NUMBER_09;
		send[SEND_ARRAY_NUM_11] = CODE_NUMBER_10;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * Rebuilds ProductNumber from ten character answers and converts each value byte with %c. The
	 * echoed code at each slot decides where the character goes and whether a hyphen follows, so
	 * CODE_NUMBER_01 must come first to restart the string.
	 */
	private short GetProductNumber(byte[] readBuf) {
		// Count byte expected in the reply: two bytes for each of the ten codes, 20.
		final int NUM_10 = 20;

		short result = CHECKING;

		if(	(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == NUM_10) ) {
			// Request positions 2 to 11 map to reply echo slots 2, 4, ..., 20.
			for(int ii = 2; ii < 12; ii++){
				switch (readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_ECHO)]) {
					case CODE_NUMBER_01:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), false);
						break;
					case CODE_NUMBER_02:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						break;
					case CODE_NUMBER_03:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						// A hyphen after the third character; a second one follows the eighth,
						// giving "AAA-BBBBB-CC".
						setProductNumber("-", true);
						break;
					case CODE_NUMBER_04:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						break;
					case CODE_NUMBER_05:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						break;
					case CODE_NUMBER_06:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						break;
					case CODE_NUMBER_07:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						break;
					case CODE_NUMBER_08:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						setProductNumber("-", true);
						break;
					case CODE_NUMBER_09:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						break;
					case CODE_NUMBER_10:
						setProductNumber(String.format("%c", readBuf[ConvertReceivedArrayNumber(ii,CONV_ARRAY_DATA)]), true);
						// Only the last code marks the read complete and derives the hyphen-free
						// form.
						setProductNumberNoHyphen();
						result = SUCCESS;
						break;
					// An echo that is none of the ten codes ends the loop with ERROR, leaving
					// ProductNumber partly built.
					default:
						result = ERROR;
						break;
				}
				if (result == ERROR) {
					break;
				}
			}
		}
		else{
			result = ERROR;
		}

		return result;
	}

	/**
	 * Requests the two check-code bytes in one packet.
	 */
	private void GetCheckCodeTrigger(BluetoothService mBTService) {
		byte[] send = new byte[SEND_ARRAY_NUM_04];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_02;
		send[SEND_ARRAY_NUM_02] = CODE_CHECK_UPPER;
		send[SEND_ARRAY_NUM_03] = CODE_CHECK_LOWER;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * Reads the check code twice and accepts it only when both reads agree. The first matching
	 * reply stores the bytes and returns CHECKING so the dispatcher asks again; a different second
	 * read gives ERROR_DIAG_START.
	 */
	private short GetCheckCode(byte[] readBuf) {
		short result = CHECKING;

		// Count byte is 4, two echo/value pairs.
		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02 * 2) ) {
			if(	(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == CODE_CHECK_UPPER)&&
				(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_03,CONV_ARRAY_ECHO)] == CODE_CHECK_LOWER) ){
				
				if(firstFlg){
					firstFlg = false;
					// Index 1 holds the value answered for CODE_CHECK_UPPER and index 0 the one
					// for CODE_CHECK_LOWER, which is the byte order passed to
					// ByteArrayLittleConversion.conversionShort.
					CheckCodeTmp[1] = readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)];
					CheckCodeTmp[0] = readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_03,CONV_ARRAY_DATA)];
				}
				else if(	(CheckCodeTmp[1]  == readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]) &&
							(CheckCodeTmp[0] == readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_03,CONV_ARRAY_DATA)]) )
				{
					result = SUCCESS;
					firstFlg = true;
					// The check code is stored in the shared SysData as an unsigned value;
					// SelectGaugeOPCode, IsEngineSerialRequest, IsDBWResetEnable and the periodic
					// loop all branch on it.
					SNTSysData tmp = Global.m_DBFileReader.getSysData();
					tmp.setCheckCode(UnsignedTypeCast.TypeCastUShortToInt(ByteArrayLittleConversion.conversionShort(CheckCodeTmp,0)));
					Global.m_DBFileReader.setSysData(tmp);
				}
				else{
					result = ERROR_DIAG_START;
					firstFlg = true;
				}
			}
			else{
				result = ERROR;
				firstFlg = true;
			}
		}
		else{
			result = ERROR;
		}

		return result;
	}

	/**
	 * Sends CODE_LOGGING_RESTART; used at the end of init and again after the last logging item
	 * has been read.
	 */
	private void LoggingRestartTrigger(BluetoothService mBTService) {
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_LOGGING_RESTART;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * A reply with the right header and echo counts as SUCCESS whatever its value byte holds; only
	 * a bad header or echo gives ERROR.
	 */
	private short LoggingRestart(byte[] readBuf) {
		short result;

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ) {
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == CODE_LOGGING_RESTART){
				if(	readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]	== ANSWER_OK) {
					result = SUCCESS;
				}
				else{
					result = SUCCESS;
				}
			}else{
				result = ERROR;
			}
		}else{
			result = ERROR;
		}
		return result;
	}
	
	/**
	 * Fault-record deletion runs: delete mode, delete slots 1–5, end. A second pass with the ETV
	 * codes runs only when SysData marks the trouble history as ETV and the first end step
	 * succeeded.
	 */
	public short DeleteDiagRecordProcedure(BluetoothService mBTService, byte[] readBuf, short procedureFlg){
		short result = NONE;

		switch (procedureFlg) {
			case PROC_CHANGE_DELETE_DIAG_RECORD:
				result = ChangeDeleteTroubleHistoryReceive(readBuf, CONV_ARRAY_ETV_OFF);
				if(result == SUCCESS){
					DeleteDiagRecordSend(mBTService);
				}
				break;

			case PROC_DELETE_DIAG_RECORD:
				// The end request is sent whether or not all five slots reported OK; the result is
				// still returned to the caller.
				result = DeleteDiagRecordReceive(readBuf);
				EndDeleteDiagRecordSend(mBTService);
				break;

			case PROC_END_DELETE_DIAG_RECORD:
				result = EndDeleteDiagRecordReceive(readBuf);
				if( (result == SUCCESS) && (Global.m_DBFileReader.getSysData().getTroubleHistory().isEtv()) ){
					ChangeDeleteTroubleHistorySend(mBTService, CONV_ARRAY_ETV_ON);
				}
				break;

			case PROC_CHANGE_DELETE_DIAG_RECORD_ETV:
				result = ChangeDeleteTroubleHistoryReceive(readBuf, CONV_ARRAY_ETV_ON);
				if(result == SUCCESS){
					DeleteDiagRecordSend(mBTService);
				}
				break;

			case PROC_DELETE_DIAG_RECORD_ETV:
				result = DeleteDiagRecordReceive(readBuf);
				EndDeleteDiagRecordSend(mBTService);
				break;

			case PROC_END_DELETE_DIAG_RECORD_ETV:
				result = EndDeleteDiagRecordReceive(readBuf);
				break;
		}
		return result;
	}
	/**
	 * Starts deletion with the non-ETV delete code; the rest of the sequence is driven by
	 * DeleteDiagRecordProcedure.
	 */
	public void DeleteDiagRecordStart(BluetoothService mBTService) {
		ChangeDeleteTroubleHistorySend(mBTService, CONV_ARRAY_ETV_OFF);
	}

	private static final boolean CONV_ARRAY_ETV_ON  = true;
	private static final boolean CONV_ARRAY_ETV_OFF  = false;

	/**
	 * Mode-change request whose code comes from the trouble-history table, ETV or not; the
	 * matching Receive expects the same code echoed.
	 */
	private void ChangeDeleteTroubleHistorySend(BluetoothService mBTService, boolean ETVflg) {
		byte[] send = new byte[3];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;

		if(ETVflg){
			send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeDeleteETV();
		}
		else{
			send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeDelete();
		}

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short ChangeDeleteTroubleHistoryReceive(byte[] readBuf, boolean ETVflg) {
		byte callback;
		short result;

		if(ETVflg){
			callback = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeDeleteETV();
		}
		else{
			callback = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeDelete();
		}

		if((readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) && (readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == callback){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)] == ANSWER_OK){
					result =  SUCCESS;
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}
		else{
			result =  ERROR;
		}
		return result;
	}

	/**
	 * Number of fault-record slots handled per pass; it is also the count byte of the slot
	 * request.
	 */
	private static final int DELETE_TROUBLE_HISTORY_OK = 5;

	/**
	 * Slots are requested by the numbers 1 to 5, so the packet is [0x03, 5, 1, 2, 3, 4, 5].
	 */
	private void DeleteDiagRecordSend(BluetoothService mBTService) {
		byte[] send = new byte[7];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = DELETE_TROUBLE_HISTORY_OK;

		for (int ii = 0; ii < DELETE_TROUBLE_HISTORY_OK; ii++) {
			send[ii + SEND_ARRAY_NUM_02] = (byte) (ii + 1);
		}

		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","DeleteDiagRecord");
	}

	/**
	 * Every slot must echo its number and answer ANSWER_OK; the first failure gives ERROR.
	 */
	private short DeleteDiagRecordReceive(byte[] readBuf) {
		short result = SUCCESS;

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == DELETE_TROUBLE_HISTORY_OK * 2) ){

			for(int ii = 0; ii < DELETE_TROUBLE_HISTORY_OK; ii++){
				if(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)]  == (byte) (ii + 1)){
					if(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)] == ANSWER_OK) {
						result = SUCCESS;
					}
					else {
						result = ERROR;
						break;
					}
				}
				else {
					result = ERROR;
					break;
				}
			}
		}
		else {
			result = ERROR;
		}
		return result;
	}

	/**
	 * Code 0 ends the current mode; the reply must echo 0 with ANSWER_OK.
	 */
	private void EndDeleteDiagRecordSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = 0;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short EndDeleteDiagRecordReceive(byte[] readBuf) {
		short result;

		if(	(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == 0){
				if(	readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]	== ANSWER_OK) {
					result = SUCCESS;
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}else{
			result = ERROR;
		}
		return result;
	}

	/**
	 * Fault-record read chain: history mode, five codes, end, time mode, times, end, then the same
	 * six steps with ETV codes when SysData says ETV, and finally total engine hours. Each case
	 * sends the next request whatever its own result was.
	 */
	public short GetDiagRecordProcedure(BluetoothService mBTService, byte[] readBuf, short procedureFlg){
		short result = NONE;

		switch (procedureFlg) {
			case PROC_CHANGE_TROUBLE_HISTORY:
				result = ChangeTroubleHistoryReceive(readBuf, CONV_ARRAY_ETV_OFF);
				GetTroubleHistorySend(mBTService);
				break;

			case PROC_GET_TROUBLE_HISTORY:
				result = GetTroubleHistoryReceive(readBuf, CONV_ARRAY_ETV_OFF);
				EndDiagRecordSend(mBTService);
				break;

			case PROC_END_TROUBLE_HISTORY:
				result = EndDiagRecordReceive(readBuf);
				ChangeTroubleTimeSend(mBTService, CONV_ARRAY_ETV_OFF);
				break;

			case PROC_CHANGE_TROUBLE_TIME:
				result = ChangeTroubleTimeReceive(readBuf, CONV_ARRAY_ETV_OFF);
				GetTroubleTimeSend(mBTService);
				break;

			case PROC_GET_TROUBLE_TIME:
				result = GetTroubleTimeReceive(readBuf, CONV_ARRAY_ETV_OFF);
				EndDiagRecordSend(mBTService);
				break;

			case PROC_END_TROUBLE_TIME:
				result = EndDiagRecordReceive(readBuf);
				// Without ETV the chain goes straight from the first time block to the total
				// hours.
				if(Global.m_DBFileReader.getSysData().getTroubleHistory().isEtv()){
					ChangeTroubleHistorySend(mBTService, CONV_ARRAY_ETV_ON);
				}
				else{
					GetTotalTimeSend(mBTService);
				}
				break;

			case PROC_CHANGE_TROUBLE_HISTORY_ETV:
				result = ChangeTroubleHistoryReceive(readBuf, CONV_ARRAY_ETV_ON);
				GetTroubleHistorySend(mBTService);
				break;

			case PROC_GET_TROUBLE_HISTORY_ETV:
				result = GetTroubleHistoryReceive(readBuf, CONV_ARRAY_ETV_ON);
				EndDiagRecordSend(mBTService);
				break;

			case PROC_END_TROUBLE_HISTORY_ETV:
				result = EndDiagRecordReceive(readBuf);
				ChangeTroubleTimeSend(mBTService, CONV_ARRAY_ETV_ON);
				break;

			case PROC_CHANGE_TROUBLE_TIME_ETV:
				result = ChangeTroubleTimeReceive(readBuf, CONV_ARRAY_ETV_ON);
				GetTroubleTimeSend(mBTService);
				break;

			case PROC_GET_TROUBLE_TIME_ETV:
				result = GetTroubleTimeReceive(readBuf, CONV_ARRAY_ETV_ON);
				EndDiagRecordSend(mBTService);
				break;

			case PROC_END_TROUBLE_TIME_ETV:
				result = EndDiagRecordReceive(readBuf);
				GetTotalTimeSend(mBTService);
				break;

			case PROC_GET_TOTAL_TIME:
				result = GetTotalTimeReceive(readBuf);
				break;
		}
		return result;
	}

	private void EndDiagRecordSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = 0;

		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","EndDiagRecord");
	}

	private short EndDiagRecordReceive(byte[] readBuf) {
		short result;

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == 0){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]	== ANSWER_OK) {
					result = SUCCESS;
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}
		else{
			result = ERROR;
		}
		return result;
	}

	/**
	 * Prepares the fault-record holder and sends the first mode change, returning ERROR without
	 * sending anything when a required mode code is 0.
	 */
	public short GetDiagRecordStart(BluetoothService mBTService){
		short result = SUCCESS;

		// The holder is created once with room for 10 codes when ETV is used and 5 otherwise; a
		// later change of ETV setting keeps the existing holder.
		if (Global.GetDiagRecordData == null) {
			if(Global.m_DBFileReader.getSysData().getTroubleHistory().isEtv()){
				Global.GetDiagRecordData = new CGetDiagRecordData(10);
			}
			else{
				Global.GetDiagRecordData = new CGetDiagRecordData(5);
			}
		}

		// A mode code of 0 means the table has no fault-record support; with ETV both the main and
		// the ETV code must be non-zero.
		if(		(Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeMain() == 0) ||
				( (Global.m_DBFileReader.getSysData().getTroubleHistory().isEtv()) &&
				  (Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeMainETV() == 0) ) ){
			result = ERROR;
		}
		else{
			Global.GetDiagRecordData.setUnitName(Global.m_DBFileReader.getSysData().getTroubleHistory().getUnitName());
			ChangeTroubleHistorySend(mBTService, CONV_ARRAY_ETV_OFF);
		}

		return result;
	}

	private void ChangeTroubleHistorySend(BluetoothService mBTService, boolean ETVflg) {
		byte[] send = new byte[3];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;

		if(ETVflg){
			send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeMainETV();
		}
		else{
			send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeMain();
		}

		mBTService.write(send);

		TimeoutTimerStart();
	}

	private short ChangeTroubleHistoryReceive(byte[] readBuf, boolean ETVflg) {
		byte callback;
		short result;

		if(ETVflg){
			callback = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeMainETV();
		}
		else{
			callback = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeMain();
		}

		if((readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) && (readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == callback){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)] == ANSWER_OK){
					result =  SUCCESS;
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}
		else{
			result =  ERROR;
		}
		return result;
	}

	private static final int SEND_DIAG_MAIN_ARRAY_LENGTH = 7;

	private void GetTroubleHistorySend(BluetoothService mBTService) {
		byte[] send = new byte[SEND_DIAG_MAIN_ARRAY_LENGTH];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = DELETE_TROUBLE_HISTORY_OK;

		for (int ii = 0; ii < DELETE_TROUBLE_HISTORY_OK; ii++) {
			send[ii + SEND_ARRAY_NUM_02] = (byte) (ii + 1);
		}

		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","DiagRecord");
	}

	/**
	 * Stores the five fault codes; with ETV they go into slots 5–9 after the five read in the
	 * first pass. Values are stored only after their echo matches, and the first mismatch returns
	 * ERROR.
	 */
	private short GetTroubleHistoryReceive(byte[] readBuf, boolean ETVflg) {
		short result;
		byte data;
		int k = 0;

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == DELETE_TROUBLE_HISTORY_OK * 2) ){

			if(ETVflg){
				k = 5;
			}

			for(int ii = 0; ii < DELETE_TROUBLE_HISTORY_OK; ii++){
				if(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)]  == (byte) (ii + 1)){
					data = readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)];
					Global.GetDiagRecordData.setDiagCodes(data, k + ii);
				}
				else {
					result = ERROR;
					return result;
				}
			}
			result = SUCCESS;
		}
		else {
			result = ERROR;
		}
		return result;
	}
	
	private void ChangeTroubleTimeSend(BluetoothService mBTService, boolean ETVflg) {
		byte[] send = new byte[3];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;

		if(ETVflg){
			send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeTimeETV();
		}
		else{
			send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeTime();
		}
		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","DiagRecordTimeReq");
	}

	private short ChangeTroubleTimeReceive(byte[] readBuf, boolean ETVflg) {
		byte callback;
		short result;

		if(ETVflg){
			callback = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeTimeETV();
		}
		else{
			callback = Global.m_DBFileReader.getSysData().getTroubleHistory().getOpeCodeTime();
		}

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) && (readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == callback){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)] == ANSWER_OK){
					result =  SUCCESS;
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}
		else{
			result =  ERROR;
		}
		return result;
	}

	/**
	 * Time values are one or two bytes wide, as given by the table. For two bytes, ten codes are
	 * requested (1–10) and each consecutive pair forms one time value, so five values are read in
	 * both cases.
	 */
	private void GetTroubleTimeSend(BluetoothService mBTService) {
		byte[] send;

		cntTroubleTime = Global.m_DBFileReader.getSysData().getTroubleHistory().getTimeByte();

		if (cntTroubleTime == 2) {
			send = new byte[12];
			countTroubleTime = DELETE_TROUBLE_HISTORY_OK * 2;
		}
		else {
			send = new byte[SEND_DIAG_MAIN_ARRAY_LENGTH];
			countTroubleTime = DELETE_TROUBLE_HISTORY_OK;
		}

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = (byte) countTroubleTime;

		for (int ii = 0; ii < countTroubleTime; ii++) {
			send[ii + SEND_ARRAY_NUM_02] = (byte) (ii + 1);
		}

		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","DiagRecordTimeGet");
	}

	/**
	 * Decodes the five time values and stores their formatted text at slots 0–4, or 5–9 with ETV.
	 * The reply length must be twice the number of codes sent, which GetTroubleTimeSend left in
	 * countTroubleTime.
	 */
	private short GetTroubleTimeReceive(byte[] readBuf, boolean ETVflg) {
		short result;
		int tmpData;
		int k = 0;

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == countTroubleTime * 2) ){

			if(ETVflg){
				k = 5;
			}

			for(int ii = 0; ii < countTroubleTime; ii++){
				if(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == (byte) (ii + 1)){
					tmpData = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]);
					// Two-byte times are big-endian: the first slot is the high byte, e.g. 0x01
					// then 0x2C gives 300; the extra ii++ consumes the second slot.
					if (cntTroubleTime == 2) {
						ii++;
						if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == (byte) (ii + 1)) {
							tmpData <<= 8;
							tmpData |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]);
						}
						else{
							result = ERROR;
							return result;
						}
					}

					// The raw value goes through the table's external conversion expression and is
					// then formatted with the table's format string.
					Global.GetDiagRecordData.setTimeDatas(Global.m_DBFileReader.GetValueString(Global.m_DBFileReader.getSysData().getTroubleHistory().getFormat(),
							       Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(Global.m_DBFileReader.getSysData().getTroubleHistory().getConvID(), tmpData)), k);
					k++;
				}
				else {
					result = ERROR;
					return result;
				}
			}
			result = SUCCESS;
		}
		else {
			result = ERROR;
		}
		return result;
	}
	
	/**
	 * Requests every engine-hours counter, two codes each, in one packet; GetTotalTimeReceive
	 * relies on countTotalTime and cntTotaltime set here.
	 */
	private void GetTotalTimeSend(BluetoothService mBTService) {
		cntTotaltime = Global.m_DBFileReader.getSysData().getEngineHoursList().size();
		SNTEngineParam param;
		int k = 0;
		countTotalTime = cntTotaltime * 2;
		byte[] send = new byte[SEND_ARRAY_NUM_02 + countTotalTime];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = (byte) countTotalTime;

		for (int ii = 0; ii < countTotalTime; ii++) {
			param = Global.m_DBFileReader.getSysData().getEngineHoursList().get(k);
			send[ii + SEND_ARRAY_NUM_02] = param.getOpeCode01();
			ii++;
			send[ii + SEND_ARRAY_NUM_02] = param.getOpeCode02();
			k++;
		}
		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","TotalTime");
	}

	/**
	 * Reads each counter as a big-endian 16-bit value and accepts the total only when every
	 * counter holds the same raw value. With an empty hours list the result stays CHECKING.
	 */
	private short GetTotalTimeReceive(byte[] readBuf) {
		short result = CHECKING;
		int data[];

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == countTotalTime * 2) ){

			data = new int[cntTotaltime];
			SNTEngineParam param;
			int k = 0;

			for(int ii = 0; ii < countTotalTime; ii++) {
				param = Global.m_DBFileReader.getSysData().getEngineHoursList().get(k);
				if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode01()) {
					data[k] = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]);
					ii++;
					if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode02()) {
						data[k] <<= 8;
						// ii + 2 is the same offset as ii + SEND_ARRAY_NUM_02 in the line above.
						data[k] |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + 2,CONV_ARRAY_DATA)]);
						k++;
					}
					else {
						result = ERROR;
						return result;
					}
				}
				else {
					result = ERROR;
					return result;
				}
			}
			// Sorting and comparing the first and last values checks that all counters agree:
			// [1200, 1200] stores 1200 converted, while [1200, 1201] gives ERROR.
			if (cntTotaltime > 0) {
				Arrays.sort(data);
				if (data[0] == data[data.length - 1]) {

					Global.GetDiagRecordData.setEngineHours(Global.m_DBFileReader.GetValueString(
							Global.m_DBFileReader.getSysData().getEngineHoursList().get(0).getFormat(),
							Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(Global.m_DBFileReader.getSysData().getEngineHoursList().get(0).getConvID(), data[0])));
					result = SUCCESS;
				}
				else {
					result = ERROR;
				}
			}
		}
		else{
			result = ERROR;
		}
		return result;
	}

	/**
	 * Runs one packet of the self-diagnosis read; while more packets remain, GetSelfDiag returns
	 * CHECKING and the next packet is sent at once.
	 */
	public short GetSelfDiagProc(BluetoothService mBTService, byte[] readBuf){
		short result = GetSelfDiag(readBuf);

		if(result == CHECKING){
			DiagSend(mBTService);
		}
		return result;
	}
	/**
	 * Splits the diagnosis opcodes, one per parameter, into packets of at most 40. With 95
	 * parameters the packets hold 40, 40 and 15 codes and the split list is [0, 40, 80, 95].
	 */
	public void GetSelfDiagStart(BluetoothService mBTService) {
		cntDiagnosis = Global.m_DBFileReader.getSysData().getDiagParamList().size();
		SNTDiagParam param;
		ArrayList<Byte> tmpArray;

		itemsDiagnosis = 0;
		tmpArray = new ArrayList<Byte>();
		diagSendList = new ArrayList<ArrayList<Byte>>();
		diagSendSplitNumList = new ArrayList<Integer>();
		diagSendSplitNumList.add(0);

		//個数取得
		for (int ii = 0; ii < cntDiagnosis; ii++) {
			// Each parameter can yield up to 8 codes, one per enabled bit, so the total code count
			// here sizes Global.GetDiagData.
			itemsDiagnosis += Global.m_DBFileReader.getSysData().getDiagParamList().get(ii).getDiagCode().length;

			//値取得
			param = Global.m_DBFileReader.getSysData().getDiagParamList().get(ii);
			// The size check comes before the add, so a full packet is closed only when another
			// opcode follows; the last packet is closed after the loop.
			if(tmpArray.size() >= 40){
				diagSendList.add(tmpArray);
				diagSendSplitNumList.add(ii);
				tmpArray = new ArrayList<Byte>();
			}
			tmpArray.add(param.getOpeCode());
		}
		diagSendList.add(tmpArray);
		diagSendSplitNumList.add(cntDiagnosis);

		//表示用データ構造確保
		Global.GetDiagData = new CGetDiagData(itemsDiagnosis);

		divCountDiagnosis = 0;
		DiagSend(mBTService);
	}
	/**
	 * Sends the packet selected by divCountDiagnosis and records its code count for the reply
	 * parser.
	 */
	private void DiagSend(BluetoothService mBTService){
		countDiagnosis = diagSendList.get(divCountDiagnosis).size();
		byte[] send = new byte[SEND_ARRAY_NUM_02 + countDiagnosis];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = (byte) countDiagnosis;

		for(int ii = 0; ii < countDiagnosis; ii++){
			send[ii + SEND_ARRAY_NUM_02] = diagSendList.get(divCountDiagnosis).get(ii);
		}
		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","Diagnosis");
	}
	/**
	 * Walks the interleaved reply by hand. receiveArrayCurrentNum points at an echo; before
	 * reading the value after it, the byte two slots on must equal the next code sent, which
	 * confirms the value sits between them. The final code has no successor, so the else branches
	 * decide by how many codes remain.
	 */
	private short GetSelfDiag(byte[] readBuf) {
		short result = CHECKING;

		if( readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03 ) {
			SNTDiagParam param;
			int sendArrayCurrentNum = 0;
			int receiveArrayCurrentNum = 2;
			// Parameters covered by this packet, taken from the split list built in
			// GetSelfDiagStart.
			int startIndex = diagSendSplitNumList.get(divCountDiagnosis);
			int endIndex = diagSendSplitNumList.get(divCountDiagnosis + 1);
			int dataNum = UnsignedTypeCast.TypeCastUByteToInt(readBuf[SEND_ARRAY_NUM_01]);
			int receiveArrayNum = dataNum + 2;
			int data;
			int index = 0;
			int bit;

			for (int ii = startIndex; ii < endIndex; ii++) {
				param = Global.m_DBFileReader.getSysData().getDiagParamList().get(ii);

				if (readBuf[receiveArrayCurrentNum] == param.getOpeCode()) {
					// Enough bytes remain to look ahead to the next echo.
					if (receiveArrayCurrentNum < receiveArrayNum - 2) {
						if (readBuf[receiveArrayCurrentNum + 2] == diagSendList.get(divCountDiagnosis).get(sendArrayCurrentNum + 1)) {
							receiveArrayCurrentNum++;
							data = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
							// A value byte of 0xFF is read as 0, so no bit of that parameter
							// counts as set.
							if (data == 0xFF){
								data = 0;
							}
							// Each enabled bit of the parameter produces one code entry: enable
							// bits 0x05 give entries for getDiagCode()[0] and [2], with logic
							// taken from bits 0 and 2 of the value. The index keeps running across
							// all parameters of the packet.
							bit = 1;
							for (int jj = 0; jj < 8; jj++) {
								if ((param.getEnableBit() & bit) !=  0) {
									if (index < itemsDiagnosis) {
										Global.GetDiagData.setCodes(param.getDiagCode()[jj],index);
										Global.GetDiagData.setLogics((data & bit) != 0, index);
										SNTDiagItem tmpDiagItem = Global.m_DBFileReader.GetDiagItem(Global.GetDiagData.getCodes()[index]);
										if(tmpDiagItem != null){
											// The result text is looked up by switch ID with the
											// logic inverted; codes missing from the item table
											// get an empty result and keep their previous item and
											// switch IDs.
											Global.GetDiagData.setResults(Global.m_DBFileReader.GetSwitch(tmpDiagItem.getSwitchID(), !Global.GetDiagData.getLogics()[index]), index);
											Global.GetDiagData.setItemIds(tmpDiagItem.getItemID(), index);
											Global.GetDiagData.setSwitchIds(tmpDiagItem.getSwitchID(), index);
										}
										else{
											Global.GetDiagData.setResults("", index);
										}
										index++;
									}
								}
								bit <<= 1;
							}
						}
					} else {
						// The walk has reached the last reply byte, which is valid only if this
						// was the last code sent.
						if (receiveArrayCurrentNum == receiveArrayNum - 1) {
							if (sendArrayCurrentNum == countDiagnosis - 1) {
								//OK
							} else {
								result = ERROR;
								return result;
							}
						} else if (sendArrayCurrentNum == countDiagnosis - 1) {
							receiveArrayCurrentNum++;
							data = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
							bit = 1;
							for (int jj = 0; jj < 8; jj++) {
								if ((param.getEnableBit() & bit) !=  0) {
									if (index < itemsDiagnosis) {
										Global.GetDiagData.setCodes(param.getDiagCode()[jj],index);
										Global.GetDiagData.setLogics((data & bit) != 0, index);
										SNTDiagItem tmpDiagItem = Global.m_DBFileReader.GetDiagItem(Global.GetDiagData.getCodes()[index]);
										if(tmpDiagItem != null){
											Global.GetDiagData.setResults(Global.m_DBFileReader.GetSwitch(tmpDiagItem.getSwitchID(), !Global.GetDiagData.getLogics()[index]), index);
											Global.GetDiagData.setItemIds(tmpDiagItem.getItemID(), index);
											Global.GetDiagData.setSwitchIds(tmpDiagItem.getSwitchID(), index);
										}
										else{
											Global.GetDiagData.setResults("", index);
										}
										index++;
									}
								}
								bit <<= 1;
							}
						} else if (sendArrayCurrentNum != countDiagnosis - 2) {
							result = ERROR;
							return result;
						}
					}
				}
				else {
					result = ERROR;
					return result;
				}
				sendArrayCurrentNum++;
				receiveArrayCurrentNum++;
			}
			// One packet done; the read reports SUCCESS only after the last packet, and CHECKING
			// until then.
			divCountDiagnosis++;

			if (divCountDiagnosis >= diagSendList.size()) {
				result = SUCCESS;
			}
		}
		else{
			result = ERROR;
		}

		return result;
	}

	public short GetEngineMonitorProc(BluetoothService mBTService,byte[] readBuf){
		short result = GetEngineMonitor(readBuf);

		if(result == CHECKING){
			EngineMonitorSend(mBTService);
		}
		return result;
	}
	/**
	 * Builds the engine-monitor packets and sends the first. Parameters flagged as not monitored
	 * are left out of the packets but still count in the split indices, which are positions in the
	 * full parameter list.
	 */
	public void GetEngineMonitorStart(BluetoothService mBTService) {
		cntEngineMonitor = Global.m_DBFileReader.getSysData().getEngineParamList().size();
		SNTEngineParam param;
		ArrayList<Byte> tmpArray;

		// The data holder is reused while its size matches the parameter count, so values from
		// earlier cycles remain until overwritten.
		if(Global.GetEngineMonitorData == null || Global.GetEngineMonitorData.getStrItemName().length != cntEngineMonitor){
			Global.GetEngineMonitorData = new CGetEngineMonitorData(cntEngineMonitor);
		}
		tmpArray = new ArrayList<Byte>();
		engineMonitorSendList = new ArrayList<ArrayList<Byte>>();
		engineMonitorSendSplitNumList = new ArrayList<Integer>();
		engineMonitorSendSplitNumList.add(0);
		int splitLen;
		// With the 0xAF prefix one place of the 40 is taken, so at most 39 parameter codes go in a
		// packet.
		if(Global.IsUpdateCodeNeed){
			splitLen = ENGINE_MONITOR_MAX_LEN - 1;
		}
		else{
			splitLen = ENGINE_MONITOR_MAX_LEN;
		}
		//個数取得
		for (int ii = 0; ii < cntEngineMonitor; ii++) {
			//値取得
			param = Global.m_DBFileReader.getSysData().getEngineParamList().get(ii);
			if(!param.getIsNotMonitor()){
				// A two-byte parameter never straddles packets: with splitLen 40 and 39 codes
				// already in the packet, a parameter that needs a second code starts a new packet.
				if(tmpArray.size() >= splitLen || (tmpArray.size() == splitLen-1)&&(param.getOpeCode02() != -1)){
					engineMonitorSendList.add(tmpArray);
					engineMonitorSendSplitNumList.add(ii);
					tmpArray = new ArrayList<Byte>();
				}
				tmpArray.add(param.getOpeCode01());
				if(param.getOpeCode02() != -1) {
					tmpArray.add(param.getOpeCode02());
				}
			}
		}
		// The last packet and the end index are added even when no parameter is monitored, so the
		// split list always has one more entry than the send list.
		engineMonitorSendList.add(tmpArray);
		engineMonitorSendSplitNumList.add(cntEngineMonitor);

		divCountEngineMonitor = 0;

		EngineMonitorSend(mBTService);
	}
	private void EngineMonitorSend(BluetoothService mBTService) {
		countEngineMonitor = engineMonitorSendList.get(divCountEngineMonitor).size();
		byte[] send;
		// With IsUpdateCodeNeed, code 0xAF goes ahead of the list and is counted in the count
		// byte; GetEngineMonitor removes its echo and value before parsing.
		if(Global.IsUpdateCodeNeed){
			send = new byte[SEND_ARRAY_NUM_02 + 1 + countEngineMonitor];

			send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
			send[SEND_ARRAY_NUM_01] = (byte) (countEngineMonitor+1);

			send[SEND_ARRAY_NUM_02] = (byte)0xAF;
			for (int ii = 0; ii < countEngineMonitor; ii++) {
				send[ii + SEND_ARRAY_NUM_02 + 1] = engineMonitorSendList.get(divCountEngineMonitor).get(ii);
			}
		}
		else{
			send = new byte[SEND_ARRAY_NUM_02 + countEngineMonitor];

			send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
			send[SEND_ARRAY_NUM_01] = (byte) countEngineMonitor;

			for (int ii = 0; ii < countEngineMonitor; ii++) {
				send[ii + SEND_ARRAY_NUM_02] = engineMonitorSendList.get(divCountEngineMonitor).get(ii);
			}
		}
		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","EngineMonitor");
	}
	/**
	 * Parses one engine-monitor packet, combining two-byte parameters big-endian and converting
	 * each value into Global.GetEngineMonitorData at the parameter's own list index.
	 */
	private short GetEngineMonitor(byte[] readBuf) {
		short result = CHECKING;
		// Shifts the reply two bytes left from index 4 so that the first parameter echo sits at
		// index 2, and lowers the count byte by 2 to match.
		if (Global.IsUpdateCodeNeed) {
			int bcnt = readBuf.length;
			for (int ii = 4; ii < bcnt-4; ii++) {
				readBuf[ii - 2] = readBuf[ii];
			}
			readBuf[1] -= 2;
		}
		if( readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03 ) {
			SNTEngineParam param;
			int sendArrayCurrentNum = 0;
			int receiveArrayCurrentNum = 2;
			int startIndex = engineMonitorSendSplitNumList.get(divCountEngineMonitor);
			int endIndex = engineMonitorSendSplitNumList.get(divCountEngineMonitor + 1);
			int dataNum = UnsignedTypeCast.TypeCastUByteToInt(readBuf[SEND_ARRAY_NUM_01]);
			int receiveArrayNum = dataNum + 2;
			int tmpData;
			for (int ii = startIndex; ii < endIndex; ii++){
				param = Global.m_DBFileReader.getSysData().getEngineParamList().get(ii);
				if(!param.getIsNotMonitor()){
					if (readBuf[receiveArrayCurrentNum] == param.getOpeCode01()) {
						// Normal path, with enough bytes left to check the next echo; if that
						// look-ahead does not match, the value is skipped but the cursors still
						// advance.
						if (receiveArrayCurrentNum < receiveArrayNum - 4) {
							if (readBuf[receiveArrayCurrentNum + 2] == engineMonitorSendList.get(divCountEngineMonitor).get(sendArrayCurrentNum + 1)) {
								receiveArrayCurrentNum++;
								tmpData = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
								if (param.getOpeCode02() != -1) {
									sendArrayCurrentNum++;
									receiveArrayCurrentNum++;
									if (readBuf[receiveArrayCurrentNum] == param.getOpeCode02()) {
										if (readBuf[receiveArrayCurrentNum + 2] == engineMonitorSendList.get(divCountEngineMonitor).get(sendArrayCurrentNum + 1)) {
											receiveArrayCurrentNum++;
											tmpData <<= 8;
											tmpData |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
										}
									}
									else {
										result = ERROR;
										return result;
									}
								}
								// Results are stored at the parameter's index in the full list, so
								// entries for parameters not monitored stay untouched.
								ConversionEquation(param, ii, tmpData);
							}
							sendArrayCurrentNum++;
							receiveArrayCurrentNum++;
						}
						else {
							// Near the end of the packet the look-ahead would run past the data;
							// these branches instead use how many codes remain
							// (sendArrayCurrentNum against countEngineMonitor) to decide whether
							// the current parameter's value is one or two bytes and whether it is
							// complete.
							if (receiveArrayCurrentNum == receiveArrayNum - 1) {
								if (sendArrayCurrentNum == countEngineMonitor - 1) {
									//OK
								}
								else {
									result = ERROR;
									return result;
								}
							}
							else if (receiveArrayCurrentNum == receiveArrayNum - 2) {
								if (sendArrayCurrentNum == countEngineMonitor - 1) {
									receiveArrayCurrentNum++;
									tmpData = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
									ConversionEquation(param, ii, tmpData);
								}
								else if (sendArrayCurrentNum == countEngineMonitor - 2) {
									if (param.getOpeCode02() != -1) {
										sendArrayCurrentNum++;
										receiveArrayCurrentNum++;
									}
								}
								else {
									result = ERROR;
									return result;
								}
							}
							else if (receiveArrayCurrentNum == receiveArrayNum - 2) {
								if (sendArrayCurrentNum == countEngineMonitor - 2) {
									if (readBuf[receiveArrayCurrentNum + 2] == engineMonitorSendList.get(divCountEngineMonitor).get(sendArrayCurrentNum + 1)) {
										receiveArrayCurrentNum++;
										tmpData = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
										if (param.getOpeCode02() != -1) {
											sendArrayCurrentNum++;
											receiveArrayCurrentNum++;
											if (readBuf[receiveArrayCurrentNum] == param.getOpeCode02()) {
												tmpData <<= 8;
											}
											else {
												result = ERROR;
												return result;
											}
										}
									}
									else {
										tmpData = 0;
										if (param.getOpeCode02() != -1) {
											sendArrayCurrentNum++;
											receiveArrayCurrentNum++;
											if (readBuf[receiveArrayCurrentNum] == param.getOpeCode02()) {
												tmpData <<= 8;
												receiveArrayCurrentNum++;
												tmpData |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
											}
											else {
												result = ERROR;
												return result;
											}
										}
									}
									ConversionEquation(param, ii, tmpData);
								}
								else if (sendArrayCurrentNum == countEngineMonitor - 3) {
									if (param.getOpeCode02() != -1) {
										sendArrayCurrentNum++;
										receiveArrayCurrentNum++;
									}
								}
								else {
									result = ERROR;
									return result;
								}
							}
							else if (sendArrayCurrentNum == countEngineMonitor - 2) {
								receiveArrayCurrentNum++;
								tmpData = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
								if (param.getOpeCode02() != -1) {
									sendArrayCurrentNum++;
									receiveArrayCurrentNum++;
									if (readBuf[receiveArrayCurrentNum] == param.getOpeCode02()) {
										receiveArrayCurrentNum++;
										tmpData <<= 8;
										tmpData |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
									}
									else {
										result = ERROR;
										return result;
									}
								}
								ConversionEquation(param, ii, tmpData);
							}
							else if (sendArrayCurrentNum == countEngineMonitor - 3) {
								if (readBuf[receiveArrayCurrentNum + 2] == engineMonitorSendList.get(divCountEngineMonitor).get(sendArrayCurrentNum + 1)) {
									receiveArrayCurrentNum++;
									tmpData = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
									if (param.getOpeCode02() != -1) {
										sendArrayCurrentNum++;
										receiveArrayCurrentNum++;
										if (readBuf[receiveArrayCurrentNum] == param.getOpeCode02()) {
											tmpData <<= 8;
										}
										else {
											result = ERROR;
											return result;
										}
									}
								}
								else {
									tmpData = 0;
									if (param.getOpeCode02() != -1) {
										sendArrayCurrentNum++;
										receiveArrayCurrentNum++;
										if (readBuf[receiveArrayCurrentNum] == param.getOpeCode02()) {
											if (readBuf[receiveArrayCurrentNum + 2] == engineMonitorSendList.get(divCountEngineMonitor).get(sendArrayCurrentNum + 1)) {
												receiveArrayCurrentNum++;
												tmpData <<= 8;
												tmpData |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
											}
										}
										else {
											result = ERROR;
											return result;
										}
									}
								}
								ConversionEquation(param, ii, tmpData);
							}
							else if (sendArrayCurrentNum == countEngineMonitor - 4) {
								if (param.getOpeCode02() != -1) {
									sendArrayCurrentNum++;
									receiveArrayCurrentNum++;
								}
							}
							else {
								result = ERROR;
								return result;
							}
							sendArrayCurrentNum++;
							receiveArrayCurrentNum++;
						}
					}
					else {
						result = ERROR;
						return result;
					}
				}
			}
			// Same completion rule as the diagnosis read: CHECKING until the last packet, then
			// SUCCESS.
			divCountEngineMonitor++;

			if (divCountEngineMonitor >= engineMonitorSendList.size()) {
				result = SUCCESS;
			}
		}
		else{
			result = ERROR;
		}
		return result;
	}
	//四捨五入
	private double ToHalfAdjust(double dValue, int iDigits) 
	{
        // Rounds half away from zero to iDigits decimals: 1.25 with one digit gives floor(12.5 +
        // 0.5) / 10 = 1.3, and −1.25 gives ceil(−12.5 − 0.5) / 10 = −1.3.
        double dCoef = Math.pow(10, iDigits);
        return dValue > 0 ? Math.floor((dValue * dCoef) + 0.5) / dCoef : Math.ceil((dValue * dCoef) - 0.5) / dCoef;

    }
	/**
	 * Takes the single character after the first '.' in the format, e.g. "%.2f" gives 2; a format
	 * without '.' gives 0.
	 */
	private int GetDigits(String format){
		int res=0;
		int index = format.indexOf(".");
		if(index != -1){
			res = Integer.parseInt(format.substring(index+1, index+2));
		}
		return res;
	}
	/**
	 * Converts one raw engine-monitor value by the parameter's conversion mode into a number and a
	 * display string, then applies range judgment and threshold colors. Names and IDs are written
	 * first so every converted slot is labelled.
	 */
	private void ConversionEquation(SNTEngineParam param, int index,int dataEngineMonitor) {
		Global.GetEngineMonitorData.setStrItemName(param.getItemName(), index);
		Global.GetEngineMonitorData.setStrUnitName(param.getUnitName(), index);
		Global.GetEngineMonitorData.setItemIds(param.getItemID(), index);
		Global.GetEngineMonitorData.setUnitIds(param.getUnitID(), index);

		switch (param.getConvMode()) {
			case Calc:
				// Calc, Map and Special numbers are rounded to the format's decimals before
				// storage, so the range judgment below sees the displayed value.
				double value = Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(param.getConvID(), dataEngineMonitor);
				value = ToHalfAdjust(value, GetDigits(param.getFormat()));
				Global.GetEngineMonitorData.setNumValues(value, index);
				Global.GetEngineMonitorData.setStrValues(Global.m_DBFileReader.GetValueString(param.getFormat(), Global.GetEngineMonitorData.getNumValues()[index]), index);
				break;
			case Map:
				double mapData = Global.m_DBFileReader.GetMapData(param.getConvID(), dataEngineMonitor);
				mapData = ToHalfAdjust(mapData, GetDigits(param.getFormat()));
				Global.GetEngineMonitorData.setNumValues(mapData, index);
				Global.GetEngineMonitorData.setStrValues(Global.m_DBFileReader.GetValueString(param.getFormat(), Global.GetEngineMonitorData.getNumValues()[index]), index);
				break;
			case Pat:
				Global.GetEngineMonitorData.setStrValues(Global.m_DBFileReader.GetPat(param.getConvID(), (byte)dataEngineMonitor), index);
				// Pattern values count as 1.0 only when the pattern text is exactly "ON".
				Global.GetEngineMonitorData.setNumValues((Global.GetEngineMonitorData.getStrValues()[index].equals("ON")) ? 1.0 : 0.0, index);
				if(param.getIsSwitchReplace()) {
					Global.GetEngineMonitorData.setStrValues(Global.GetEngineMonitorData.getStrValues()[index] + "(" + Global.m_DBFileReader.GetSwitch(param.getReplaceSwitchIndex(),(Global.GetEngineMonitorData.getNumValues()[index] == 1.0 )) + ")", index);
				}
				break;
			case Switch:
				// Tests one bit, inverted when active-low. For bit 3 and value 0x08 the bit is 1:
				// active-high gives true (1 ≠ 0), active-low gives false (1 ≠ 1 is false).
				boolean resultTmp = ((dataEngineMonitor >> param.getBit()) & 1) != (param.getIsActiveLow() ? 1 : 0);
				Global.GetEngineMonitorData.setNumValues((resultTmp) ? 1.0 : 0.0, index);
				Global.GetEngineMonitorData.setStrValues(Global.m_DBFileReader.GetSwitch(param.getConvID(),resultTmp), index);
				if(param.getIsSwitchReplace()) {
					Global.GetEngineMonitorData.setStrValues(StringConversion.ConversionNarrow(Global.GetEngineMonitorData.getStrValues()[index]) + "(" + Global.m_DBFileReader.GetSwitch(param.getReplaceSwitchIndex(), resultTmp) + ")", index);
				}
				Global.GetEngineMonitorData.setSwitchIds(param.getConvID(), index);
				break;
			case Special:
				double[] valData = new double[1];
				String[] strData = new String[1];
				Global.m_DBFileReader.GetSpecialData(valData, strData, dataEngineMonitor, param);
				valData[0] = ToHalfAdjust(valData[0], GetDigits(param.getFormat()));
				Global.GetEngineMonitorData.setNumValues(valData[0], index);
				Global.GetEngineMonitorData.setStrValues(strData[0], index);
				break;
		}
		//CODE_JUDGE
		if (param.getIsJudgment()){
			// Out of range means below the lower or above the upper limit. A lower limit above the
			// upper one never flags an error, whatever the value.
			if (	!(Global.GetEngineMonitorData.getNumValues()[index] < param.getLower()) &&
					!(Global.GetEngineMonitorData.getNumValues()[index] > param.getUpper()))
			{
				Global.GetEngineMonitorData.setError(false, index);
			}else{
				if (param.getLower() > param.getUpper()){
					Global.GetEngineMonitorData.setError(false, index);
				}else {
					Global.GetEngineMonitorData.setError(true, index);
				}
			}
		}
		// Thresholds are checked on the rounded number; a color of 0 means neither range matched.
		if(param.isValidIdleThreshold(index)){
			Global.GetEngineMonitorData.setIdleThresholdColor(getIdleThresholdColor(param, Global.GetEngineMonitorData.getNumValues()[index]), index);
		}
		if(param.isValidStopThreshold(index)){
			Global.GetEngineMonitorData.setStopThresholdColor(getStopThresholdColor(param, Global.GetEngineMonitorData.getNumValues()[index]), index);
		}
	}

	/**
	 * Yellow when the value falls in a decision range; red overrides yellow when it also falls in
	 * an expansion range.
	 */
	private int getIdleThresholdColor(SNTEngineParam param, double value){
		int color = 0;

		if(	param.isIdleDecisionMin(value) ||
			param.isIdleDecisionMax(value)	){
			color = Color.YELLOW;
		}
		if(	param.isIdleExpansionMin(value) ||
			param.isIdleExpansionMax(value)	){
			color = Color.RED;
		}
		return color;
	}

	private int getStopThresholdColor(SNTEngineParam param, double value){
		int color = 0;

		if(	param.isStopDecisionMin(value) ||
			param.isStopDecisionMax(value)	){
			color = Color.YELLOW;
		}
		if(	param.isStopExpansionMin(value) ||
			param.isStopExpansionMax(value)	){
			color = Color.RED;
		}
		return color;
	}
	
	/**
	 * Logging read loop: stop logging, select item, read its values in packets, end, then either
	 * go back to select the next item (RETURN) or restart logging once all items are done. Stop
	 * and select are resent up to three times while they fail.
	 */
	public short GetLoggingProcedure(BluetoothService mBTService, byte[] readBuf, short procedureFlg){
		short result = NONE;

		switch (procedureFlg) {
			case PROC_STOP_LOGGING:
				result = StopLoggingReceive(readBuf);
				if(result == SUCCESS){
					ChangeLoggingSend(mBTService, RETRY_FLAG_OFF);
				}
				else if (retryCurrentLogging < 3) {
					// With three resends allowed the request goes out at most four times before
					// ERROR is returned.
					result = CHECKING;
					StopLoggingSend(mBTService, RETRY_FLAG_ON);//ログ停止
				}
				break;

			case PROC_CHANGE_LOGGING:
				result = ChangeLoggingReceive(readBuf);
				if(result == SUCCESS){
					GetLoggingSend(mBTService);
				}
				else if (retryCurrentLogging < 3) {
					result = CHECKING;
					ChangeLoggingSend(mBTService, RETRY_FLAG_ON);//ログを切り替えてください（もう一回）
				}
				break;

			case PROC_GET_LOGGING:
				result = GetLoggingReceive(readBuf);
				// CHECKING means more packets remain for this item; any other result, success or
				// failure, sends the end request.
				if(result == CHECKING){
					LoggingSend(mBTService);
				}
				else{
					EndLoggingSend(mBTService);
				}
				break;

			case PROC_END_LOGGING:
				result = EndLoggingReceive(readBuf);
				if(result == SUCCESS){
					// Only after a successful end is the item counter advanced; RETURN reselects
					// with the new currentLogging.
					result = CheckLoggingItem();
					if (result == SUCCESS) {
						LoggingRestartTrigger(mBTService);
					}
					else if(result == RETURN){
						ChangeLoggingSend(mBTService, RETRY_FLAG_OFF);
					}
				}
				break;

			case PROC_LOGGING_RESTART:
				result = LoggingRestart(readBuf);
				break;
			}
		return result;
	}

	/**
	 * Starts the logging loop with a first, non-retry stop request.
	 */
	public void GetLoggingTrigger(BluetoothService mBTService){
		StopLoggingSend(mBTService, RETRY_FLAG_OFF);
	}

	//ログ停止
	private static final boolean RETRY_FLAG_ON = true;
	/**
	 * Passed to the stop and select sends: OFF resets retryCurrentLogging, ON counts one more
	 * retry.
	 */
	private static final boolean RETRY_FLAG_OFF = false;

	private void StopLoggingSend(BluetoothService mBTService, boolean retryFlg) {
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		if (retryFlg == RETRY_FLAG_OFF) {
			retryCurrentLogging = 0;
		} else {
			retryCurrentLogging++;
		}

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getLoggingData().getOpeCodeStop();

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short StopLoggingReceive(byte[] readBuf) {
		short result;

		if(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03 && readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02, CONV_ARRAY_ECHO)] == Global.m_DBFileReader.getSysData().getLoggingData().getOpeCodeStop()){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02, CONV_ARRAY_DATA)] == 0){//成功
					result = SUCCESS;
					// A successful stop restarts the item loop at item 0 with a fresh
					// Global.GetLoggingData.
					itemsLogging = Global.m_DBFileReader.getSysData().getLoggingList().size();
					currentLogging = 0;
					Global.GetLoggingData = new CGetLoggingData();
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}
		else {
			result = ERROR;
		}
		return result;
	}

	//ログ切り替え
	private void ChangeLoggingSend(BluetoothService mBTService, boolean retryFlg) {

		// Selects the logging item at currentLogging by its opcode; the reply must echo that
		// opcode with 0.
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		if (retryFlg == RETRY_FLAG_OFF) {
			retryCurrentLogging = 0;
		} else {
			retryCurrentLogging++;
		}

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = Global.m_DBFileReader.getSysData().getLoggingList().get(currentLogging).getOpeCode();

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short ChangeLoggingReceive(byte[] readBuf) {
		short result;

		if(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03 && readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02, CONV_ARRAY_ECHO)] == Global.m_DBFileReader.getSysData().getLoggingList().get(currentLogging).getOpeCode()){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02, CONV_ARRAY_DATA)] == 0){//成功
					result = SUCCESS;
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}
		else {
			result = ERROR;
		}
		return result;
	}

	//ログ取得
	private void GetLoggingSend(BluetoothService mBTService){

		// Any byte count other than 1 or 2 is treated as 1.
		RecDataByteCountLogging = Global.m_DBFileReader.getSysData().getLoggingList().get(currentLogging).getRecDataByteCount();
		if((RecDataByteCountLogging != 1)&&(RecDataByteCountLogging != 2)){
			RecDataByteCountLogging = 1;
		}
		
		cntLogging = Global.m_DBFileReader.getSysData().getLoggingList().get(currentLogging).getCount();
		logs = new int[cntLogging];
		dLogs = new double[cntLogging];
		strLogs = new String[cntLogging];
		strLogics = new String[cntLogging];
		loggingDataEx = new CGetLoggingDataEx();

		// For two-byte items twice as many values are requested. With 30 values of two bytes,
		// indices 1–60 go out in packets of 40 and 20 and the split list is [0, 40, 60].
		cntLogging *= RecDataByteCountLogging;
		ArrayList<Byte> tmpArray = new ArrayList<Byte>();
		loggingSendList = new ArrayList<ArrayList<Byte>>();
		loggingSendSplitNumList = new ArrayList<Integer>();
		loggingSendSplitNumList.add(0);

		for(int ii = 0; ii < cntLogging; ii++){
			if(tmpArray.size() >= 40){
				loggingSendList.add(tmpArray);
				loggingSendSplitNumList.add(ii);
				tmpArray = new ArrayList<Byte>();
			}
			// Logged values are requested by position number starting at 1, and the reply echoes
			// these numbers.
			tmpArray.add((byte)(ii+1));
		}
		loggingSendList.add(tmpArray);
		loggingSendSplitNumList.add(cntLogging);

		divCountLogging = 0;
		
		LoggingSend(mBTService);
	}
	/**
	 * Sends the packet selected by divCountLogging; GetLoggingReceive advances that cursor.
	 */
	private void LoggingSend(BluetoothService mBTService){
		countLogging = loggingSendList.get(divCountLogging).size();
		byte[] send = new byte[SEND_ARRAY_NUM_02 + countLogging];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = (byte)countLogging;

		for(int ii = 0; ii < countLogging; ii++){
			send[ii +	SEND_ARRAY_NUM_02] = loggingSendList.get(divCountLogging).get(ii);
		}
		mBTService.write(send);
		TimeoutTimerStart();

		Log.d("com","Logging");
	}
	/**
	 * Parses one packet of logged values with the same look-ahead walk as the diagnosis read,
	 * converting each completed value, and publishes the whole item after its last packet.
	 */
	private short GetLoggingReceive(byte[] readBuf) {
		short result = CHECKING;

		if( readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03 ){
			int sendArrayCurrentNum = 0;
			int receiveArrayCurrentNum = 2;
			int startIndex = loggingSendSplitNumList.get(divCountLogging);
			int endIndex = loggingSendSplitNumList.get(divCountLogging + 1);
			int dataNum = UnsignedTypeCast.TypeCastUByteToInt(readBuf[SEND_ARRAY_NUM_01]);
			int receiveArrayNum = dataNum + 2;
			SNTLoggingItem  param = Global.m_DBFileReader.getSysData().getLoggingList().get(currentLogging);

			for(int ii = startIndex; ii < endIndex; ii++){
				if(readBuf[receiveArrayCurrentNum] == (byte) (ii + 1)){
					if(receiveArrayCurrentNum < receiveArrayNum -2){
						if (readBuf[receiveArrayCurrentNum + 2] == loggingSendList.get(divCountLogging).get(sendArrayCurrentNum + 1)){
							receiveArrayCurrentNum++;
							if(RecDataByteCountLogging == 2){
								// With two-byte values, an even position is the high byte and the
								// next odd one the low byte of logs[ii/2]: positions 4 and 5
								// holding 0x01 and 0x90 give logs[2] = 400, converted when the low
								// byte arrives.
								if(ii%2 == 0){
									logs[(ii/2)] = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
								}
								else{
									logs[(ii/2)] <<= 8;
									logs[(ii/2)] |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
									ConversionEquationLogging(param, (ii/2), logs[(ii/2)]);
								}
							}
							else{
								logs[ii] = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
								ConversionEquationLogging(param, ii, logs[ii]);
							}
						}
					}
					else{
						if(receiveArrayCurrentNum == receiveArrayNum - 1){
							if (sendArrayCurrentNum == countLogging - 1) {
								//OK
							}
							else {
								result = ERROR;
								return result;
							}
						}
						else if(sendArrayCurrentNum == countLogging - 1){
							// On the last code of the packet, an even position under two-byte mode
							// would leave a value without its low byte, so it gives ERROR.
							receiveArrayCurrentNum++;
							if(RecDataByteCountLogging == 2){
								if(ii%2 == 0){
									result = ERROR;
									return result;
								}
								else{
									logs[(ii/2)] <<= 8;
									logs[(ii/2)] |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
									ConversionEquationLogging(param, (ii/2), logs[(ii/2)]);
								}
							}
							else{
								logs[ii] = UnsignedTypeCast.TypeCastUByteToInt(readBuf[receiveArrayCurrentNum]);
								ConversionEquationLogging(param, ii, logs[ii]);
							}
						}
						else if(sendArrayCurrentNum != countLogging - 2){
							result = ERROR;
							return result;
						}
					}
				}
				else{
					result = ERROR;
					return result;
				}
				sendArrayCurrentNum++;
				receiveArrayCurrentNum++;
			}
			divCountLogging++;
			//ここでデータ表示
			if (divCountLogging >= loggingSendList.size()) {//最後の処理
				// After the last packet the arrays, names and the extra server data are handed to
				// Global.GetLoggingData, passing −1 as the index.
				Global.GetLoggingData.setLogData(logs, -1);
				Global.GetLoggingData.setStrValues(strLogs, -1);
				Global.GetLoggingData.setStrItemName(Global.m_DBFileReader.getSysData().getLoggingList().get(currentLogging).getItemName(), -1);
				Global.GetLoggingData.setStrUnitName(Global.m_DBFileReader.getSysData().getLoggingList().get(currentLogging).getUnitName(), -1);
				loggingDataEx.setLogics(strLogics);
				loggingDataEx.setValues(strLogs);
				Global.GetLoggingData.setForServerData(loggingDataEx, -1);
				result = SUCCESS;
			}
		}
		else{
			result = ERROR;
		}

		return result;
	}
	/**
	 * Converts one logged value. Unlike the engine monitor, Switch items treat any non-zero value
	 * as on, and only Switch items fill strLogics; no rounding is applied.
	 */
	private void ConversionEquationLogging(SNTLoggingItem param, int index,int dataLogging) {
		loggingDataEx.setItemId(param.getItemID());
		loggingDataEx.setUnitId(param.getUnitID());
		switch (param.getConvMode()) {
			case Calc:
				dLogs[index] = Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(param.getConvID(), dataLogging);
				strLogs[index] = Global.m_DBFileReader.GetValueString(param.getFormat(), dLogs[index]);
				break;
			case Map:
				dLogs[index] = Global.m_DBFileReader.GetMapData(param.getConvID(), dataLogging);
				strLogs[index] = Global.m_DBFileReader.GetValueString(param.getFormat(), dLogs[index]);
				break;
			case Pat:
				strLogs[index] = Global.m_DBFileReader.GetPat(param.getConvID(), (byte)dataLogging);
				dLogs[index] = (strLogs[index].equals("ON")) ? 1.0 : 0.0;
				break;
			case Switch:
				boolean resultTmp = dataLogging != 0;
				dLogs[index] = (resultTmp) ? 1.0 : 0.0;
				strLogs[index] = Global.m_DBFileReader.GetSwitch(param.getConvID(),resultTmp);
				strLogics[index] = (resultTmp) ? "1" : "0";
				loggingDataEx.setIsSwitch(true);
				loggingDataEx.setSwitchId(param.getConvID());
				break;
			case Special:
				double[] valData = new double[1];
				String[] strData = new String[1];
				Global.m_DBFileReader.GetSpecialData(valData, strData, dataLogging, param);
				dLogs[index] = valData[0];
				strLogs[index] = strData[0];
				break;
		}
	}
	/**
	 * Advances to the next logging item and returns RETURN while items remain, SUCCESS after the
	 * last one.
	 */
	private short CheckLoggingItem(){
		short result;

		currentLogging++;
		if(currentLogging < itemsLogging){
			result = RETURN;
		}
		else{
			result = SUCCESS;
		}
		return result;
	}
	private void EndLoggingSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = 0;

		mBTService.write(send);
		TimeoutTimerStart();
	}
	private short EndLoggingReceive(byte[] readBuf) {
		short result;

		if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) ){
			if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == 0){
				if(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]	== ANSWER_OK) {
					result = SUCCESS;
				}
				else{
					result = ERROR;
				}
			}
			else{
				result = ERROR;
			}
		}
		else
		{
			result = ERROR;
		}
		return result;
	}
	
	public void EndDiagnostic(BluetoothService mBTService){
	}
	
	/**
	 * Sends the prebuilt gauge packet with the current diagnosis opcode placed in its last slot;
	 * it does nothing until SetGaugeSendData has found all three gauge parameters.
	 */
	public void GetGaugeSend(BluetoothService mBTService){

		if(gaugeParamIndex != null && GaugeSendDataSetFlg){//検索結果よりデータがあるか判断

			sendDataGauge[countTacho + SEND_ARRAY_NUM_02 - 1] = gaugeDiagArray.get(currentTacho).byteValue();//BYTEでセットする必要あり

			mBTService.write(sendDataGauge);
			TimeoutTimerStart();

			Log.d("com","TachoMeter");
		}
	}
	
	/**
	 * Builds the gauge request: engine-hours code pairs, then the gauge codes chosen by check
	 * code, then one slot for a rotating diagnosis code. GaugeSendDataSetFlg becomes true only
	 * when everything is found, and GetGaugeSend checks it.
	 */
	public void SetGaugeSendData(){
		GaugeSendDataSetFlg = false;
		gaugeSendData = SelectGaugeOPCode();
		gaugeParamIndex = SerchOPCode(gaugeSendData);
		// The 0xAF prefix becomes part of gaugeSendData itself, so GetGaugeReceive shifts both
		// reply positions and code indices by one.
		if (Global.IsUpdateCodeNeed && gaugeSendData != null) {
			int cnt  = gaugeSendData.length;
			byte[] buf = new byte[cnt + 1];
			buf[0] = (byte) 0xAF;
			for (int ii = 0; ii < cnt; ii++) {
				buf[ii + 1] = gaugeSendData[ii];
			}
			gaugeSendData = null;
			gaugeSendData = buf;
		}
		// Rebuilds the diagnosis opcode list whose entries rotate through the last slot of the
		// packet.
		GetDiagnosisCode();

		currentTacho = 0;
		if(gaugeParamIndex != null){
			cntTacho = Global.m_DBFileReader.getSysData().getEngineHoursList().size();
			// With one engine-hours entry and the five gauge codes without prefix, countTacho is 2
			// + 5 + 1 = 8 and the packet is 10 bytes, with the diagnosis slot at index 9.
			countTacho = cntTacho * 2 + gaugeSendData.length + 1;
			sendDataGauge = new byte[SEND_ARRAY_NUM_02 + countTacho];

			sendDataGauge[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
			sendDataGauge[SEND_ARRAY_NUM_01] = (byte) countTacho;

			int k = 0;
			SNTEngineParam param;

			for (int ii = 0; ii < cntTacho * 2; ii++) {

				//値取得
				param = Global.m_DBFileReader.getSysData().getEngineHoursList().get(k);
				sendDataGauge[ii + SEND_ARRAY_NUM_02] = param.getOpeCode01();
				ii++;
				sendDataGauge[ii + SEND_ARRAY_NUM_02] = param.getOpeCode02();
				k++;
			}
			for (int ii = cntTacho * 2; ii < countTacho - 1; ii++) {
				sendDataGauge[ii + SEND_ARRAY_NUM_02] = gaugeSendData[ii - cntTacho * 2];//CODE_NUMBER//エンジン回転・冷却水温
			}

			GaugeSendDataSetFlg = true;
		}
	}
	
	/**
	 * Picks the gauge opcode set by stored check code. A set starts with the two engine-speed
	 * codes and the temperature code, followed by one or two voltage codes. Check codes not listed
	 * return null, which turns the gauge off.
	 */
	private byte[] SelectGaugeOPCode(){
		byte[] result = null;

		switch (Global.m_DBFileReader.getSysData().getCheckCode()) {
			case 0:
			case 5:
				result = new byte[] {0x00, 0x01, 0x40, 0x05};
				//0x40 05 搭載車両電圧
				break;
			case 3:
			case 4:
				result = new byte[] {0x00, 0x01, 0x40, 0x06, 0x07};
				//0x40 06 搭載車両電圧
				break;
			case 6:
			case 4099:
			case 4100:
			case 4101:
			case 4104:
			case 4112:
				result = new byte[] {0x00, 0x01, 0x42, 0x08, 0x09};
				//0x42 08 搭載車両電圧（診断用）
				break;
			case 1:
			case 2:
			case 7:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 4096:
			case 4097:
			case 4098:
			case 4102:
				result = new byte[] {0x00, 0x01, 0x40, 0x08, 0x09};
				//0x40 08 搭載車両電圧（診断用）
				break;
		}
		return result;
	}
	/**
	 * Finds the monitored engine parameters matching each gauge code and copies their limits into
	 * Global.GetGaugeData. It returns the indices [speed, temperature, voltage], or null unless
	 * all three were found.
	 */
	private int[] SerchOPCode(byte[] opCode){
		int[] result = null;

		if(opCode != null){
			result = new int[3];
			boolean[] check = new boolean[3];
			SNTEngineParam param;
			int Cnt;

			Cnt = Global.m_DBFileReader.getSysData().getEngineParamList().size();

			for(int i=0;i<Cnt;i++){
				param = Global.m_DBFileReader.getSysData().getEngineParamList().get(i);
				if(!param.getIsNotMonitor()){
					if(	(param.getOpeCode01() == opCode[0])	&&
							(param.getOpeCode02() == opCode[1])){
						result[0] = i;
						check[0] = true;
						Global.GetGaugeData.setEngineSpeedMax((float) param.getMaxValue());
						Global.GetGaugeData.setEngineSpeedMin((float) param.getMinValue());
					}
					else if((param.getOpeCode01() == opCode[2])	&&
							(param.getOpeCode02() == (byte)0xFF)){
						// For temperature the first matching parameter wins; speed and voltage
						// keep the last match in list order.
						if(check[1] == false){//先に見つかったものを優先
							result[1] = i;
							check[1] = true;
							Global.GetGaugeData.setTemperatureMax((float) param.getMaxValue());
							Global.GetGaugeData.setTemperatureMin((float) param.getMinValue());
						}
					}
					else if(opCode.length == 5){
						if(	(param.getOpeCode01() == opCode[3])	&&
								(param.getOpeCode02() == opCode[4])){
							result[2] = i;
							check[2] = true;
							Global.GetGaugeData.setVoltageMax((float) param.getMaxValue());
							Global.GetGaugeData.setVoltageMin((float) param.getMinValue());
						}
					}
					else if(opCode.length == 4){
						if(	(param.getOpeCode01() == opCode[3])	&&
								(param.getOpeCode02() == (byte)0xFF)){
							result[2] = i;
							check[2] = true;
							Global.GetGaugeData.setVoltageMax((float) param.getMaxValue());
							Global.GetGaugeData.setVoltageMin((float) param.getMinValue());
						}
					}
				}
			}
			if(!(check[0] && check[1] && check[2])){
				result = null;
			}
		}
		return result;
	}
	//---------- メーター処理END



    //---------- 診断コード取得
	private void GetDiagnosisCode(){

		// Collects one opcode per diagnosis parameter for the gauge rotation; itemsTacho counts
		// the codes those parameters can yield.
		SNTDiagParam param;

        itemsTacho = 0;
        int Cnt = Global.m_DBFileReader.getSysData().getDiagParamList().size();
        gaugeDiagArray = new ArrayList<Byte>();

        for (int ii = 0; ii < Cnt; ii++) {
            //何件あるのか取得
            itemsTacho += Global.m_DBFileReader.getSysData().getDiagParamList().get(ii).getDiagCode().length;

            //診断コードの取得
            param = Global.m_DBFileReader.getSysData().getDiagParamList().get(ii);

			gaugeDiagArray.add(Byte.valueOf(param.getOpeCode()));

        }
	}
	//---------- 診断コード取得END

    public short GetGaugeReceive(byte[] readBuf){
		// Parses a gauge reply: engine hours first (all counters must agree), then speed,
		// temperature and voltage, then the rotating diagnosis code. Any echo mismatch returns
		// ERROR before later values are converted.
		short result;

		// The reply repeats the header and holds an echo/value pair for every code sent, so its
		// count byte is twice countTacho.
		if((readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&	(readBuf[SEND_ARRAY_NUM_01] == countTacho * 2) ){

			int[] hours = new int[cntTacho];
			SNTEngineParam param;
			int k = 0;

			for (int ii = 0; ii < cntTacho * 2; ii++) {
				param = Global.m_DBFileReader.getSysData().getEngineHoursList().get(k);
				if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode01()) {
					hours[k] = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]);
					ii++;
					if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode02()) {
						hours[k] <<= 8;
						hours[k] |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + 2,CONV_ARRAY_DATA)]);
						k++;
					}
					else {
						result = ERROR;
						return result;
					}
				}
				else {
					result = ERROR;
					return result;
				}
			}
			if (cntTacho > 0) {
				Arrays.sort(hours);
				if (hours[0] == hours[hours.length - 1]) {
					Global.GetGaugeData.setTotalTime((float) (Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(Global.m_DBFileReader.getSysData().getEngineHoursList().get(0).getConvID(), hours[0])));
				}
				else {
					result = ERROR;
					return result;
				}
			}

			int offset = 0;
			int  offsetData = 0;
			// offset shifts request positions past the 0xAF code in the packet, and offsetData
			// skips it within gaugeSendData.
			if (Global.IsUpdateCodeNeed) {
				offset = 1;
				offsetData = 1;
			}//エンジン回転 FH
			// Engine speed is the two codes right after the hours block, combined big-endian.
			if(readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02+0+offset,CONV_ARRAY_ECHO)] == gaugeSendData[offsetData+0] && readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02+1+offset,CONV_ARRAY_ECHO)] == gaugeSendData[offsetData+1]){

                param = Global.m_DBFileReader.getSysData().getEngineParamList().get(gaugeParamIndex[0]);
				int dataEngineMonitor = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(cntTacho*2+SEND_ARRAY_NUM_02+0+offset,CONV_ARRAY_DATA)]);
				dataEngineMonitor <<= 8;
                dataEngineMonitor |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(cntTacho*2+SEND_ARRAY_NUM_02+1+offset,CONV_ARRAY_DATA)]);
                ConversionEquationTachoMeter(param, 0,dataEngineMonitor);
            }
			else{
				result = ERROR;
				return result;
			}
            
            //---------- 冷却水温 FH
            if(readBuf[ConvertReceivedArrayNumber(cntTacho*2+SEND_ARRAY_NUM_02+2+offset,CONV_ARRAY_ECHO)] == gaugeSendData[offsetData+2]){
                // Temperature is a single byte.
                param = Global.m_DBFileReader.getSysData().getEngineParamList().get(gaugeParamIndex[1]);
                
                int dataEngineMonitor = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(cntTacho*2+SEND_ARRAY_NUM_02+2+offset,CONV_ARRAY_DATA)]);
                ConversionEquationTachoMeter(param, 1, dataEngineMonitor);
            }
			else{
				result = ERROR;
				return result;
			}
            //---------- 冷却水温END
            
            //---------- 搭載車両電圧(診断用)FH
			if(countTacho - 1 - cntTacho*2 == (offset)+5) {
				if (readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02 + 3 + offset, CONV_ARRAY_ECHO)] == gaugeSendData[offsetData + 3] && readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02 + 4 + offset, CONV_ARRAY_ECHO)] == gaugeSendData[offsetData + 4]) {

					param = Global.m_DBFileReader.getSysData().getEngineParamList().get(gaugeParamIndex[2]);

					int dataEngineMonitor = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02 + 3 + offset, CONV_ARRAY_DATA)]);
					dataEngineMonitor <<= 8;
					dataEngineMonitor |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02 + 4 + offset, CONV_ARRAY_DATA)]);
					ConversionEquationTachoMeter(param, 2, dataEngineMonitor);
				} else {
					result = ERROR;
					return result;
				}
			}
			else if(countTacho - 1 - cntTacho*2 == (offset)+4){
				if(readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02 + 3 + offset, CONV_ARRAY_ECHO)] == gaugeSendData[offsetData + 3]) {

					param = Global.m_DBFileReader.getSysData().getEngineParamList().get(gaugeParamIndex[2]);

					int dataEngineMonitor = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(cntTacho * 2 + SEND_ARRAY_NUM_02 + 3 + offset, CONV_ARRAY_DATA)]);
					ConversionEquationTachoMeter(param, 2, dataEngineMonitor);
				} else {
					result = ERROR;
					return result;
				}
			}
			else{
				result = ERROR;
				return result;
			}
            //---------- 搭載車両電圧(診断用)END
		    //---------- 診断コードの取得

			int bit;
			int index = 0;
			int data;
			SNTDiagParam paramDiag;
			paramDiag = Global.m_DBFileReader.getSysData().getDiagParamList().get(currentTacho);

			// The diagnosis slot comes after the hours block and all gauge codes, matching the
			// index GetGaugeSend writes.
			if(readBuf[ConvertReceivedArrayNumber(cntTacho*2+SEND_ARRAY_NUM_02+gaugeSendData.length,CONV_ARRAY_ECHO)] == gaugeDiagArray.get(currentTacho).byteValue()){
					
					data = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(cntTacho*2+SEND_ARRAY_NUM_02+gaugeSendData.length,CONV_ARRAY_DATA)]);
            
					bit = 1;
					for (int jj = 0; jj < 8; jj++) {
						if((paramDiag.getEnableBit() & bit) != 0) {
							if(index < itemsTacho) {
								// A set bit in any enabled position marks the check-engine state,
								// and it stays set for the rest of the rotation.
								isCheckEngine |= ((data & bit) != 0);
								Global.GetGaugeData.setLogics(isCheckEngine);
								index++;
							}
						}
						bit <<= 1;
					}
					currentTacho++;
					// After the last diagnosis parameter, the logic is cleared if no bit was set
					// during the whole rotation, and the rotation starts again.
					if(currentTacho >= gaugeDiagArray.size()) {//最後
						if(!isCheckEngine){
							Global.GetGaugeData.clearLogic();
						}
						isCheckEngine = false;
						currentTacho = 0;
					}
			}
			else{
				result = ERROR;
				return result;
			}
				//---------- 診断コードの取得END
			result = SUCCESS;
		}
		else
		{
			result = ERROR;
		}
		return result;
	}
    
    private void ConversionEquationTachoMeter(SNTEngineParam param, int index,int dataEngineMonitor) {
        
		// Only Calc, Map and Special update a gauge value; for other modes the previous gauge
		// value stays. index selects speed (0), temperature (1) or voltage (2).
		switch (param.getConvMode()) {
			case Calc:

				switch (index) {
                    case 0:
                        Global.GetGaugeData.setEngineSpeed((float)Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(param.getConvID(), dataEngineMonitor));
                        break;
                    case 1:
                        Global.GetGaugeData.setTemperature((float)Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(param.getConvID(), dataEngineMonitor));
                        break;
                    case 2:
                        Global.GetGaugeData.setVoltage((float)Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(param.getConvID(), dataEngineMonitor));
                        break;
				}
				
				break;
			case Map:
				
				switch (index) {
					case 0:
						Global.GetGaugeData.setEngineSpeed((float)Global.m_DBFileReader.GetMapData(param.getConvID(), dataEngineMonitor));
						break;
					case 1:
						Global.GetGaugeData.setTemperature((float)Global.m_DBFileReader.GetMapData(param.getConvID(), dataEngineMonitor));
						break;
					case 2:
						Global.GetGaugeData.setVoltage((float)Global.m_DBFileReader.GetMapData(param.getConvID(), dataEngineMonitor));
						break;
				}
				break;
				
			case Special:
				double[] valData = new double[1];
				String[] strData = new String[1];
                Global.m_DBFileReader.GetSpecialData(valData, strData, dataEngineMonitor, param);

				switch (index) {
                    case 0:
                        Global.GetGaugeData.setEngineSpeed((float)valData[0]);
                        break;
                    case 1:
                        Global.GetGaugeData.setTemperature((float)valData[0]);
                        break;
                    case 2:
                        Global.GetGaugeData.setVoltage((float)valData[0]);
                        break;
				}
				break;
		}
	}
    
    //稼働時間の取得
    public void GetOperatingTimeSend(BluetoothService mBTService) {
        // Requests the per-rpm operating-hours counters and then the engine-hours counters, two
        // codes each, in one packet.
        cntRpm = Global.m_DBFileReader.getSysData().getRpmOpeHoursList().size();
        cntTotal = Global.m_DBFileReader.getSysData().getEngineHoursList().size();
        SNTEngineParam param;
        int k = 0;
        countOpTime = cntRpm * 2 + cntTotal * 2;
        byte[] send = new byte[SEND_ARRAY_NUM_02 + countOpTime];
        
        send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
        send[SEND_ARRAY_NUM_01] = (byte) countOpTime;
        for (int ii = 0; ii < cntRpm * 2; ii++) {
            param = Global.m_DBFileReader.getSysData().getRpmOpeHoursList().get(k);
            send[ii + SEND_ARRAY_NUM_02] = param.getOpeCode01();
            ii++;
            send[ii + SEND_ARRAY_NUM_02] = param.getOpeCode02();
            k++;
        }
        k = 0;
        for (int ii = cntRpm * 2; ii < countOpTime; ii++) {
            
            //値取得
            param = Global.m_DBFileReader.getSysData().getEngineHoursList().get(k);
            send[ii + SEND_ARRAY_NUM_02] = param.getOpeCode01();
            ii++;
            send[ii + SEND_ARRAY_NUM_02] = param.getOpeCode02();
            k++;
        }
        
        mBTService.write(send);
        TimeoutTimerStart();
        
        Log.d("com","DriveTime");
    }
    
    /**
     * Fills Global.GetOperatingTimeData with one entry per rpm counter plus a final entry, at
     * index cntRpm, for the total hours, which are accepted only when all engine-hours counters
     * agree.
     */
    public short GetOperatingTimeReceive(byte[] readBuf){
        short result = CHECKING;
        int data[];
        if( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
           (readBuf[SEND_ARRAY_NUM_01] == countOpTime * 2) ){//セット数
			Global.GetOperatingTimeData = new CGetOperatingTimeData(cntRpm+1);
            
            data = new int[cntTotal];
            SNTEngineParam param;
            int k = 0;
            
            for(int ii = 0; ii < cntRpm * 2; ii++){
                param = Global.m_DBFileReader.getSysData().getRpmOpeHoursList().get(k);
                // Rpm entries flagged as not monitored are not read.
                if(!param.getIsNotMonitor()){
                    if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode01()) {
						int dataRpmTime = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]);
						if (param.getOpeCode02() != -1 ) {
							ii++;
							if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode02()) {
								dataRpmTime <<= 8;
								dataRpmTime |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + 2,CONV_ARRAY_DATA)]);
							}
							else {
								result = ERROR;
								return result;
							}
						}
						ConversionEquationOperatingTime(param, k, dataRpmTime);
                        k++;
                    }
                    else {
                        result = ERROR;
                        return result;
                    }
                }
            }
            k = 0;
            for(int ii = cntRpm*2; ii < countOpTime; ii++){
                param = Global.m_DBFileReader.getSysData().getEngineHoursList().get(k);
                if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode01()) {
                    data[k] = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_DATA)]);
                    ii++;
                    if (readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_02,CONV_ARRAY_ECHO)] == param.getOpeCode02()) {
                        data[k] <<= 8;
                        data[k] |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ConvertReceivedArrayNumber(ii + 2,CONV_ARRAY_DATA)]);
                        k++;
                    }
                    else {
                        result = ERROR;
                        return result;
                    }
                }
                else {
                    result = ERROR;
                    return result;
                }
            }
            if (cntTotal > 0) {
                Arrays.sort(data);
                if (data[0] == data[data.length-1]) {
                    SNTEngineParam ptrParam = Global.m_DBFileReader.getSysData().getEngineHoursList().get(0);
                    // The total uses the first engine-hours entry's conversion and goes into the
                    // slot after the rpm entries.
                    ConversionEquationOperatingTime(ptrParam, cntRpm, data[0]);

                    result = SUCCESS;
                }
                else {
                    result = ERROR;
                }
            }
        }
        else
        {
            result = ERROR;
        }
        return result;
    }
    
    //エンジン記録の取得
    public void GetEngineRecordSend(BluetoothService mBTService) {
        // Builds one request with each record's codes, each followed by the codes of the time
        // entry at the same index when one exists. One-byte entries add one code and two-byte
        // entries two, so a one-byte record with a two-byte time gives three codes. It sends
        // nothing when there are no records.
        cntEngineRecord = Global.m_DBFileReader.getSysData().getEngineRecordList().size();
		byte cnt;
		if (cntEngineRecord == 0) {
			return;
		}

        ArrayList<SNTEngineParam> paramList = Global.m_DBFileReader.getSysData().getEngineRecordList();
        ArrayList<SNTEngineParam> timeList = Global.m_DBFileReader.getSysData().getEngineRecordTimeList();
		cntEngineRecordTime = timeList.size();
        cnt = 0;
        for (int ii = 0; ii < cntEngineRecord; ii++) {
            if(paramList.get(ii).getOpeCode02() != -1){
                cnt += 2;
            }
            else{
                cnt++;
            }
            if(ii < cntEngineRecordTime){
                if(timeList.get(ii).getOpeCode02() != -1){
                    cnt += 2;
                }
                else{
                    cnt++;
                }
            }

        }
		cntEngineRecordOpeCode = cnt;
        byte[] send = new byte[SEND_ARRAY_NUM_02 + cnt];
        
        send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
        send[SEND_ARRAY_NUM_01] = cnt;
        
        int ofs = 0;
        for (int ii = 0; ii < cntEngineRecord; ii++) {
            //値取得
            send[ofs + SEND_ARRAY_NUM_02] = paramList.get(ii).getOpeCode01();
			ofs++;
			if(paramList.get(ii).getOpeCode02() != -1){
                send[ofs + SEND_ARRAY_NUM_02] = paramList.get(ii).getOpeCode02();
				ofs++;
            }
            if(ii < cntEngineRecordTime){
                send[ofs + SEND_ARRAY_NUM_02] = timeList.get(ii).getOpeCode01();
				ofs++;
				if(timeList.get(ii).getOpeCode02() != -1){
                    send[ofs + SEND_ARRAY_NUM_02] = timeList.get(ii).getOpeCode02();
					ofs++;
                }
            }
        }
        
        mBTService.write(send);
        TimeoutTimerStart();
    }
    
	/**
	 * Reads the engine record reply as a plain sequence of echo/value pairs, using ofs++ to step
	 * one byte at a time. Without records it returns 0 (SUCCESS) at once. SUCCESS is set only
	 * after a time entry decodes; with no time entries the result stays CHECKING.
	 */
	public short GetEngineRecordReceive(byte[] readBuf){
		short result = CHECKING;
		short s = 0;
		SNTEngineParam param;
		SNTEngineParam paramTime;
		if (cntEngineRecord == 0) {
			return s;
		}

		// The expected length is cast to byte to match how the count byte was sent.
		if ( (readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) && (readBuf[SEND_ARRAY_NUM_01] == (byte) (cntEngineRecordOpeCode * 2)) ){//セット数
			Global.GetEngineRecordData = new CGetEngineRecordData(cntEngineRecord);
            int ofs = 0;

			for(int ii = 0; ii < cntEngineRecord; ii++){
                param = Global.m_DBFileReader.getSysData().getEngineRecordList().get(ii);
                if(ii < cntEngineRecordTime){
                    paramTime = Global.m_DBFileReader.getSysData().getEngineRecordTimeList().get(ii);
                }
                else{
                    paramTime = new SNTEngineParam();
                }

				// Each ofs++ reads the current slot and then advances, so an echo and its value
				// are consumed in order: echo at ofs, value at ofs + 1.
				if (readBuf[ofs++ + SEND_ARRAY_NUM_02] == param.getOpeCode01())
				{
					int data = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ofs++ + SEND_ARRAY_NUM_02]);
                    if(param.getOpeCode02() != -1){
                        if (readBuf[ofs++ + SEND_ARRAY_NUM_02] == param.getOpeCode02()) {
                            data <<= 8;
                            data |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ofs++ + SEND_ARRAY_NUM_02]);
                        }
                        else {
                            result = ERROR;
                            break;
                        }
					}
					ConversionEquationEngineRecord(param, ii,data);

					if(ii < cntEngineRecordTime){
						if (readBuf[ofs++ + SEND_ARRAY_NUM_02] == paramTime.getOpeCode01()) {
                            int dataTime = UnsignedTypeCast.TypeCastUByteToInt(readBuf[ofs++ + SEND_ARRAY_NUM_02]);
                            if(paramTime.getOpeCode02() != -1){
								if (readBuf[ofs++ + SEND_ARRAY_NUM_02] == paramTime.getOpeCode02()) {
                                    dataTime <<= 8;
                                    dataTime |= UnsignedTypeCast.TypeCastUByteToInt(readBuf[ofs++ + SEND_ARRAY_NUM_02]);
                                }
                                else {
                                    result = ERROR;
                                    break;
                                }
                            }
							ConversionEquationEngineRecordTime(paramTime, ii, dataTime);
                            result = SUCCESS;
                        }
                        else {
                            result = ERROR;
                            break;
                        }
                    }
                }
                else {
                    result = ERROR;
                    break;
                }
            }
        }
        else
        {
            result = ERROR;
        }
        return result;
    }

    /**
     * Stores one operating-time entry: name, unit, ID, the value from the external expression, and
     * its formatted text.
     */
    private void ConversionEquationOperatingTime(SNTEngineParam param, int index,int dataTime) {
        Global.GetOperatingTimeData.setStrItemName(param.getItemName(), index);
        Global.GetOperatingTimeData.setStrUnitName(param.getUnitName(), index);
        Global.GetOperatingTimeData.setItemIds(param.getItemID(), index);
        Global.GetOperatingTimeData.setNumValues(Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(param.getConvID(), dataTime), index);
        Global.GetOperatingTimeData.setStrValues(Global.m_DBFileReader.GetValueString(param.getFormat(), Global.GetOperatingTimeData.getNumValues()[index]), index);
    }
    
	private void ConversionEquationEngineRecord(SNTEngineParam param, int index,int data) {
		Global.GetEngineRecordData.setItems(Global.m_DBFileReader.GetItemName(param.getItemID()), index);
		Global.GetEngineRecordData.setItemIds(param.getItemID(), index);
		Global.GetEngineRecordData.setUnitIds(param.getUnitID(), index);

		// The reverse-count mark is set only for opcode 0xD3 with a value of 0xFF.
		boolean isReverseCount = (!(param.getOpeCode01() == (byte)0xD3))||(data != 0xFF) ? false:true;
		Global.GetEngineRecordData.setIsReverseCount(isReverseCount, index);
		switch (param.getConvMode()) {
			case Calc:
				double value = Global.m_DBFileReader.getCalcExternal().ExternalExpressionInvoke(param.getConvID(), data);
				Global.GetEngineRecordData.setEngineRecords(Global.m_DBFileReader.GetValueString(param.getFormat(),value) + "[" + Global.m_DBFileReader.GetUnitName(param.getUnitID()) + "]", index);
				break;
			case Special:
				double[] valData = new double[1];
				String[] strData = new String[1];
				Global.m_DBFileReader.GetSpecialData(valData, strData, data, param);
				Global.GetEngineRecordData.setEngineRecords(strData[0], index);
				break;
		}

	}

	private void ConversionEquationEngineRecordTime(SNTEngineParam param, int index,int data) {
		// For the time entry, the reverse-count mark needs opcodes 0xD4 and 0xD5 and a value of
		// 0xFFFF.
		boolean isReverseCount = (!(param.getOpeCode01() == (byte)0xD4) || !(param.getOpeCode02() == (byte)0xD5))||(data != 0xFFFF) ? false:true;
		Global.GetEngineRecordData.setIsReverseCountTime(isReverseCount, index);
		switch (param.getConvMode()) {
			case Calc:
				int scc = Global.m_DBFileReader.getSysData().getCheckCode();
				double resol = 10.0;
				// Raw time is divided by 10, or by 5 for the listed check codes, and shown with
				// one decimal: a value of 125 gives "12.5" or "25.0".
				switch (scc) {
					case 34:
					case 38:
					case 39:
					case 40:
						resol = 5.0;
						break;
				}

				double value = (double)data / resol;
				Global.GetEngineRecordData.setEngineRecordTimes(Global.m_DBFileReader.GetValueString("%.1f",value), index);
				break;
		}
	}

    /**
     * Three-second variant used for the first init packet; on expiry it only clears the timer.
     */
    public void TimeoutTimerStart(BluetoothService mBTService){
		
		if(mTimeoutTimer == null){
			 mTimeoutTimer = new Timer(true);
			 mTimeoutTimer.schedule(new TimerTask()
			 {
				@Override
				public void run() {
					Log.d("com","timerIn1 ");

					TimeoutTimerStop();
				}

			 },3000); // 3000msec
		}
	}

	//無通信状態でタイムアウト
    public void TimeoutTimerStart(){
		
		// Five-second no-reply deadline. On expiry the dialog and toast work is posted to
		// mHandler, because a TimerTask runs on its own thread and Android UI must be touched on
		// the handler's thread. The session state is reset directly from the timer thread.
		if(mTimeoutTimer == null){
			 mTimeoutTimer = new Timer(true);
			 mTimeoutTimer.schedule(new TimerTask()
			 {
				@Override
				public void run() {
					Log.d("com","timerIn2 ");
					mHandler.post(new Runnable()
					{
						@Override
						public void run(){
							//プログレスダイアログ終了
							if(Global.CommentDialog != null){
								Global.CommentDialog.close();
								Global.CommentDialog = null;
							}
							ProgressDialogEnd();

							Log.e("Com", "Timeout Error");
							Toast.makeText(mContext, mContext.getString(R.string.bt_timeout), Toast.LENGTH_SHORT).show();
						}
					});

					//ループ停止
					PeriodicalCommunicationStop();

					TimeoutTimerStop();

					// Marking the link as lost makes the periodic loop, if it is started again,
					// take its teardown branch.
					Global.RunBlockFlg = false;
					Global.BTConnectionSuccessFlg = false;
					Global.comProcFlg = PROC_STOP;

				}
				
			 },5000); // 5000msec
		}
	}

    //タイマー停止	
    public void TimeoutTimerStop() {

		// Cancels and clears the pending deadline so the next TimeoutTimerStart can arm a new one.
		if( mTimeoutTimer != null){
			 Log.d("com","timerStop ");

			 mTimeoutTimer.cancel();
			 mTimeoutTimer = null;

		}
	}
    
    public void PeriodicalCommunicationStart() {
        
        // Starts polling only with a live link and loaded tables, and only once: an existing timer
        // is left running.
        if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
			EngineMonitorRunCount = 0;
			ProgressCounter = 0;

			if (mTimer == null) {
                mTimer = new Timer(true);
                
                // Ticks every 100 ms from now. Each idle tick starts at most one job and sets
                // Global.RunBlockFlg first, so the next ticks only count progress until that flag
                // is cleared again.
                mTimer.schedule(new TimerTask() {
                    public void run() {
						if (Global.BTConnectionSuccessFlg && Global.DBfileReadSuccessFlg) {
							if (!Global.RunBlockFlg) {//通信処理が実行中でないとき
								ProgressCounter = 0;

								// In tachometer mode no job is started here and RunBlockFlg stays
								// false.
								if (Global.SwitchTachoMeterFlg) {
									GetAllDataFlg = false;
									ExcelSaveRunFlg = false;
									EngineMonitorLoggingRunFlg = false;
								}
								else {
									Global.RunBlockFlg = true;

									// Job priority: fault-record deletion, then DBW reset, then
									// fault-record reading, then the regular engine-monitor cycle.
									if (DeleteDiagRecordFlg) {//---------- フリーズデータの削除
										Log.d("com", "DeleteDiagRecordStart");
										GetAllDataFlg = false;
										ExcelSaveRunFlg = false;
										EngineMonitorLoggingRunFlg = false;

										Global.comProcFlg = PROC_CHANGE_DELETE_DIAG_RECORD;
										DeleteDiagRecordStart(Global.mBTService);
									} else if(DBWResetFlg){
										Log.d("com","DBWReset");
										GetAllDataFlg = false;
										ExcelSaveRunFlg = false;
										EngineMonitorLoggingRunFlg = false;

										Global.comProcFlg = PROC_DBW_RESET_SEED_REQ;
										DBWResetStart(Global.mBTService);
									} else if (GetDiagRecordFlg) {//---------- フリーズデータの取得
										Log.d("com", "DiagRecordStart");
										GetAllDataFlg = false;
										ExcelSaveRunFlg = false;
										EngineMonitorLoggingRunFlg = false;

										Global.comProcFlg = PROC_CHANGE_TROUBLE_HISTORY;
										GetDiagRecordStart(Global.mBTService);
									} else {//---------- ECM
										if (EngineMonitorLoggingFlg) {
											Log.d("com", "EngineMonitorLoggingStart");
											EngineMonitorLoggingRunFlg = true;
											GetAllDataFlg = false;
											ExcelSaveRunFlg = false;
											EngineMonitorRunCount = 0;
										} else {
											// Nine monitor-only cycles, then a full pass on the
											// tenth.
											if (EngineMonitorRunCount >= 9) {
												GetAllDataFlg = true;
											} else {
												GetAllDataFlg = false;
												EngineMonitorRunCount++;
											}
											ExcelSaveRunFlg = false;
											EngineMonitorLoggingRunFlg = false;
										}
										// An Excel save forces a full pass and overrides the
										// logging choice made just above.
										if (Global.ExcelSaveFlg) {
											Log.d("com", "ExcelStart");
											ExcelSaveRunFlg = true;
											GetAllDataFlg = true;
											EngineMonitorLoggingRunFlg = false;
										}
										if (GetAllDataFlg) {//その他全てのデータを取得
											Log.d("com", "AllStart");
											EngineMonitorRunCount = 0;
											// For check code 1 the full pass starts with self
											// diagnosis when saving and with the engine monitor
											// otherwise; every other check code starts with the
											// fault records.
											if (Global.m_DBFileReader.getSysData().getCheckCode() != 1) {
												Global.comProcFlg = PROC_CHANGE_TROUBLE_HISTORY;
												GetDiagRecordStart(Global.mBTService);
											} else {
												if (ExcelSaveRunFlg) {//ExcelSave
													Log.d("com", "DiagStart");
													Global.comProcFlg = PROC_GET_DIAG;
													Global.mCommunicationAlgorithm.GetSelfDiagStart(Global.mBTService);
												} else {
													Log.d("com", "RegularStart");
													Global.comProcFlg = PROC_GET_ENGINE_MONITOR;
													GetEngineMonitorStart(Global.mBTService);
												}
											}
										} else {//ECM動作
											Log.d("com", "RegularStart");
											Global.comProcFlg = PROC_GET_ENGINE_MONITOR;
											GetEngineMonitorStart(Global.mBTService);


										}
									}
								}
							}
							else{
								//処理中
								ProgressCounter++;
								// 600 ticks of 100 ms is about 60 seconds with one exchange still
								// marked running.
								if(ProgressCounter>600) {
									Log.d("com", "600");
									//タイムアウト
									ProgressCounter = 0;

									Global.comProcFlg = PROC_STOP;

									//プログレスダイアログ終了
									if (Global.CommentDialog != null) {
										Global.CommentDialog.close();
										Global.CommentDialog = null;
									}
									ProgressDialogEnd();

									//ループ停止
									PeriodicalCommunicationStop();
									TimeoutTimerStop();

									Global.RunBlockFlg = false;
									if (Global.mBTService != null) {
										if (Global.BTConnectionSuccessFlg) {
											Global.mCommunicationAlgorithm.EndDiagnostic(Global.mBTService);
										}
										Global.mBTService.stop();
									}
									Global.BTConnectionSuccessFlg = false;
								}
							}
						}
						else{
							// Teardown when the link or the tables are gone: stops both timers,
							// closes dialogs and stops the Bluetooth service.
							Global.comProcFlg = PROC_STOP;

							//プログレスダイアログ終了
							if(Global.CommentDialog != null){
								Global.CommentDialog.close();
								Global.CommentDialog = null;
							}
							ProgressDialogEnd();

							//ループ停止
							PeriodicalCommunicationStop();
							TimeoutTimerStop();

							Global.RunBlockFlg = false;

							if (Global.mBTService != null) {
								if (Global.BTConnectionSuccessFlg) {
									Global.mCommunicationAlgorithm.EndDiagnostic(Global.mBTService);
								}
								Global.mBTService.stop();
							}
							Global.BTConnectionSuccessFlg = false;
						}
                    }
                    
                }, 0,100);//繰り返し時間の設定
            }
        }
    }
    /**
     * Stops the polling timer; PeriodicalCommunicationStart creates a new one next time.
     */
    public void PeriodicalCommunicationStop() {
        
        if (mTimer != null) {
            
            mTimer.cancel();
            mTimer = null;
        }
    }
	/**
	 * Shows a non-cancellable spinner in Global.progressDialog; while engine-monitor logging is
	 * on, it gets a stop button that clears EngineMonitorLoggingFlg and closes the dialog.
	 */
	public void ProgressDialogRun(Context context, String message){
		Global.progressDialog = new ProgressDialog(context);
		Global.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Global.progressDialog.setMessage(message);
		Global.progressDialog.setCancelable(false);
		if (EngineMonitorLoggingFlg) {
			Global.progressDialog.setButton(context.getString(R.string.enginemoniter_logging_stop), new DialogInterface.OnClickListener() {//停止ボタンの設定
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EngineMonitorLoggingFlg = false;
					ProgressDialogEnd();
				}
			});
		}
		Global.progressDialog.show();
	}

	public void ProgressDialogEnd(){
		if(Global.progressDialog!= null){
			Global.progressDialog.dismiss();
			Global.progressDialog = null;
		}
	}
    /**
     * True only for the check codes listed below; the init sequence asks for the engine serial
     * number only then.
     */
    public boolean IsEngineSerialRequest(){
		boolean result = false;
		int scc = Global.m_DBFileReader.getSysData().getCheckCode();
		switch (scc) {
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
				result = true;
				break;
		}
		return result;
    }
    /**
     * DBW reset is offered only with a live link, loaded tables and one of the listed check codes.
     */
    public boolean IsDBWResetEnable(){
		boolean result = false;

		if( (Global.BTConnectionSuccessFlg) && (Global.DBfileReadSuccessFlg) ) {
			int scc = Global.m_DBFileReader.getSysData().getCheckCode();
			switch (scc) {
				case 19:
				case 20:
				case 23:
				case 24:
				case 32:
				case 35:
				case 36:
				case 37:
				case 41:
					result = true;
					break;
			}
		}
		return result;
    }
	//DBWRESETを行うかどうかの判定
	public boolean DBWResetEnable(){
		// Sets DBWResetFlg on the instance held in Global.mCommunicationAlgorithm; the periodic
		// loop reads the flag on its own instance at the next idle tick.
		boolean result = false;
		if(IsDBWResetEnable()){
			Global.mCommunicationAlgorithm.DBWResetFlg = true;
			result = true;
		}
		return result;
	}

	/**
	 * DBW reset chain: seed, mode change, key, confirm, start, then poll the state until it
	 * reports done or failure, and finish. Each step sends the next request whatever its own
	 * result, except the polling step.
	 */
	public short DBWResetProcedure(BluetoothService mBTService, byte[] readBuf, short procedureFlg){
		short result = NONE;

		switch (procedureFlg) {
			case PROC_DBW_RESET_SEED_REQ:
				result = DBWResetSeedReqReceive(readBuf);
				DBWResetModeSend(mBTService);
				break;

			case PROC_DBW_RESET_MODE_CHANGE:
				result = DBWResetModeChangeReceive(readBuf);
				DBWResetKeySend(mBTService);
				break;

			case PROC_DBW_RESET_KEY_SEND:
				result = DBWResetKeyResultReceive(readBuf);
				DBWResetModeChangeSuccessSend(mBTService);
				break;

			case PROC_DBW_RESET_MODE_CHANGE_SUCCESS:
				result = DBWResetModeChangeSuccessResultReceive(readBuf);
				DBWResetStartSend(mBTService);
				break;

			case PROC_DBW_RESET_START:
				result = DBWResetStartResultReceive(readBuf);
				DBWResetStateSend(mBTService);
				break;

			case PROC_DBW_RESET_STATE:
				result = DBWResetStateResultReceive(readBuf);
				if(result == CHECKING){
					DBWResetStateSend(mBTService);
				}
				else if( (result == ERROR) || (result == SUCCESS) ){
					DBWResetFinishSend(mBTService);
				}
				break;

			case PROC_DBW_RESET_FINISH:
				result = DBWResetFinishResultReceive(readBuf);
				break;
		}
		return result;
	}

	/**
	 * Begins the chain with the seed request; DBWResetProcedure carries it on.
	 */
	public void DBWResetStart(BluetoothService mBTService){
		DBWResetSeedReqSend(mBTService);
	}

	private void DBWResetSeedReqSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_DBWRESET_SEQ1;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * These replies are read at fixed positions [0x03, 0x02, code, value], the same slots
	 * ConvertReceivedArrayNumber gives for position 2; the value byte is kept as the seed.
	 */
	private short DBWResetSeedReqReceive(byte[] readBuf){
		short result = ERROR;
		if( (readBuf.length >= 4) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) &&
			(readBuf[SEND_ARRAY_NUM_02] == CODE_DBWRESET_SEQ1)
			){
			seedDBWRESET = readBuf[SEND_ARRAY_NUM_03];
			result = SUCCESS;
		}
		return result;
	}

	private void DBWResetModeSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_DBWRESET_SEQ2;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short DBWResetModeChangeReceive(byte[] readBuf){
		short result = ERROR;
		if( (readBuf.length >= 4) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) &&
			(readBuf[SEND_ARRAY_NUM_02] == CODE_DBWRESET_SEQ2) &&
			(readBuf[SEND_ARRAY_NUM_03] == CODE_MODE_END ) ){
			result = SUCCESS;
		}
		return result;
	}

	/**
	 * Swaps the seed's two nibbles and inverts the result: seed 0x12 gives 0x21, then ~0x21 & 0xFF
	 * = 0xDE.
	 */
	private byte GetKeyCodeFromSeed(byte seed){
		int key = seed & 0xFF;
		int buf;
		Integer val;

		key <<= 4;
		key &= 0xFF0;
		buf = (key>>8) & 0xFF;
		key |= buf;

		val = ~key & 0xFF;

		return val.byteValue();
	}

	private void DBWResetKeySend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		// The key is kept because DBWResetKeyResultReceive requires it to be echoed.
		keyDBWRESET = GetKeyCodeFromSeed(seedDBWRESET);
		send[SEND_ARRAY_NUM_02] = keyDBWRESET;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short DBWResetKeyResultReceive(byte[] readBuf){
		short result = ERROR;
		if( (readBuf.length >= 4) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) &&
			(readBuf[SEND_ARRAY_NUM_02] == keyDBWRESET) &&
			(readBuf[SEND_ARRAY_NUM_03] == CODE_MODE_END ) ){
			result = SUCCESS;
		}
		return result;
	}

	private void DBWResetModeChangeSuccessSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_DBWRESET_SEQ3;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short DBWResetModeChangeSuccessResultReceive(byte[] readBuf){
		short result = ERROR;
		if( (readBuf.length >= 4) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) &&
			(readBuf[SEND_ARRAY_NUM_02] == CODE_DBWRESET_SEQ3) &&
			(readBuf[SEND_ARRAY_NUM_03] == CODE_MODE_END ) ){
			result = SUCCESS;
		}
		return result;
	}

	private void DBWResetStartSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_DBWRESET_SEQ4;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short DBWResetStartResultReceive(byte[] readBuf){
		short result = ERROR;
		if( (readBuf.length >= 4) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) &&
			(readBuf[SEND_ARRAY_NUM_02] == CODE_DBWRESET_SEQ4) &&
			(readBuf[SEND_ARRAY_NUM_03] == CODE_MODE_END ) ){
			result = SUCCESS;
		}
		return result;
	}

	private void DBWResetStateSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_DBWRESET_SEQ5;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * State value 0 is SUCCESS, 0x01 is CHECKING (still running, poll again), and 0xFE or any
	 * other value is ERROR.
	 */
	private short DBWResetStateResultReceive(byte[] readBuf){
		short result = ERROR;

		if( (readBuf.length >= 4) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) &&
			(readBuf[SEND_ARRAY_NUM_02] == CODE_DBWRESET_SEQ5) ){
			if(readBuf[SEND_ARRAY_NUM_03] == CODE_MODE_END ){
				result = SUCCESS;
			}
			else if(readBuf[SEND_ARRAY_NUM_03] == 0x01){
				result = CHECKING;
			}
			else if(readBuf[SEND_ARRAY_NUM_03] == (byte)0xFE){
				result = ERROR;
			}
		}
		return result;
	}

	/**
	 * Finishing sends the SEQ5 code again, and the reply must carry 0.
	 */
	private void DBWResetFinishSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_03];

		send[SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[SEND_ARRAY_NUM_01] = COMM_DATA_NUM_01;
		send[SEND_ARRAY_NUM_02] = CODE_DBWRESET_SEQ5;

		mBTService.write(send);
		TimeoutTimerStart();
	}

	private short DBWResetFinishResultReceive(byte[] readBuf){
		short result = ERROR;

		if( (readBuf.length >= 4) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == COMM_DATA_NUM_02) &&
			(readBuf[SEND_ARRAY_NUM_02] == CODE_DBWRESET_SEQ5) &&
			(readBuf[SEND_ARRAY_NUM_03] == CODE_MODE_END )){
			result = SUCCESS;
		}
		return result;
	}

	/**
	 * Fixed 18-code request; EngineSerialNoReqReceive reads the values answered for positions 6 to
	 * 15 as the ten serial characters.
	 */
	private void EngineSerialNoReqSend(BluetoothService mBTService){
		byte[] send = new byte[SEND_ARRAY_NUM_02 + ENGINE_SERIAL_NO_CMDLEN];

		send[0+SEND_ARRAY_NUM_00] = PACKET_COMMAND_03;
		send[0+SEND_ARRAY_NUM_01] = ENGINE_SERIAL_NO_CMDLEN;
		send[0+SEND_ARRAY_NUM_02] = (byte)0x74;
		send[1+SEND_ARRAY_NUM_02] = (byte)0x73;
		send[2+SEND_ARRAY_NUM_02] = (byte)0xA6;
		send[3+SEND_ARRAY_NUM_02] = (byte)0x11;
		send[4+SEND_ARRAY_NUM_02] = (byte)0x01;
		send[5+SEND_ARRAY_NUM_02] = (byte)0x02;
		send[6+SEND_ARRAY_NUM_02] = (byte)0x03;
		send[7+SEND_ARRAY_NUM_02] = (byte)0x04;
		send[8+SEND_ARRAY_NUM_02] = (byte)0x05;
		send[9+SEND_ARRAY_NUM_02] = (byte)0x06;
		send[10+SEND_ARRAY_NUM_02] = (byte)0x07;
		send[11+SEND_ARRAY_NUM_02] = (byte)0x08;
		send[12+SEND_ARRAY_NUM_02] = (byte)0x09;
		send[13+SEND_ARRAY_NUM_02] = (byte)0x0A;
		send[14+SEND_ARRAY_NUM_02] = (byte)0x00;
		send[15+SEND_ARRAY_NUM_02] = (byte)0x74;
		send[16+SEND_ARRAY_NUM_02] = (byte)0x73;
		send[17+SEND_ARRAY_NUM_02] = (byte)0xA5;
		mBTService.write(send);
		TimeoutTimerStart();
	}

	/**
	 * Rebuilds EngineSerialNo from the reply and always returns SUCCESS, so an unusable reply
	 * leaves only an empty serial.
	 */
	private short EngineSerialNoReqReceive(byte[] readBuf){

		EngineSerialNo = "";
		// Needs the full reply, 2 + 36 bytes, with count byte 36, and a value of 0 for request
		// position 5, which sits at index 9.
		if( (readBuf.length >= SEND_ARRAY_NUM_02+ENGINE_SERIAL_NO_CMDLEN*2) &&
			(readBuf[SEND_ARRAY_NUM_00] == PACKET_COMMAND_03) &&
			(readBuf[SEND_ARRAY_NUM_01] == ENGINE_SERIAL_NO_CMDLEN*2) &&
			(readBuf[ConvertReceivedArrayNumber(SEND_ARRAY_NUM_05,CONV_ARRAY_DATA)] == CODE_MODE_END ) ){
			byte buf;
			for(int ii = 0;ii < ENGINE_SERIAL_NO_LEN; ii++){
				buf = readBuf[ConvertReceivedArrayNumber(ii + SEND_ARRAY_NUM_06,CONV_ARRAY_DATA)];
				// A 0xFF or 0 character drops the whole serial rather than keeping a partial one.
				if( (buf == (byte)0xFF) || (buf == 0) ){
					EngineSerialNo = "";
					break;
				}
				else{
					// A fourth character above '9' is stored as '1'.
					if( (ii == 3) && (buf > 0x39) ){
						buf = 0x31;//one(1)
					}
					EngineSerialNo += String.format("%c", buf);
				}
			}
		}
		return SUCCESS;
	}
	
}
