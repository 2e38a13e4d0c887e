/*
 * Builds the XML request messages the app sends, reads values back out of parsed XML, and saves
 * XML text to disk. Each make method follows the same path: it creates a Message document, fills a
 * Header with fixed fields, the app version and the adapter serial from Global, adds one request
 * element under Body, and serializes the result through createXMLString. The header and body
 * subtrees are built detached and attached to the root only at the end. Global is read on every
 * call, so its fields must be set before a message is built. Any exception while building turns
 * the result into an empty string rather than propagating.
 */
package com.dalratix.ydis.common;

import com.dalratix.ydis.Global;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds no state of its own; every method is static and works only on its arguments and the Global
 * fields.
 */
public final class XmlFactory {

    /**
     * Builds the CertificationForSmart request, whose body carries only an ID element holding the
     * same value as the header's AdapterSerialNo.
     */
    public static String makeCertificationForSmart(String AccessKey){
    	
    	String strXML = "";
    	
    	// Global 領域に保持している情報取得
    	String strAdapterSerialNo = Global.Device_name;					// アダプタシリアル番号
    	String strYDISVersionNo = Global.AppVersionForYman;				// 本アプリバージョン
    	
    	// Any exception inside this block, from document creation through serialization, is caught
    	// below and yields "".
    	try{
        	// (1) XMLドキュメントを作成する。
        	Document xml = XmlFactory.createXMLDocument("Message");
        	
        	// (2) ルートノードを取得する。
        	Element rootEl = xml.getDocumentElement();

        	// (3) Header要素を生成して、ルートノードに追加になる。
        	Element headerEl = XmlFactory.makeElement(xml, "Header","");
        	// One variable is reused for each child element; every value is appended right after
        	// it is created, so reuse loses nothing.
        	Element el = null;
        	
        	el = XmlFactory.makeElement(xml, "MessageID", "CertificationForSmart");
        	headerEl.appendChild(el);
        	// An empty value makes makeElement add no text child, so StatusCode and StatusMessage
        	// serialize as empty tags.
        	el = XmlFactory.makeElement(xml, "StatusCode", "");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "StatusMessage", "");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "YDISVersionNo", strYDISVersionNo);
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "MessageVersionNo", "1.0");
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "AdapterSerialNo", strAdapterSerialNo);
    		headerEl.appendChild(el);
    		// The AccessKey element is written with an empty value here, so it serializes as an
    		// empty tag.
    		el = XmlFactory.makeElement(xml, "AccessKey", "");
    		headerEl.appendChild(el);
        	
        	// (4) Body要素を生成して、ルートノードに追加になる。
        	Element bodyEl = XmlFactory.makeElement(xml, "Body","");
        	// (5) Certification for Smart Request要素を生成して、ボディノードに追加になる。
        	Element certificationforsmartRequestEl = XmlFactory.makeElement(xml,"CertificationForSmartRequest","");
        	// (6) ID要素を生成して、Certification for Smart Requestノードに追加になる。
    		el = XmlFactory.makeElement(xml, "ID", strAdapterSerialNo);
    		// The ID comes from Global.Device_name, the same source as AdapterSerialNo above.
    		certificationforsmartRequestEl.appendChild(el);
    		// (7) Certification for Smart Requestノードをボディノードに追加する。
    		bodyEl.appendChild(certificationforsmartRequestEl);
    		
        	// (8) 最後、HeaderとBodyをルートノードに追加になる。
        	rootEl.appendChild(headerEl);
        	// Header is appended before Body, and that append order is the order in which they
        	// appear in the output.
        	rootEl.appendChild(bodyEl);
        	
        	// (9) XMLドキュメントを文字列に変換してreturnする。
        	strXML = XmlFactory.createXMLString(xml);
        	// Writes the serialized message to standard output on each successful build.
        	System.out.println("0101"+strXML);
    	} catch (Exception e){
    		// Callers tell failure from success only by the empty string, since no exception
    		// escapes.
    		strXML = "";
    	}
    	return strXML;
    }

    /**
     * Builds the UserRegistration request; the header carries the given access key, and the body
     * carries country, shop and registration key values taken from Global.
     */
    public static String makeUserRegistration(String AccessKey){
    	
    	String strXML = "";
    	
    	// Global 領域に保持している情報取得
    	String strAdapterSerialNo = Global.Device_name;					// アダプタシリアル番号
    	String strBaseCode = Global.Country_id;							// Countryコード
    	String strDealerCode = Global.Shop_id;							// Shop ID 
    	String strRegistrationKey = Global.Registration_key;			// RegistrationKey
    	// Unlike the certification message, the caller's access key is placed in the header here.
    	String strAccessKey = AccessKey;				
    	String strYDISVersionNo = Global.AppVersionForYman;				// 本アプリバージョン
    	
    	try{
        	// (1) XMLドキュメントを作成する。
        	Document xml = XmlFactory.createXMLDocument("Message");
        	
        	// (2) ルートノードを取得する。
        	Element rootEl = xml.getDocumentElement();

        	// (3) Header要素を生成して、ルートノードに追加になる。
        	Element headerEl = XmlFactory.makeElement(xml, "Header","");
        	Element el = null;
        	
        	el = XmlFactory.makeElement(xml, "MessageID", "UserRegistration");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "StatusCode", "");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "StatusMessage", "");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "YDISVersionNo", strYDISVersionNo);
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "MessageVersionNo", "1.0");
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "AdapterSerialNo", strAdapterSerialNo);
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "AccessKey", strAccessKey);
    		headerEl.appendChild(el);
        	
        	// (4) Body要素を生成して、ルートノードに追加になる。
        	Element bodyEl = XmlFactory.makeElement(xml, "Body","");
        	// (5) User Registration Request要素を生成して、ボディノードに追加になる。
        	Element userregistrationRequestEl = XmlFactory.makeElement(xml,"UserRegistrationRequest","");
        	// (6) BaseCode要素を生成して、User Registration Requestノードに追加する。
    		el = XmlFactory.makeElement(xml, "BaseCode", strBaseCode);
    		userregistrationRequestEl.appendChild(el);
        	// (7) DealerCode要素を生成して、User Registration Requestノードに追加する。
    		el = XmlFactory.makeElement(xml, "DealerCode", strDealerCode);
    		// Children keep the order BaseCode, DealerCode, RegistrationKey, the order in which
    		// they are appended.
    		userregistrationRequestEl.appendChild(el);
        	// (8) RegistrationKey要素を生成して、User Registration Requestノードに追加する。
    		el = XmlFactory.makeElement(xml, "RegistrationKey", strRegistrationKey);
    		userregistrationRequestEl.appendChild(el);
    		
            // (9) User Registration Requestノードをボディノードに追加する。
        	bodyEl.appendChild(userregistrationRequestEl);
        	
            // (10) 最後、HeaderとBodyをルートノードに追加になる。
        	rootEl.appendChild(headerEl);
        	rootEl.appendChild(bodyEl);
        	
            // (11) XMLドキュメントを文字列に変換してreturnする。
        	strXML = XmlFactory.createXMLString(xml);
    	} catch (Exception e){
    		// A null Global value does not fail here, because makeElement writes an empty tag for
    		// null.
    		strXML = "";
    	}
    	return strXML;
    }

    /**
     * Builds the YDISDataSave request from a populated YDISDataSave plus header fields; each item
     * list becomes a run of repeated elements under YDISDataSaveRequest, in a fixed section order.
     */
    public static String makeYDISDataSave(YDISDataSave yDISDataSave, String strAccessKey){
    	
    	String strXML = "";
    	
    	// Global 領域に保持している情報取得
    	String strAdapterSerialNo = Global.Device_name;					// アダプタシリアル番号
    	String strYDISVersionNo = Global.AppVersionForYman;				// 本アプリバージョン
    	
    	try{
        	// (1) XMLドキュメントを作成する。
        	Document xml = XmlFactory.createXMLDocument("Message");
        	
        	// (2) ルートノードを取得する。
        	Element rootEl = xml.getDocumentElement();

        	// (3) Header要素を生成して、ルートノードに追加になる。
        	Element headerEl = XmlFactory.makeElement(xml, "Header","");
        	Element el = null;
        	
        	el = XmlFactory.makeElement(xml, "MessageID", "YDISDataSave");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "StatusCode", "");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "StatusMessage", "");
        	headerEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "YDISVersionNo", strYDISVersionNo);
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "MessageVersionNo", "1.0");
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "AdapterSerialNo", strAdapterSerialNo);
    		headerEl.appendChild(el);
    		el = XmlFactory.makeElement(xml, "AccessKey", strAccessKey);
    		headerEl.appendChild(el);
        	
        	// (4) Body要素を生成して、ルートノードに追加になる。
        	Element bodyEl = XmlFactory.makeElement(xml, "Body","");
        	// (5) YDISDataSaveRequest要素を生成して、ボディノードに追加になる。
        	Element ydisdatasaverequestEl = XmlFactory.makeElement(xml,"YDISDataSaveRequest","");
        	
        	// (6) YDISDataSaveRequestノードに各項目を設定し、順次追加する。
        	el = XmlFactory.makeElement(xml, "ReportingDate", yDISDataSave.getDate() );
        	// Scalar fields come straight from the YDISDataSave getters; an empty string gives an
        	// empty tag.
        	ydisdatasaverequestEl.appendChild(el);
        	
        	// BaseCode and DealerCode come from Global, not from yDISDataSave, so they reflect
        	// Global at build time.
        	el = XmlFactory.makeElement(xml, "BaseCode", Global.Country_id );
        	ydisdatasaverequestEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "DealerCode", Global.Shop_id );
        	ydisdatasaverequestEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "GPSLocation", yDISDataSave.getGPSLocation());
        	ydisdatasaverequestEl.appendChild(el);
        	// The version appears twice in this message: once in the header and again inside the
        	// request body.
        	el = XmlFactory.makeElement(xml, "YDISVersionNo", strYDISVersionNo );
        	ydisdatasaverequestEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "PrefixNo", yDISDataSave.getPreFixNo() );
        	ydisdatasaverequestEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "SerialNo", yDISDataSave.getSerialNo() );
        	ydisdatasaverequestEl.appendChild(el);
        	el = XmlFactory.makeElement(xml, "HardwarePartNo", yDISDataSave.getHardwarePartNo() );
        	ydisdatasaverequestEl.appendChild(el);
        	
        	// (9) DiagnosisInfo
        	ArrayList<DataSaveItem> diagnosisInfoList = yDISDataSave.getDiagnosisInfo();
        	// Every list section follows one rule: each item becomes one element with its own
        	// children, and an empty list still produces exactly one empty element of that name.
        	if (diagnosisInfoList.size() > 0 ){
    			for (DataSaveItem item : diagnosisInfoList){
    				Element diagnosisInfoEl = XmlFactory.makeElement(xml,"DiagnosisInfo",""); 
    	        	el = XmlFactory.makeElement(xml, "ItemID", item.getItemId());
    	        	diagnosisInfoEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ItemName", item.getItem());
    	        	diagnosisInfoEl.appendChild(el);
    	        	// Field mapping differs by section: here Result takes getLogic, ResultID takes
    	        	// getSwitchId and ResultName takes getResult.
    	        	el = XmlFactory.makeElement(xml, "Result", item.getLogic());
    	        	diagnosisInfoEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ResultID", item.getSwitchId());
    	        	diagnosisInfoEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ResultName", item.getResult());
    	        	diagnosisInfoEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "Code", item.getCode());
    	        	diagnosisInfoEl.appendChild(el);
    	        	ydisdatasaverequestEl.appendChild(diagnosisInfoEl);
    			}
        	} else {
	        	// データが無い場合にも、必須項目として追加しなければならない
	        	Element diagnosisInfoEl = XmlFactory.makeElement(xml,"DiagnosisInfo","");
	        	ydisdatasaverequestEl.appendChild(diagnosisInfoEl);
        	}
    		
    	    // (10) DiagnosisRecord
        	ArrayList<DataSaveItem> diagnosisRecordList = yDISDataSave.getDiagnosisRecord();
        	if (diagnosisRecordList.size() > 0 ){
    			for (DataSaveItem item : diagnosisRecordList){
    				Element diagnosisRecordEl = XmlFactory.makeElement(xml,"DiagnosisRecord","");
    	        	el = XmlFactory.makeElement(xml, "ItemID", item.getItemId());
    	        	diagnosisRecordEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ItemName", item.getItem());
    	        	diagnosisRecordEl.appendChild(el);
    	        	// DiagnosisRecord items carry Occurred in place of the Result fields used by
    	        	// DiagnosisInfo.
    	        	el = XmlFactory.makeElement(xml, "Occurred", item.getOccurred());
    	        	diagnosisRecordEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "Code", item.getCode());
    	        	diagnosisRecordEl.appendChild(el);
    	        	ydisdatasaverequestEl.appendChild(diagnosisRecordEl);
    			}
        	} else {
	        	// データが無い場合にも、必須項目として追加しなければならない
	        	Element diagnosisRecordEl = XmlFactory.makeElement(xml,"DiagnosisRecord","");
	        	ydisdatasaverequestEl.appendChild(diagnosisRecordEl);
        	}
    		
        	// (11) EngineRecord
        	ArrayList<DataSaveItem> EngineRecordList = yDISDataSave.getEngineRecord();
        	if (EngineRecordList.size() > 0 ){
    			for (DataSaveItem item : EngineRecordList){
    				Element engineRecordEl = XmlFactory.makeElement(xml,"EngineRecord","");
    	        	el = XmlFactory.makeElement(xml, "ItemID", item.getItemId());
    	        	engineRecordEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ItemName", item.getItem());
    	        	engineRecordEl.appendChild(el);
    	        	// In EngineRecord, Result takes getResult, unlike DiagnosisInfo, and the unit
    	        	// fields come from getUnitId and getUnit.
    	        	el = XmlFactory.makeElement(xml, "Result", item.getResult());
    	        	engineRecordEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "UnitID", item.getUnitId());
    	        	engineRecordEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "UnitName", item.getUnit());
    	        	engineRecordEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "Occurred", item.getOccurred());
    	        	engineRecordEl.appendChild(el);
    	        	ydisdatasaverequestEl.appendChild(engineRecordEl);
    			}
        	} else {
	        	// データが無い場合にも、必須項目として追加しなければならない
	        	Element engineRecordEl = XmlFactory.makeElement(xml,"EngineRecord","");
	        	ydisdatasaverequestEl.appendChild(engineRecordEl);
        	}
    		
        	// (12) EngineMonitorData
        	ArrayList<DataSaveItem> EngineMonitorDataList = yDISDataSave.getEngineMonitorData();
        	if (EngineMonitorDataList.size() > 0 ){
    			for (DataSaveItem item : EngineMonitorDataList){
    			
	        		Element engineMonitorDataEl = XmlFactory.makeElement(xml,"EngineMonitorData","");
    	        	el = XmlFactory.makeElement(xml, "ItemID", item.getItemId());
    	        	engineMonitorDataEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ItemName", item.getItem());
    	        	engineMonitorDataEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "Result", item.getResult());
    	        	engineMonitorDataEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "UnitID", item.getUnitId());
    	        	engineMonitorDataEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "UnitName", item.getUnit());
    	        	engineMonitorDataEl.appendChild(el);
    	        	ydisdatasaverequestEl.appendChild(engineMonitorDataEl);
    			}
        	} else {
	        	// データが無い場合にも、必須項目として追加しなければならない
	        	Element engineMonitorDataEl = XmlFactory.makeElement(xml,"EngineMonitorData","");
	        	ydisdatasaverequestEl.appendChild(engineMonitorDataEl);
        	}
    		
        	// (13) EngineMonitorState
        	ArrayList<DataSaveItem> EngineMonitorStateList = yDISDataSave.getEngineMonitorState();
        	if (EngineMonitorStateList.size() > 0 ){
    			for (DataSaveItem item : EngineMonitorStateList){
    			
	        		Element engineMonitorStateEl = XmlFactory.makeElement(xml,"EngineMonitorState","");
    	        	el = XmlFactory.makeElement(xml, "ItemID", item.getItemId());
    	        	engineMonitorStateEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ItemName", item.getItem());
    	        	engineMonitorStateEl.appendChild(el);
    	        	// EngineMonitorState uses the same Logic, SwitchId and Result mapping as
    	        	// DiagnosisInfo.
    	        	el = XmlFactory.makeElement(xml, "Result", item.getLogic());
    	        	engineMonitorStateEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ResultID", item.getSwitchId());
    	        	engineMonitorStateEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ResultName", item.getResult());
    	        	engineMonitorStateEl.appendChild(el);
    	        	ydisdatasaverequestEl.appendChild(engineMonitorStateEl);
    			}
        	} else {
	        	// データが無い場合にも、必須項目として追加しなければならない
	        	Element engineMonitorStateEl = XmlFactory.makeElement(xml,"EngineMonitorState","");
	        	ydisdatasaverequestEl.appendChild(engineMonitorStateEl);
        	}
    		
        	// (14) DataLoggerEngineOperation
        	ArrayList<DataSaveItem> DataLoggerEngineOperationList = yDISDataSave.getDataLoggerEngineOperation();
        	if (DataLoggerEngineOperationList.size() > 0 ){
    			for (DataSaveItem item : DataLoggerEngineOperationList){
    			
	        		Element dataLoggerEngineOperationEl = XmlFactory.makeElement(xml,"DataLoggerEngineOperation","");
    	        	el = XmlFactory.makeElement(xml, "ItemID", item.getItemId());
    	        	dataLoggerEngineOperationEl.appendChild(el);
    	        	el = XmlFactory.makeElement(xml, "ItemName", item.getItem());
    	        	dataLoggerEngineOperationEl.appendChild(el);
    	        	// Time is filled from getResult; this section writes no unit or code fields.
    	        	el = XmlFactory.makeElement(xml, "Time", item.getResult());
    	        	dataLoggerEngineOperationEl.appendChild(el);
    	        	ydisdatasaverequestEl.appendChild(dataLoggerEngineOperationEl);
    			}
        	} else {
	        	// データが無い場合にも、必須項目として追加しなければならない
	        	Element dataLoggerEngineOperationEl = XmlFactory.makeElement(xml,"DataLoggerEngineOperation","");
	        	ydisdatasaverequestEl.appendChild(dataLoggerEngineOperationEl);
        	}
    		
        	// (15) DataLoggerComparisonGraphItem
        	ArrayList<DataSaveItem> DataLoggerComparisonGraphItemList = yDISDataSave.getDataLoggerComparisonGraphItem();
        	// This wrapper is created and appended even when the list is empty, so unlike the
        	// other sections there is no separate empty branch.
        	Element dataLoggerComparisonGraphItemEl = XmlFactory.makeElement(xml,"DataLoggerComparisonGraphItem","");
        	int dCnt = 0;
        	for (DataSaveItem item : DataLoggerComparisonGraphItemList){
        		dCnt++;
        		// Child tag names are numbered from 1 because dCnt is incremented first; three
        		// items give Log1, Log2 and Log3.
        		Element dataLoggerComparisonGraphEl = XmlFactory.makeElement(xml,"Log"+dCnt,"");
	        	el = XmlFactory.makeElement(xml, "ItemID", item.getItemId());
	        	dataLoggerComparisonGraphEl.appendChild(el);
	        	el = XmlFactory.makeElement(xml, "ItemName", item.getItem());
	        	dataLoggerComparisonGraphEl.appendChild(el);
	        	el = XmlFactory.makeElement(xml, "UnitID", item.getUnitId());
	        	dataLoggerComparisonGraphEl.appendChild(el);
	        	el = XmlFactory.makeElement(xml, "UnitName", item.getUnit());
	        	dataLoggerComparisonGraphEl.appendChild(el);
	        	dataLoggerComparisonGraphItemEl.appendChild(dataLoggerComparisonGraphEl);
         	}
 			ydisdatasaverequestEl.appendChild(dataLoggerComparisonGraphItemEl);
 			
        	// (16) DataLoggerComparisonGraph
        	ArrayList<ArrayList<DataSaveItem>> DataLoggerComparisonGraphList = yDISDataSave.getDataLoggerComparisonGraph();
        	// Each inner list becomes one DataLoggerComparisonGraph element; an inner list with no
        	// items gives an empty element.
        	if (DataLoggerComparisonGraphList.size() > 0 ){
    			for (ArrayList<DataSaveItem> itemList : DataLoggerComparisonGraphList){
	        		Element dataLoggerComparisonGraphEl = XmlFactory.makeElement(xml,"DataLoggerComparisonGraph","");
	        		// cCnt is both the position in the inner list and the Log suffix; because the
	        		// first item is position 0, later items map to Log1, Log2 and so on.
	        		int cCnt = 0;
	        		for (DataSaveItem item : itemList){
	        			// 先頭の要素は時間と単位、以降はLogN要素として出力する
	        			if (cCnt == 0 ){
	        				// The first item supplies the row header: Time from getResult, plus
	        				// UnitID and UnitName.
	        				el = XmlFactory.makeElement(xml, "Time", item.getResult());
	    	        		dataLoggerComparisonGraphEl.appendChild(el);
	    	        		el = XmlFactory.makeElement(xml, "UnitID", item.getUnitId());
	    	        		dataLoggerComparisonGraphEl.appendChild(el);
	    	        		el = XmlFactory.makeElement(xml, "UnitName", item.getUnit());
	    	        		dataLoggerComparisonGraphEl.appendChild(el);
	        			} else {
		        			// For an inner list of three items, positions 1 and 2 become Log1 and
		        			// Log2, so there is always one fewer Log element than items.
		        			Element logEl = XmlFactory.makeElement(xml,"Log"+cCnt,"");
		        			
		        			// A non-empty switch id selects the logic form (Result from getLogic,
		        			// ResultID, ResultName from getResult); a null switch id throws, and
		        			// the outer catch then returns "".
		        			if ( item.getSwitchId().length() > 0 ){
		        				el = XmlFactory.makeElement(xml, "Result", item.getLogic());
				        		logEl.appendChild(el);
		        				el = XmlFactory.makeElement(xml, "ResultID", item.getSwitchId());
				        		logEl.appendChild(el);
		        				// This ResultName element is appended by the shared line after the
		        				// if/else, not inside this branch.
		        				el = XmlFactory.makeElement(xml, "ResultName", item.getResult());
		        			} else {
		        				// Without a switch id, the raw result is the Result value, and
		        				// ResultID and ResultName are written as empty tags.
		        				el = XmlFactory.makeElement(xml, "Result", item.getResult());
				        		logEl.appendChild(el);
		        				el = XmlFactory.makeElement(xml, "ResultID", "");
				        		logEl.appendChild(el);
		        				el = XmlFactory.makeElement(xml, "ResultName", "");
		        			}
		        			// Appends whichever ResultName element the branch above created, so
		        			// each Log element always has three children.
		        			logEl.appendChild(el);
		        			
		        			dataLoggerComparisonGraphEl.appendChild(logEl);
	        			}
	        			// The increment comes after the branch so the header item is position 0
	        			// and the first Log is numbered 1.
	        			cCnt++;
	        		}
	        		ydisdatasaverequestEl.appendChild(dataLoggerComparisonGraphEl);
    			}
        	} else {
	        	// データが無い場合にも、必須項目として追加しなければならない
	        	Element dataLoggerComparisonGraphEl = XmlFactory.makeElement(xml,"DataLoggerComparisonGraph","");
	        	ydisdatasaverequestEl.appendChild(dataLoggerComparisonGraphEl);
        	}
    		
        	// (17) EngineOilExchangeRecord
       		Element engineOilExchangeRecordEl = XmlFactory.makeElement(xml,"EngineOilExchangeRecord","");
        	// EngineOilExchangeRecord is always emitted with no children; nothing from
        	// yDISDataSave is read for it.
        	ydisdatasaverequestEl.appendChild(engineOilExchangeRecordEl);
    		
        	// (18)ボディノードにYDISDataSaveRequestノードを追加する。。
        	bodyEl.appendChild(ydisdatasaverequestEl);
        	
        	// (19) 最後、HeaderとBodyをルートノードに追加になる。
        	rootEl.appendChild(headerEl);
        	// The request is attached to Body before Body is attached to the root, matching the
        	// order used by the other builders.
        	rootEl.appendChild(bodyEl);
        	
        	// (20) XMLドキュメントを文字列に変換してreturnする。
        	strXML = XmlFactory.createXMLString(xml);
    	} catch (Exception e){
    		// A null list from any getter or a null item also ends here, giving "".
    		strXML = "";
    	}
    	return strXML;
    }

    /**
     *  XML文字列為XML
     * @param inXMLString inXMLString
     * @return XMLオブジェクト
     */
    public static Document parseXMLDocument(String inXMLString) {
    	// Returns the parsed DOM, or null on any failure: a null input, malformed XML or a parser
    	// setup error.
    	Document doc = null;

    	try{
    		// A new factory is created on each call, so the feature settings below apply only to
    		// this parse.
    		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
    		// 外部エンティティを解決しない
    		try {
    			// Turning off external general and parameter entities keeps the parser from
    			// resolving them while it reads the document.
    			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		} catch (ParserConfigurationException e) {
    			// 未対応のパーサではそのまま続行する
    		}
    		// The builder is created after the features are set, so it inherits them.
    		DocumentBuilder docbuilder = dbfactory.newDocumentBuilder();
    		// The string is encoded to UTF-8 bytes before parsing, so the parser reads bytes
    		// rather than characters.
    		doc = docbuilder.parse(new ByteArrayInputStream(inXMLString.getBytes("UTF-8")));
    	} catch (Exception e){
    		// Callers must check for null, since the exception itself is discarded.
    		doc = null;
    	}
    	return doc;
    }

    /**
     * XMLをファイルに保存する。データが無効の場合は、保存されない。
     * @param xmlDoc XMLデータ
     * @param xmlFileName 保存するファイル名
     * @return false when the file could not be written
     */
    public static boolean saveXMLFile(String xmlDoc, String xmlFileName) {
    	// Stays false unless the try block completes.
    	boolean result = false;
    	try {
    		// The target path is always the given name with its last extension replaced by .xml.
    		String xmlFilePath = getXMLFilePath(xmlFileName);
    		// Relative names resolve against the process's working directory.
    		File xmlFile = new File(xmlFilePath);
    		// A name without a dot maps to "". Opening that path fails, and false is returned.
    		if (!xmlFile.exists()) {
    			// ファイルを保存する。
    			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile, false), "UTF-8"));
    			// Errors are printed and give false.
    			try {
    				// The whole string is written in one call and flushed before the writer is
    				// closed.
    				bw.write(xmlDoc);
    				bw.flush();
    			} finally {
    				// Closing in finally releases the file handle even when the write fails; the
    				// failure still reaches the catches below.
    				bw.close();
    			}
    		}
    		// Also reached when the file already exists, in which case nothing is written and the
    		// method still returns true.
    		result = true;
    	} catch (FileNotFoundException e) {
    		// All three catches only print the trace, so every failure path leaves result false.
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }

    /**
     * 入力するファイル名はXMLファイル形として変更する。
     * @param fileName ファイル名
     * @return XMLファイルパス名
     */
    public static String getXMLFilePath(String fileName) {
    	// Only the last dot counts: "a.b.c" becomes "a.b.xml" and "log.txt" becomes "log.xml".
    	int separatorIndex = fileName.lastIndexOf(".");
    	String xmlFilePath = "";
    	// A name with no dot returns the empty string.
    	if (separatorIndex != -1) {
    		// 存在される場合は、最後の拡張子を削除する。
    		String tmpStr = fileName.substring(0, separatorIndex);
    		// A name that is only an extension, such as ".cfg", yields ".xml", since the part
    		// before the dot is empty.
    		xmlFilePath = tmpStr + ".xml";
    	}
    	return xmlFilePath;
    }

    /**
     * 指定する内容を持っているXMLドキュメントを生成する。
     * @param Root ルード
     * @return XMLドキュメント
     * @throws ParserConfigurationException 構文解析の例外クラス
     */
    private static Document createXMLDocument(String Root) throws ParserConfigurationException {
        // Builds an empty document whose only node is the named root element; the builder is
        // needed only to reach its DOMImplementation.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        DOMImplementation dom = builder.getDOMImplementation();
        // An empty namespace URI and a null doctype give a plain root with no namespace and no
        // DOCTYPE.
        Document document = dom.createDocument("", Root, null);
        return document;
    }

    /**
     * XMLドキュメントをXML文字列に変換する。
     * @param inDocument XMLドキュメント
     * @return XML文字列
     * @throws TransformerException TransformerExceptionクラス
     */
    public static String createXMLString(Document inDocument) throws TransformerException {
        String ret = null;

        // Changes the passed document itself, not a copy.
        inDocument.setXmlStandalone(true); // 自立したドキュメントを作成する。

        StringWriter writer = new StringWriter();
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        // INDENT together with the indent-amount key below produces pretty-printed output.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        // This Xalan-specific key sets a two-space indent; a transformer that does not recognize
        // it leaves the indentation to its own default.
        transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
        // The StringWriter holds characters, so UTF-8 here sets the encoding named in the XML
        // declaration; the bytes depend on how the caller later encodes the string.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        DOMSource domSource = new DOMSource(inDocument);
        StreamResult result = new StreamResult(writer);
        transformer.transform(domSource, result);
        // The returned string includes the XML declaration and the whole tree.
        ret = writer.toString();
        return ret;
    }

    /**
     * この関数は、引数に基づいて要素を生成する。<BR>
     *     例) &lt;ノードタグ名&gt;ノード値&lt;/ノードタグ名&gt;
     * @param inDocument XML要素のコンテキスト
     * @param nodeName 要素タグ名
     * @param nodeValue 要素値
     * @return 要素
     */
    public static Element makeElement(Document inDocument, String nodeName,
            String nodeValue) {
        // Creates an element that belongs to inDocument; the caller must append it somewhere for
        // it to appear in output.
        Element newElement = null;
        Text newText = null;
        newElement = inDocument.createElement(nodeName);
        // Null and empty values both give an element with no text child; so makeElement(doc, "A",
        // "") serializes as an empty A tag.
        if (nodeValue != null && nodeValue.length() > 0) {
            newText = inDocument.createTextNode(nodeValue);
            newElement.appendChild(newText);
        }

        return newElement;
    }

    /**
     * 指定するタグの値を取得する。
     * @param xml XMLオブジェクト
     * @param strTagName タグ名
     * @return タガ値
     */
    public static String getTagValue(Document xml, String strTagName) {
        // Reads the text of the first element with this name in document order.
        int idx = 0;

        // item returns null when no such tag exists, so the next line then throws
        // NullPointerException.
        Element element = (Element) xml.getElementsByTagName(strTagName).item(idx);
        // The element needs a first child; an element built from an empty value has none, which
        // also throws NullPointerException.
        String tagValue = element.getFirstChild().getNodeValue();
        // Each lookup is printed to standard output.
        System.out.println(strTagName + ":" + tagValue);
        return tagValue;
    }

    /**
     * 指定するタグの値を設定する。
     * @param xml XMLオブジェクト
     * @param strTagName タグ名
     * @param strValue タガ値
     */
    public static void setTagValue(Document xml, String strTagName, String strValue) {
    	int idx = 0;
        // Only the first matching element is changed; later elements with the same name keep their
        // values.
        Element element = (Element) xml.getElementsByTagName(strTagName).item(idx);
        // Replaces the text of an existing first child and creates none, so the tag must already
        // hold a value.
        element.getFirstChild().setNodeValue(strValue);
    }
}
