/*
 * Loads the diagnostic database tables for one engine control unit, mostly from app assets and
 * partly from storage, keeps them in per-table lists, and answers lookups and raw-value
 * conversions against them. The constructor creates empty lists. The Read* methods replace or fill
 * them from CSV assets, from Java-serialized assets, or from XML settings and threshold files.
 * ReadSEType resolves item, unit and format names through the lookup methods, so ReadSEItem,
 * ReadSEUnit and ReadSEFormat must run first or the names come out as "". ReadSEBitDiag must also
 * run first, or no diagnostic table can become active. State is shared through Global: the radix
 * fields, the threshold-loaded flags, and the SysData of Global.m_DBFileReader, which threshold
 * loading writes into. IsError is overwritten by most loaders, so it reflects the last one that
 * ran.
 */
package com.dalratix.ydis.ecm.database;

import android.util.Xml;

import com.dalratix.ydis.Global;
import com.dalratix.ydis.common.BinaryRead;
import com.dalratix.ydis.common.CsvReadWrite;
import com.dalratix.ydis.common.UnsignedTypeCast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SNTDBFileReader {
	/**
	 * Sentinel index for the private set* helpers: ADD_ARRAY appends, an index of 0 or more
	 * replaces that slot through ArrayList.set, and any other negative index is ignored.
	 */
	public static final int ADD_ARRAY = -1;

	private final boolean ASSETS_FOLDER_FILE_USE_TRUE = true;
	private final boolean ASSETS_FOLDER_FILE_USE_FALSE = false;

	/**
	 * Marked transient, so Java serialization of this reader skips the calculation object.
	 */
	private transient SNTCalcExternal CalcExternal;
	private ArrayList<SNTMapItem> MapItems;
	private ArrayList<SNTSwitchItem> SwitchItems;
	private ArrayList<SNTFormItem> FormItems;
	private ArrayList<SNTUnitItem> UnitItems;
	private ArrayList<SNTDiagItem> DiagItems;
	private ArrayList<SNTMessItem> MessItems;
	private ArrayList<SNTItemItem> ItemItems;
	private SNTSysData SysData;
	/**
	 * Diagnostic codes in the order the SCC settings file lists them; SetActiveDiagList uses them
	 * to choose which candidate table becomes DiagItems.
	 */
	private ArrayList<Byte> SysDiagCodeList;
	private ArrayList<SNTDiagCode> DiagCodeSettingList;
	private ArrayList<SNTPatItem> PatItems;
	/**
	 * The English item and unit lists stay null until ReadSEItemEng or ReadSEUnitEng runs; until
	 * then the *Eng lookups hit a caught exception and return "".
	 */
	private ArrayList<SNTItemItem> EngItemItems;
	private ArrayList<SNTUnitItem> EngUnitItems;
	/**
	 * Set by most loaders from their own outcome, so a later successful load clears an earlier
	 * failure.
	 */
	private boolean IsError;

	private final String SECONV = "SEConv.dbf";
	private final String SEMAP = "SEMap.dbf";
	private final String SEBIT = "SEBit.dbf";
	private final String SEPAT = "SEPat.dbf";
	private final String SEFORM = "SEForm.dbf";
	private final String SEMESS = "SEMess.dbf";
	private final String SEITEM = "SEItem.dbf";
	private final String SEUNIT = "SEUnit.dbf";
	private final String SESWITCH = "SESwitch.dbf";
	private final String SEFORM_SNT = "SEForm.en-US.sntdb";
	private final String SEMESS_SNT = "SEMess.ja.sntdb";
	private final String SEITEM_SNT = "SEItem.ja.sntdb";
	private final String SEUNIT_SNT = "SEUnit.ja.sntdb";
	private final String SESWITCH_SNT = "SESwitch.ja.sntdb";

	/**
	 * These two type strings choose which family of SNTEngineParam setters threshold loading uses,
	 * and they are passed into the threshold index file name.
	 */
	private final String SETHRESHOLD_IDLE = "Idle";
	private final String SETHRESHOLD_STOP = "Stop";
	private Locale locale;

	/**
	 * IDLEN * EXPLEN10 is 20, the offset that conversions 0x0008 and 0x0014 subtract; EXPLEN30 and
	 * EXPLEN100 are passed to BinaryRead.ReadDBFile.
	 */
	private final int IDLEN = 2;
	private final int EXPLEN30 = 30;
	private final int EXPLEN10 = 10;
	private final int EXPLEN100 = 100;

	/**
	 * Candidate diagnostic tables deserialized by ReadSEBitDiag; at most one of them is copied
	 * into DiagItems by SetActiveDiagList.
	 */
	private ArrayList<ArrayList<SNTDiagItem>> m_DiagItemList;
	
	/**
	 * The locale is captured once here, so the loaders still choose Japanese or default files by
	 * this value even if the device locale changes later.
	 */
	public SNTDBFileReader() {
		locale = Locale.getDefault();
		
		initCalcExternal();
		
		initMapItems();
		initSwitchItems();
		initFormItems();
		initUnitItems();
		initDiagItems();
		initMessItems();
		initItemItems();
		initSysData();
		initSysDiagCodeList();
		initDiagCodeSettingList();
		initPatItems();
		
		m_DiagItemList = new ArrayList<ArrayList<SNTDiagItem>>();
	}
	public SNTCalcExternal getCalcExternal() {
		return CalcExternal;
	}
	public ArrayList<SNTMapItem> getMapItems() {
		return MapItems;
	}
	public ArrayList<SNTSwitchItem> getSwitchItems() {
		return SwitchItems;
	}
	public ArrayList<SNTFormItem> getFormItems() {
		return FormItems;
	}
	public ArrayList<SNTUnitItem> getUnitItems() {
		return UnitItems;
	}
	public ArrayList<SNTDiagItem> getDiagItems() {
		return DiagItems;
	}
	public ArrayList<SNTMessItem> getMessItems() {
		return MessItems;
	}
	public ArrayList<SNTItemItem> getItemItems() {
		return ItemItems;
	}
	public SNTSysData getSysData() {
		return SysData;
	}
	public ArrayList<Byte> getSysDiagCodeList() {
		return SysDiagCodeList;
	}
	public boolean getIsError() {
		return IsError;
	}
	public ArrayList<SNTDiagCode> getDiagCodeSettingList() {
		return DiagCodeSettingList;
	}
	public ArrayList<SNTPatItem> getPatItems() {
		return PatItems;
	}
	public ArrayList<ArrayList<SNTDiagItem>> getm_DiagItemList() {
		return m_DiagItemList;
	}
	public void setCalcExternal(SNTCalcExternal param){
		this.CalcExternal = param;
	}
	/**
	 * The set* helpers share one rule: ADD_ARRAY appends, and a non-negative index overwrites,
	 * which throws IndexOutOfBoundsException when index >= size().
	 */
	private void setMapItems(SNTMapItem param, int index){
		if(index == ADD_ARRAY){
			this.MapItems.add(param);
		}else if(index >= 0){
			this.MapItems.set(index, param);
		}
	}
	private void setSwitchItems(SNTSwitchItem param, int index){
		if(index == ADD_ARRAY){
			this.SwitchItems.add(param);
		}else if(index >= 0){
			this.SwitchItems.set(index, param);
		}		
	}
	private void setFormItems(SNTFormItem param, int index){
		if(index == ADD_ARRAY){
			this.FormItems.add(param);
		}else if(index >= 0){
			this.FormItems.set(index, param);
		}		
	}
	private void setUnitItems(SNTUnitItem param, int index){
		if(index == ADD_ARRAY){
			this.UnitItems.add(param);
		}else if(index >= 0){
			this.UnitItems.set(index, param);
		}		
	}
	private void setDiagItems(SNTDiagItem param, int index){
		if(index == ADD_ARRAY){
			this.DiagItems.add(param);
		}else if(index >= 0){
			this.DiagItems.set(index, param);
		}		
	}
	private void setMessItems(SNTMessItem param, int index){
		if(index == ADD_ARRAY){
			this.MessItems.add(param);
		}else if(index >= 0){
			this.MessItems.set(index, param);
		}		
	}
	private void setItemItems(SNTItemItem param, int index){
		if(index == ADD_ARRAY){
			this.ItemItems.add(param);
		}else if(index >= 0){
			this.ItemItems.set(index, param);
		}		
	}
	public void setSysData(SNTSysData param){
		this.SysData = param;
	}
	private void setSysDiagCodeList(byte param, int index){
		if(index == ADD_ARRAY){
			this.SysDiagCodeList.add(param);
		}else if(index >= 0){
			this.SysDiagCodeList.set(index, param);
		}		
	}
	public void setIsError(boolean param){
			this.IsError = param;
	}
	private void setDiagCodeSettingList(SNTDiagCode param, int index){
		if(index == ADD_ARRAY){
			this.DiagCodeSettingList.add(param);
		}else if(index >= 0){
			this.DiagCodeSettingList.set(index, param);
		}			
	}
	private void setPatItems(SNTPatItem param, int index){
		if(index == ADD_ARRAY){
			this.PatItems.add(param);
		}else if(index >= 0){
			this.PatItems.set(index, param);
		}	
	}
	public void setAllCalcExternal(SNTCalcExternal param){
		this.CalcExternal = param;
	}
	/**
	 * The setAll* list methods append to the current contents rather than replacing them, so
	 * calling one twice leaves every entry in the list twice.
	 */
	public void setAllMapItems(ArrayList<SNTMapItem> param){
		this.MapItems.addAll(param);
	}
	public void setAllSwitchItems(ArrayList<SNTSwitchItem> param){
		this.SwitchItems.addAll(param);
	}
	public void setAllFormItems(ArrayList<SNTFormItem> param){
		this.FormItems.addAll(param);
	}
	public void setAllUnitItems(ArrayList<SNTUnitItem> param){
		this.UnitItems.addAll(param);
	}
	public void setAllDiagItems(ArrayList<SNTDiagItem> param){
		this.DiagItems.addAll(param);
	}
	public void setAllMessItems(ArrayList<SNTMessItem> param){
		this.MessItems.addAll(param);
	}
	public void setAllItemItems(ArrayList<SNTItemItem> param){
		this.ItemItems.addAll(param);
	}
	public void setAllSysData(SNTSysData param){
		this.SysData = param;
	}
	public void setAllSysDiagCodeList(ArrayList<Byte> param){
		this.SysDiagCodeList.addAll(param);
	}
	public void setAllDiagCodeSettingList(ArrayList<SNTDiagCode> param){
		this.DiagCodeSettingList.addAll(param);
	}
	public void setAllPatItems(ArrayList<SNTPatItem> param){
		this.PatItems.addAll(param);
	}
	/**
	 * Stores the caller's list object itself, so later changes made through either reference are
	 * seen by both.
	 */
	public void setAllm_DiagItemList(ArrayList<ArrayList<SNTDiagItem>> param){
		this.m_DiagItemList = param;
	}
	private void initCalcExternal(){
		CalcExternal = new SNTCalcExternal();		
	}
	private void initMapItems(){
		this.MapItems = new ArrayList<SNTMapItem>();
	}
	private void initSwitchItems(){
		this.SwitchItems = new ArrayList<SNTSwitchItem>();
	}
	private void initFormItems(){
		this.FormItems = new ArrayList<SNTFormItem>();
	}
	private void initUnitItems(){
		this.UnitItems = new ArrayList<SNTUnitItem>();
	}
	private void initDiagItems(){
		this.DiagItems = new ArrayList<SNTDiagItem>();
	}
	private void initMessItems(){
		this.MessItems = new ArrayList<SNTMessItem>();
	}
	private void initItemItems(){
		this.ItemItems = new ArrayList<SNTItemItem>();
	}
	private void initSysData(){
		this.SysData = new SNTSysData();
	}
	private void initSysDiagCodeList(){
		this.SysDiagCodeList = new ArrayList<Byte>();
	}
	private void initDiagCodeSettingList(){
		this.DiagCodeSettingList = new ArrayList<SNTDiagCode>();
	}
	private void initPatItems(){
		this.PatItems = new ArrayList<SNTPatItem>();
	}

	private static final List<Integer> CHECK_OPECODE = 
			Collections.unmodifiableList(Arrays.asList(
					0x0077
			));

	/**
	 * Chooses how diagnostic codes are read for a system check code: the listed codes give 16 and
	 * every other code gives 10. ReadSEType stores the result in Global.DiagRadix before the SCC
	 * settings are read, because the diagnostic setup reads that field.
	 */
	private int GetDiagRadix(int checkCode){
		int radix = 10;

		switch(checkCode){
		default:
			break;

		case 0x0000:
		case 0x0001:
		case 0x0002:
		case 0x0003:
		case 0x0004:
		case 0x0005:
		case 0x0006:
		case 0x0015:
		case 0x0021:
		case 0x0026:
		case 0x1000:
		case 0x1001:
		case 0x1002:
		case 0x1006:
			radix = 16;
			break;
		}

		return radix;
	}
	/**
	 * Same table as GetDiagRadix except for 0x0026, which gives 10 here. So 0x0026 is the one
	 * check code that yields DiagRadix 16 with DiagRecordRadix 10, the pair that makes
	 * GetDiagRecordItem convert its code.
	 */
	private int GetDiagRecordRadix(int checkCode){
		int radix = 10;

		switch(checkCode){
		default:
			break;

		case 0x0000:
		case 0x0001:
		case 0x0002:
		case 0x0003:
		case 0x0004:
		case 0x0005:
		case 0x0006:
		case 0x0015:
		case 0x0021:
		case 0x1000:
		case 0x1001:
		case 0x1002:
		case 0x1006:
			radix = 16;
			break;
		}
		
		return radix;
	}
	/**
	 * True for check codes 0x0022, 0x0026, 0x0027 and 0x0028, false otherwise; ReadSETypePrivate
	 * copies it into Global.IsUpdateCodeNeed.
	 */
	private boolean GetUpdateCodeNeed(int checkCode) {
		boolean res = false;

		switch (checkCode) {
		case 0x0022:
		case 0x0026:
		case 0x0027:
			res = true;
			break;

		case 0x0028:
			res = true;
			break;
		}
		return res;
	}

	/**
	 * Picks the first table in m_DiagItemList that contains every code in SysDiagCodeList, then
	 * replaces DiagItems with clone() results of all that table's entries and returns true.
	 * Example: active codes {0x12, 0x34}; a table holding only 0x12 stops at the second code, and
	 * the next table holding both is copied. With no active codes, DiagItems is left untouched and
	 * the result is false. If no table matches, DiagItems ends empty.
	 */
	private boolean SetActiveDiagList()
	{
		boolean find = false;
		try
		{
			int activeCnt = getSysDiagCodeList().size();
			ArrayList<Byte> diagCodeList = new ArrayList<Byte>();
			diagCodeList.addAll(getSysDiagCodeList());
			{
				if(activeCnt != 0)
				{
					// The clear happens before the search, so DiagItems is empty whenever no table
					// matches.
					int loop = m_DiagItemList.size();
					getDiagItems().clear();
					for(int ii = 0; ii < loop; ii++)
					{
						// A table with fewer entries than there are active codes is skipped; its
						// find value stays false from the previous failed table or from the start.
						if(activeCnt <= m_DiagItemList.get(ii).size())
						{
							for(int jj = 0; jj < activeCnt; jj++)
							{
								find = false;
								int cnt = m_DiagItemList.get(ii).size();
								for(int kk = 0; kk < cnt; kk++)
								{
									if(diagCodeList.get(jj) == m_DiagItemList.get(ii).get(kk).getDiagCode())
									{
										find = true;
										break;
									}
								}
								// One missing code rules out this table, so the remaining codes
								// are not checked.
								if(find == false)
									break;
							}
							if(find == true)
							{
								int count = m_DiagItemList.get(ii).size();
								for(int rr = 0; rr < count; rr++)
								{
									setDiagItems((SNTDiagItem)m_DiagItemList.get(ii).get(rr).clone(), ADD_ARRAY);
								}
								// Only the first matching table is used, even if later tables also
								// match.
								break;
							}
						}
					}
				}
			}
		}catch(Exception e){
			// Any exception, including a null m_DiagItemList after a failed ReadSEBitDiag, reports
			// no match; DiagItems may already be partly filled.
			find = false;
		}
		return find;
	}

	/**
	 * String.format uses the default formatting locale, so the decimal separator follows the
	 * device settings. A format with no conversion returns its own text unchanged.
	 */
	public String GetValueString(String format, double value)
	{
		return String.format(format, value);
	}
	/**
	 * Linear search of ItemItems by index that returns the first match's text, or "" when none
	 * matches or when any exception occurs.
	 */
	public String GetItemName(int index)
	{
		String result = null;
		try
		{
			result = "";
			{
				int cnt = getItemItems().size();
				for(int ii = 0; ii < cnt; ii++)
				{
					if(getItemItems().get(ii).getIndex() == index)
					{
						result = getItemItems().get(ii).getItem();
						break;
					}
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Reads EngItemItems, which is null until ReadSEItemEng succeeds; the resulting
	 * NullPointerException is caught and "" is returned.
	 */
	public String GetItemNameEng(int index)
	{
		String result = null;
		try
		{
			result = "";
			{
				int cnt = EngItemItems.size();
				for(int ii = 0; ii < cnt; ii++)
				{
					if(EngItemItems.get(ii).getIndex() == index)
					{
						result = EngItemItems.get(ii).getItem();
						break;
					}
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Same first-match search over UnitItems, returning "" when nothing matches.
	 */
	public String GetUnitName(int index)
	{
		String result = null;
		try
		{
			result = "";
			{
				int cnt = getUnitItems().size();
				for(int ii = 0; ii < cnt; ii++)
				{
					if(getUnitItems().get(ii).getIndex() == index)
					{
						result = getUnitItems().get(ii).getName();
						break;
					}
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Reads EngUnitItems, which ReadSEUnitEng fills; before that load, the caught exception gives
	 * "".
	 */
	public String GetUnitNameEng(int index)
	{
		String result = null;
		try
		{
			result = "";
			{
				int cnt = EngUnitItems.size();
				for(int ii = 0; ii < cnt; ii++)
				{
					if(EngUnitItems.get(ii).getIndex() == index)
					{
						result = EngUnitItems.get(ii).getName();
						break;
					}
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * First-match message text for an index, or "" when the index is not found.
	 */
	public String GetMessage(int index)
	{
		String result = null;
		try
		{
			result = "";
			int cnt = getMessItems().size();
			for(int ii = 0; ii < cnt; ii++)
			{
				if(getMessItems().get(ii).getIndex() == index)
				{
					result = getMessItems().get(ii).getMessage();
					break;
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Returns the format string that GetSpecialData later hands to String.format; an unknown index
	 * gives "".
	 */
	public String GetFormat(int index)
	{
		String result = null;
		try
		{
			result = "";
			int cnt = getFormItems().size();
			for(int ii = 0; ii < cnt; ii++)
			{
				if(getFormItems().get(ii).getIndex() == index)
				{
					result = getFormItems().get(ii).getFormat();
					break;
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * data true selects the ON text and false the OFF text of the first switch entry with this
	 * index.
	 */
	public String GetSwitch(int index, boolean data)
	{
		String result = null;
		try
		{
			result = "";
			int cnt = getSwitchItems().size();
			for(int ii = 0; ii < cnt; ii++)
			{
				if(getSwitchItems().get(ii).getIndex() == index)
				{
					if(data)
					{
						result = getSwitchItems().get(ii).getONText();
						break;
					}else{
						result = getSwitchItems().get(ii).getOFFText();
						break;
					}
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * The last StrData entry is the fallback, and only the CompData entries before it are compared
	 * with data. Example: CompData [00, 01, 7F] and StrData [A, B, C]; data 01 gives B and data 05
	 * gives C. An unknown index, or an item with empty lists (get(-1) throws), gives "".
	 */
	public String GetPat(int index, byte data)
	{
		String result = "";
		try
		{
			int cnt = getPatItems().size();
			for(int ii = 0; ii < cnt; ii++)
			{
				if(getPatItems().get(ii).getIndex() == index)
				{
					int loop = getPatItems().get(ii).getCompData().size();
					result = getPatItems().get(ii).getStrData().get(loop - 1);
					for(int jj = 0; jj < loop - 1; jj++)
					{
						if(getPatItems().get(ii).getCompData().get(jj) == data)
						{
							result = getPatItems().get(ii).getStrData().get(jj);
							break;
						}
					}
					break;
				}
			}
		}catch(Exception e){
			result = "";
		}
		return result;
	}
	/**
	 * Returns the matching text itself rather than its position, or "" when strData is not in the
	 * first item with this index; indexOf matches by equals.
	 */
	public String GetPatIndexOf(int index, String strData)
	{
		String result = null;
		try
		{
			result = "";
			{
				int cnt = getPatItems().size();
				for(int ii = 0; ii < cnt; ii++)
				{
					if(getPatItems().get(ii).getIndex() == index)
					{
						int id = getPatItems().get(ii).getStrData().indexOf(strData);
						if(id != -1)
						{
							result = getPatItems().get(ii).getStrData().get(id);
						}
						break;
					}
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Returns the live DiagItems entry, not a copy, or null when no entry has this code.
	 */
	public SNTDiagItem GetDiagItem(byte code)
	{
		SNTDiagItem result = null;
		try
		{
			result = null;
			int cnt = getDiagItems().size();
			for(int ii = 0; ii < cnt; ii++)
			{
				if(getDiagItems().get(ii).getDiagCode() == code)
				{
					result = getDiagItems().get(ii);
					break;
				}
			}
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Before searching, when DiagRadix is 16 and DiagRecordRadix is 10, the code's decimal digits
	 * are reread as hexadecimal and kept to the low 8 bits. Example: 18 becomes 0x18 (24), and 127
	 * becomes 0x127, stored as byte 0x27 (39). Returns null when no entry has the resulting code.
	 */
	public SNTDiagItem GetDiagRecordItem(byte code)
	{
		SNTDiagItem result = null;
		String s;
		Integer res;

		if(Global.DiagRadix == 16 && Global.DiagRecordRadix == 10){
			s = String.format("%d", code);
			try{
				res =  Integer.parseInt(s, 16);
				code = res.byteValue();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		try
		{
			int cnt = getDiagItems().size();
			for(int ii = 0; ii < cnt; ii++)
			{
				if(getDiagItems().get(ii).getDiagCode() == code)
				{
					result = getDiagItems().get(ii);
					break;
				}
			}
		}catch(Exception e){
		}
		return result;
	}

	/**
	 * Returns the stored value for an exact mapID match. Otherwise it interpolates between the
	 * nearest entries below and above mapID. Example: IDs [10, 20, 30], data [1, 3, 5] and mapID
	 * 25 use entries 20 and 30 for a ratio of 0.5, giving 4.0. An unknown index gives 0.
	 */
	public double GetMapData(int index, int mapID)
	{
		SNTMapItem item = null;
		double result = 0;
		int lowerID = 0;
		int upperID = 0;
		// The difference trackers start at MAX_VALUE so the first point on each side always
		// becomes the nearest one.
		int pDiff = Integer.MAX_VALUE;
		int mDiff = Integer.MAX_VALUE;
		boolean isFind = false;
		try
		{
			int cnt = getMapItems().size();
			for(int ii = 0; ii < cnt; ii++)
			{
				if(getMapItems().get(ii).getIndex() == index)
				{
					item = getMapItems().get(ii);
					break;
				}
			}
		}catch(Exception e){
		}
		if(item != null)
		{
			try
			{
				int diff = 0;
				int cnt = item.getDataCount();
				for(int ii = 0; ii < cnt; ii++)
				{
					if(item.getMapIDList().get(ii) == mapID)
					{
						result = item.getDataList().get(ii);
						isFind = true;
						break;
					}else{
						// Points below mapID compete for lowerID and points above it compete for
						// upperID; an index with no point on one side keeps the default 0.
						if(item.getMapIDList().get(ii) < mapID){
							diff = mapID - item.getMapIDList().get(ii);
							if(diff < pDiff){
								pDiff = diff;
								lowerID = ii;
							}
						}
						if(item.getMapIDList().get(ii) > mapID){
							diff = item.getMapIDList().get(ii) - mapID;
							if(diff < mDiff){
								mDiff = diff;
								upperID = ii;
							}
						}
					}
				}
			}catch(Exception e){
			}
			if(isFind == false){
				// linear interpolation between the nearest lower and upper map points
				try
				{
					double dt = item.getMapIDList().get(upperID) - item.getMapIDList().get(lowerID);
					// dt is 0 when lowerID and upperID name the same entry, as when mapID lies
					// below every ID and both stay at 0. Above the largest ID, upperID stays 0:
					// with the IDs above, mapID 40 uses points 30 and 10 for a ratio of -0.5,
					// giving 7.0.
					if(dt != 0)
					{
						double retio = (mapID - item.getMapIDList().get(lowerID)) / dt;
						result = ((item.getDataList().get(upperID) - item.getDataList().get(lowerID)) * retio) + item.getDataList().get(lowerID);
					}else{
						result = 0;
					}
				}catch(Exception e){
					result = 0;
				}
			}
		}
		return result;
	}
	/**
	 * Converts a raw ECU value into a number and display text chosen by the parameter's conversion
	 * ID, writing both into slot 0 of the caller's arrays, which need at least one element each. A
	 * null param or an unlisted ID gives 0 and "Unknown". The formatted cases take their pattern
	 * from param.getFormat(), which ReadSETypePrivate fills.
	 */
	public void GetSpecialData(double[] valData, String[] strData, int ecmData, SNTEngineParam param)
	{
		if(param == null)
		{
			valData[0] = 0;
			strData[0] = "Unknown";
			return;
		}
		switch(param.getConvID()){
		case 0x0001:
			// 0xff means no reading and shows "-". Otherwise the value is offset by 30 and
			// labelled by sign: 40 gives "BTDC 10", 25 gives "ATDC 5" and 30 gives "TDC".
			if(ecmData == 0xff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = (ecmData - 30);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
		case 0x0002:
			// Negative results are clamped to 0. Example: 128 gives 128 * 5 / 256 = 2.5, minus 0.5
			// is 2.0, times 7.84 / 4 is 3.92.
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 7.84 / 4.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0003:
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 7.84 / 4.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0004:
			// Same scaling as 0x0002 with an extra factor of 145 after clamping applies; 128 gives
			// 3.92 * 145 = 568.4.
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 7.84 / 4.0 * 145.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0006:
			// 0xffff means no reading. Otherwise the value is tenths minus 40: 450 gives 5 and
			// shows "BTDC 5".
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = ((double)ecmData / 10.0 - 40.0);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f",  valData[0]);
				}
			}
			break;
		case 0x0008:
			if(ecmData == 0xff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				// Like 0x0001 but with an offset of 20: 15 gives -5 and shows "ATDC 5".
				valData[0] = (ecmData - EXPLEN10 * IDLEN);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
		case 0x0010:
			// The result is 0 at 26 and clamped below it; 282 gives 256 * 980 / 256 = 980.
			valData[0] = (ecmData - 26) * 980.0 / 256;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0011:
			valData[0] = (ecmData - 26) * 980.0 * 0.145 / 256;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0014:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				// Tenths minus 20: 250 gives 5 and shows "BTDC 5".
				valData[0] = ((double)ecmData / 10.0 - EXPLEN10 * IDLEN);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
		case 0x0015:
			// Same voltage step as 0x0002 but scaled by 10 / 4: 128 gives 2.0 * 2.5 = 5.0.
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 10.0 / 4.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0016:
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 10.0 / 4.0 * 145.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0017:
			// The result is 0 at 102 and clamped below it; 1126 gives 1024 * 980 / 1024 = 980.
			valData[0] = (ecmData - 102.0) * 980.0 / 1024.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0018:
			valData[0] = (ecmData - 102.0) * 980.0 * 0.145 / 1024.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0019:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				// Maps 0..65535 onto -80..+80: 32768 gives 0 and "0", and 0 gives "- 80". Because
				// of %.0f rounding, small non-zero values still carry a sign, e.g. 32769 shows "+
				// 0".
				valData[0] = ecmData * 160.0 / 65536.0 - 80.0;
				if(valData[0] == 0)
				{
					strData[0] = "0";
				}else if(valData[0] < 0){
					strData[0] = "-" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "+" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
		case 0x0020:
			// The raw value is kept as the number, and only 1 through 6 have labels; anything else
			// shows "Unknown".
			valData[0] = ecmData;
			switch (ecmData)
			{
			case 0x01:
				strData[0] = "1P";
				break;
			case 0x02:
				strData[0] = "1S";
				break;
			case 0x03:
				strData[0] = "1C";
				break;
			case 0x04:
				strData[0] = "2P";
				break;
			case 0x05:
				strData[0] = "2S";
				break;
			case 0x06:
				strData[0] = "2C";
				break;
			default:
				strData[0] = "Unknown";
				break;
			}
			break;
		case 0x0022:
			// No clamping here: 0 gives 0.0673 / 0.007833 * 145 / 491.2, about 2.54.
			valData[0] = (ecmData / 1023.0 + 0.0673) / 0.007833 * 145.0 / 491.2;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0023:
			valData[0] = (ecmData / 1023.0 + 0.0673) / 0.007833 * 145.0 / 491.2;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0024:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				// 0xffff means no reading; otherwise tenths, so 1234 gives 123.4.
				valData[0] = ecmData / 10.0;
				strData[0] = GetValueString(param.getFormat(), valData[0]);
			}
			break;
		case 0x0025:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = ecmData / 10.0 * 0.145;
				strData[0] = GetValueString(param.getFormat(), valData[0]);
			}
			break;
		case 0x0026:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				// Hundredths times 3.6: 1000 gives 36.0. Case 0x0027 uses the factor 2.237
				// instead.
				valData[0] = ecmData / 100.0 * 3.6;
				strData[0] = GetValueString(param.getFormat(), valData[0]);
			}
			break;
		case 0x0027:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = ecmData / 100.0 * 2.237;
				strData[0] = GetValueString(param.getFormat(), valData[0]);
			}
			break;
 
		default:
			valData[0] = 0;
			strData[0] = "Unknown";
			break;
		}
	}
	/**
	 * Overload for logging items. It uses the same formulas as the engine-parameter version for
	 * each conversion ID it shares, but it stops at 0x0019, so 0x0020 and 0x0022 through 0x0027
	 * fall to "Unknown" here.
	 */
	public void GetSpecialData(double[] valData, String[] strData, int ecmData, SNTLoggingItem param)
	{
		if(param == null)
		{
			valData[0] = 0;
			strData[0] = "Unknown";
			return;
		}
		
		switch(param.getConvID()){
		case 0x0001:
			if(ecmData == 0xff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = (ecmData - 30);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
		case 0x0002:
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 7.84 / 4.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0003:
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 7.84 / 4.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0004:
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 7.84 / 4.0 * 145.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0006:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = ((double)ecmData / 10.0 - 40.0);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f",  valData[0]);
				}
			}
			break;
		case 0x0008:
			if(ecmData == 0xff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = (ecmData - EXPLEN10 * IDLEN);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
		case 0x0010:
			valData[0] = (ecmData - 26) * 980.0 / 256;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0011:
			valData[0] = (ecmData - 26) * 980.0 * 0.145 / 256;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0014:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = ((double)ecmData / 10.0 - EXPLEN10 * IDLEN);
				if(valData[0] == 0)
				{
					strData[0] = "TDC";
				}else if(valData[0] < 0){
					strData[0] = "ATDC" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "BTDC" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
		case 0x0015:
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 10.0 / 4.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0016:
			valData[0] = (ecmData * 5.0 / 256.0 - 0.5) * 10.0 / 4.0 * 145.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0017:
			valData[0] = (ecmData - 102.0) * 980.0 / 1024.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0018:
			valData[0] = (ecmData - 102.0) * 980.0 * 0.145 / 1024.0;
			if(valData[0] < 0)
				valData[0] = 0;
			strData[0] = GetValueString(param.getFormat(), valData[0]);
			break;
		case 0x0019:
			if(ecmData == 0xffff)
			{
				valData[0] = 0;
				strData[0] = "-";
			}else{
				valData[0] = ecmData * 160.0 / 65536.0 - 80.0;
				if(valData[0] == 0)
				{
					strData[0] = "0";
				}else if(valData[0] < 0){
					strData[0] = "-" + " " + String.format("%.0f", Math.abs(valData[0]));
				}else if(valData[0] > 0){
					strData[0] = "+" + " " + String.format("%.0f", valData[0]);
				}
			}
			break;
                   
		default:
			valData[0] = 0;
			strData[0] = "Unknown";
			break;
		}
	}


	public boolean ReadSEConv(boolean isAssemblyCreate, String storagePath){
		return ReadSEConvPrivate(isAssemblyCreate, storagePath);
	}
	/**
	 * When isAssemblyCreate is true, reads SEConv.dbf through BinaryRead, from storage when the
	 * storage name resolves and from assets when it is "". The lists it fills are local, so only
	 * the success flag comes back. Otherwise the result is the negation of
	 * CalcExternal.LoadAssembly(), and it is false when CalcExternal is null.
	 */
	private boolean ReadSEConvPrivate(boolean isAssemblyCreate, String storagePath){
		boolean result = false;
		if(isAssemblyCreate)
		{
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			ArrayList<String> dllNameList = new ArrayList<String>();    
			String sPath = SNTDBFilenames.GetCommDBFilename(SECONV, storagePath);
			if(sPath.equals("")){
				sPath = SNTDBFilenames.GetCommDBFilenameAssets(SECONV);
				result = BinaryRead.ReadDBFile(2, EXPLEN30, EXPLEN100, indexList, dllNameList, sPath, true);
			}else{
				result = BinaryRead.ReadDBFile(2, EXPLEN30, EXPLEN100, indexList, dllNameList, sPath, false);
			}


		}else{
			if(getCalcExternal() != null)
			{
				if(getCalcExternal().LoadAssembly())
				{
					result = false;
				}else{
					result = true;
				}
			}
		}
		return result;
	}

	public boolean ReadSEMap(String storagePath){
		return ReadSEMapPrivate(storagePath);
	}
	/**
	 * Replaces the whole MapItems list with the object deserialized from asset 401.sntdb. Because
	 * the field is nulled first, a failed read leaves it null, and GetMapData then catches the
	 * exception and returns 0.
	 */
	private boolean ReadSEMapPrivate(String storagePath){
		boolean result = false;
		String sPath;
		try
		{
			sPath = SNTDBFilenames.GetDBFilename("401.sntdb");
	        ObjectInputStream inStream = new ObjectInputStream( 		Global.asResouce.open(sPath) );
			MapItems = null;
	        MapItems = (ArrayList<SNTMapItem>)inStream.readObject();
			inStream.close();
			result = true;
		}catch(Exception e){
		}
		return result;
	}

	public boolean ReadSEPat(String storagePath){
		return ReadSEPatPrivate2(storagePath);
	}
	/**
	 * The Japanese file is chosen only when the captured locale equals "ja" or "ja_JP" exactly.
	 * CSV rows are [hex index, compare byte, text], and consecutive rows with the same index form
	 * one pattern item. Example: rows 0A,00,Off / 0A,01,On / 0A,**,Other build one item with index
	 * 10 and three pairs. Non-adjacent rows with a repeated index form separate items, and GetPat
	 * uses the first.
	 */
	private boolean ReadSEPatPrivate2(String storagePath){
		boolean result = false;
		String sPath;
		if(locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
		{
			sPath = SNTDBFilenames.GetDBFilename("601.ja.sntdb");
		}else{
			sPath = SNTDBFilenames.GetDBFilename("601.sntdb");
		}
		String[][] rec = OpenAssetsCsvFile(sPath);
		if(rec == null)
			return result;

		initPatItems();
		SNTPatItem item = new SNTPatItem();
		// -1 is below any unsigned hex index, so the first row always starts a new group.
		int preIndex = -1;
		int len = rec.length;
		try
		{
			for(int ii = 0; ii < len; ii++)
			{
				int index = Integer.parseInt(rec[ii][0], 16);
				// rows sharing an index belong to the same pattern item
				if(index != preIndex)
				{
					preIndex = index;
					// Nothing is pending at the first row, so the first group is not added yet.
					if(ii != 0)
					{
						setPatItems(item, ADD_ARRAY);
						item = new SNTPatItem();
					}
					item.setIndex(index);
				}
				// "**" is stored as 0x7F and "FF" as 0xFF, because Byte.parseByte with radix 16
				// accepts only values up to 7F; any other compare text must parse within that
				// range.
				if(rec[ii][1].compareTo("**") == 0)
				{
					item.setCompData((byte)0x7F);
				}else if(rec[ii][1].compareTo("FF") == 0){
					item.setCompData((byte)0xFF);
				}else{
					item.setCompData(Byte.parseByte(rec[ii][1], 16));
				}
				item.setStrData(rec[ii][2]);
			}
			// The loop adds a group only when the next index starts, so the final group is added
			// here.
			setPatItems(item, ADD_ARRAY);
			result = true;
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Deserializes the whole PatItems list from asset 601.sntdb in one readObject call; PatItems
	 * is nulled first, so a failure leaves it null.
	 */
	private boolean ReadSEPatPrivate(String storagePath){
		boolean result = false;
		String sPath;
		try
		{
			sPath = SNTDBFilenames.GetDBFilename("601.sntdb");
	        ObjectInputStream inStream = new ObjectInputStream( 		Global.asResouce.open(sPath) );
			PatItems = null;
	        PatItems = (ArrayList<SNTPatItem>)inStream.readObject();
			inStream.close();
			result = true;
		}catch(Exception e){
		}
		return result;
	}

	public boolean ReadSEFormat(String storagePath){
		return ReadSEFormatPrivate(storagePath);
	}
	/**
	 * Only rows with exactly two columns are kept, and the index is parsed as decimal, unlike the
	 * hex indexes of the other tables. A missing asset still clears FormItems and leaves IsError
	 * false while the method returns false.
	 */
	private boolean ReadSEFormatPrivate(String storagePath){
		boolean error = true;
		boolean result = false;
		String sPath = SNTDBFilenames.GetDBFilename("201.sntdb");
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		ArrayList<String> strList = new ArrayList<String>();
		String[][] fields = OpenAssetsCsvFile(sPath);
		if (fields != null) {
			int rows = fields.length;
			int cols;
			for (int ii = 0; ii < rows; ++ ii) {
				cols = fields[ii].length;
				if (cols == 2) {
					indexList.add(Integer.parseInt(fields[ii][0]));
					strList.add(fields[ii][1]);
				}
			}
			result = true;
		}

		initFormItems();
		try
		{
			int cnt = indexList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				int index = indexList.get(ii);
				SNTFormItem item = new SNTFormItem(index, strList.get(ii));
				setFormItems(item, ADD_ARRAY);
			}
			error = false;
		}catch(Exception e){
			result = false;
		}
		IsError = error;
		return result;
	}

	/**
	 * English units go into EngUnitItems first, and the locale list is loaded into UnitItems only
	 * if that succeeds, so IsError reflects the second load whenever it runs.
	 */
	public boolean ReadSEUnit(String storagePath){
		boolean result = ReadSEUnitEng(null);
		if(result == true)
		{
			result = ReadSEUnitPrivate(storagePath);
		}
		return result;
	}
 
	/**
	 * In the Japanese branch every row must have at least two columns; a shorter row is caught,
	 * returns false and leaves UnitItems partly filled. The other branch silently skips rows whose
	 * column count is not 2. Indexes are hex, so "0A" becomes 10.
	 */
	private boolean ReadSEUnitPrivate(String storagePath){
		boolean error = true;
		boolean result = false;
		if(locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
		{
			String sPath = SNTDBFilenames.GetDBFilename("801.ja.sntdb");
			String[][] rec = OpenAssetsCsvFile(sPath);
			if(rec == null)
				return result;

			initUnitItems();
			int len = rec.length;
			try
			{
				for(int ii = 0; ii < len; ii++)
				{
					final int i = Integer.parseInt(rec[ii][0], 16);
					SNTUnitItem item = new SNTUnitItem(i, rec[ii][1]);
					setUnitItems(item, ADD_ARRAY);
				}
				error = false;
				result = true;
			}catch(Exception e){
				result = false;
			}
		}else{
			String sPath = SNTDBFilenames.GetDBFilename("801.sntdb");
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			ArrayList<String> strList = new ArrayList<String>();
			String[][] fields = OpenAssetsCsvFile(sPath);
			if (fields == null) {
				return false;
			}
			int rows = fields.length;
			int cols;
			for (int ii = 0; ii < rows; ++ ii) {
				cols = fields[ii].length;
				if (cols == 2) {
					indexList.add(Integer.parseInt(fields[ii][0], 16));
					strList.add(fields[ii][1]);
				}
			}
			result = true;
			if(result == false)
				return result;
		
			initUnitItems();
			try
			{
				int cnt = indexList.size();
				for(int ii = 0; ii < cnt; ii++)
				{
					int index = indexList.get(ii);
					SNTUnitItem item = new SNTUnitItem(index, strList.get(ii));
					setUnitItems(item, ADD_ARRAY);
				}
				error = false;
			}catch(Exception e){
				result = false;
			}
		}
		IsError = error;
		return result;
	}
 
	/**
	 * Same parsing as the non-Japanese unit branch, but into EngUnitItems, which is created on
	 * first use and cleared on later calls. A missing asset returns false without touching the
	 * list or IsError.
	 */
	public boolean ReadSEUnitEng(String storagePath){
		boolean error = true;
		boolean result = false;
		String sPath = SNTDBFilenames.GetDBFilename("801.sntdb");
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		ArrayList<String> strList = new ArrayList<String>();
		String[][] fields = OpenAssetsCsvFile(sPath);
		if (fields == null) {
			return result;
		}
		int rows = fields.length;
		int cols;
		for (int ii = 0; ii < rows; ++ ii) {
			cols = fields[ii].length;
			if (cols == 2) {
				indexList.add(Integer.parseInt(fields[ii][0], 16));
				strList.add(fields[ii][1]);
			}
		}
		result = true;
		if(result == false){
			return result;
		}

		if(EngUnitItems == null)
		{
			EngUnitItems = new ArrayList<SNTUnitItem>();
		}else{
			EngUnitItems.clear();
		}
		try
		{
			int cnt = indexList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				int index = indexList.get(ii);
				SNTUnitItem item = new SNTUnitItem(index, strList.get(ii));
				EngUnitItems.add(item);
			}
			error = false;
		}catch(Exception e){
			result = false;
		}
		IsError = error;
		return result;
	}
 
	public boolean ReadSEBitDiag(String storagePath){
		return ReadSEBitDiagPrivate(storagePath);
	}
	
	/**
	 * Empties DiagItems and m_DiagItemList, then replaces m_DiagItemList with the table list
	 * deserialized from asset 001.sntdb. A failed read leaves it null, which makes
	 * SetActiveDiagList report no match.
	 */
	private boolean ReadSEBitDiagPrivate(String storagePath){
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		ArrayList<String> diagCodeList = new ArrayList<String>();
		ArrayList<String> bitList = new ArrayList<String>();
		ArrayList<String> dataList = new ArrayList<String>();
		ArrayList<String> formatList = new ArrayList<String>();
		ArrayList<String> item_idList = new ArrayList<String>();
		ArrayList<String> unit_idList = new ArrayList<String>();
		ArrayList<String> normalList = new ArrayList<String>();

		
		boolean result = false;
		String sPath;
		try
		{
			initDiagItems();
			
			m_DiagItemList.clear();
			sPath = SNTDBFilenames.GetDBFilename("001.sntdb");
	        ObjectInputStream inStream = new ObjectInputStream( 		Global.asResouce.open(sPath) );
			m_DiagItemList = null;
	        m_DiagItemList = (ArrayList<ArrayList<SNTDiagItem>>)inStream.readObject();
			inStream.close();
			result = true;
		}catch(Exception e){
		}
		return result;
	}

	/**
	 * The radix fields are set before the reads because the diagnostic setup reads them. The &=
	 * steps run every stage even after a failure, and the result is true only if the SCC data, the
	 * diagnostic settings and both threshold files all succeed. The threshold flags are reset
	 * before the threshold reload.
	 */
	public boolean ReadSEType(int sysType, String storagePath){

		Global.DiagRadix = GetDiagRadix(sysType);
		Global.DiagRecordRadix = GetDiagRecordRadix(sysType);
		boolean result = ReadSETypePrivate(sysType, storagePath);
		result &= ReadSETypeDiagPrivate(storagePath);
		Global.IsThresholdLoaded = false;
		Global.IsThresholdIdleLoaded = false;
		Global.IsThresholdStopLoaded = false;
		result &= ReadSEIdleThreshold(storagePath);

		return result;
	}
	/**
	 * Empties the current SysData lists and then deserializes a new SysData from the SCC file.
	 * When getCheckECUFlg() is false and the check code is 0x0013 or 0x0018, the name is "SCCF"
	 * plus three hex digits (SCCF013.dat); otherwise it is "SCC" plus four (SCC0013.dat). Names
	 * are then filled in from the already loaded tables. The check code set at the start goes on
	 * the old object, so later steps read the check code stored in the deserialized object.
	 */
	private boolean ReadSETypePrivate(int sysType, String storagePath){
		boolean result = false;
		ObjectInputStream inStream = null;
		try
		{
			SNTSysData tmpSysData = getSysData();
			tmpSysData.setCheckCode(sysType);
			tmpSysData.clearEngineParamList();
			tmpSysData.clearDiagParamList();
			tmpSysData.clearStaticTestList();
			tmpSysData.clearEngineHoursList();
			tmpSysData.clearLoggingList();
			tmpSysData.clearRpmOpeHoursList();
			tmpSysData.clearEngineRecordList();
			tmpSysData.clearEngineRecordTimeList();
			
			String sPath ;
			
			if ( !Global.mCommunicationAlgorithm.getCheckECUFlg() && (sysType == 0x0013 || sysType == 0x0018)) {
				sPath = SNTDBFilenames.GetDBFilename("SCCF" + String.format("%03x", sysType) + ".dat");
			}else{
				sPath = SNTDBFilenames.GetDBFilename("SCC" + String.format("%04x", sysType) + ".dat");
			}	

			inStream = new ObjectInputStream(Global.asResouce.open(sPath));
			tmpSysData = (SNTSysData)inStream.readObject();

			Global.IsUpdateCodeNeed = GetUpdateCodeNeed(sysType);
			ArrayList<SNTEngineParam> eParamList = tmpSysData.getEngineParamList();
			SNTEngineParam param;
			int cnt = eParamList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				param = eParamList.get(ii);
				// Only the engine parameter list tolerates null entries; the other lists below are
				// dereferenced without a check.
				if(param == null)
					continue;
				param.setItemName(GetItemName(param.getItemID()));
				param.setItemNameEng(GetItemNameEng(param.getItemID()));
				param.setUnitName(GetUnitName(param.getUnitID()));
				param.setUnitNameEng(GetUnitNameEng(param.getUnitID()));
				param.setFormat(GetFormat(param.getFormatID()));
			}

			eParamList = tmpSysData.getEngineRecordList();
			cnt = eParamList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				param = eParamList.get(ii);
				// Record entries get only their format string, not names.
				param.setFormat(GetFormat(param.getFormatID()));
			}

			eParamList = tmpSysData.getEngineRecordTimeList();
			cnt = eParamList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				param = eParamList.get(ii);
				param.setItemName(GetItemName(param.getItemID()));
				param.setItemNameEng(GetItemNameEng(param.getItemID()));
				param.setUnitName(GetUnitName(param.getUnitID()));
				param.setUnitNameEng(GetUnitNameEng(param.getUnitID()));
				param.setFormat(GetFormat(param.getFormatID()));
			}

			SNTTroubleHistory th = tmpSysData.getTroubleHistory();
			th.setUnitName(GetUnitName(th.getUnitID()));
			th.setFormat(GetFormat(th.getFormatID()));

			ArrayList<SNTLoggingItem> lItemList = tmpSysData.getLoggingList();
			cnt = lItemList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				SNTLoggingItem item = lItemList.get(ii);
				item.setItemName(GetItemName(item.getItemID()));
				item.setUnitName(GetUnitName(item.getUnitID()));
				item.setFormat(GetFormat(item.getFormatID()));
			}
			eParamList = tmpSysData.getRpmOpeHoursList();
			cnt = eParamList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				param = eParamList.get(ii);
				param.setItemName(GetItemName(param.getItemID()));
				param.setItemNameEng(GetItemNameEng(param.getItemID()));
				param.setUnitName(GetUnitName(param.getUnitID()));
				param.setUnitNameEng(GetUnitNameEng(param.getUnitID()));
				param.setFormat(GetFormat(param.getFormatID()));
			}

			eParamList = tmpSysData.getEngineHoursList();
			cnt = eParamList.size();
			for(int ii = 0; ii < cnt; ii++)
			{
				param = eParamList.get(ii);
				param.setItemName(GetItemName(param.getItemID()));
				param.setItemNameEng(GetItemNameEng(param.getItemID()));
				param.setUnitName(GetUnitName(param.getUnitID()));
				param.setUnitNameEng(GetUnitNameEng(param.getUnitID()));
				param.setFormat(GetFormat(param.getFormatID()));
			}

			SNTLoggingData ld = tmpSysData.getLoggingData();
			ld.setItemName(GetItemName(ld.getItemID()));
			ld.setUnitName(GetUnitName(ld.getUnitID()));
			ld.setFormat(GetFormat(ld.getFormatID()));
			
			// The new object is installed only after every name lookup has run; an exception
			// before this leaves the emptied old SysData in place.
			setSysData(tmpSysData);

			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			if (inStream != null) {
				try { inStream.close(); } catch (IOException e) { }
			}
		}
		return result;
	}
	/**
	 * Reads the XML settings named by the SysData check code, fills DiagCodeSettingList, records
	 * each code in SysDiagCodeList and tags the matching diagnostic parameter. It then activates a
	 * diagnostic table, and success requires both the parse and a matching table. If any of the
	 * three objects is null, nothing is read and the result is false.
	 */
	private boolean ReadSETypeDiagPrivate(String storagePath){
		boolean error = true;
		if(getSysDiagCodeList() != null &&
				getDiagCodeSettingList() != null &&
				getSysData() != null)
		{
			getSysDiagCodeList().clear();
			getDiagCodeSettingList().clear();

			String key = String.format("%04x", getSysData().getCheckCode());
			String path = SNTDBFilenames.GetDBFilename( "SCC" + key + ".sntdb");

			// The flag is fixed to true, so the settings always come from assets.
			boolean assetsFileFlg = true;

			InputStream is;
			try {
				if(assetsFileFlg == true) {
					is = Global.asResouce.open(path);
				}
				else {
					is = new FileInputStream(path);
				}

				int i;
				XmlPullParser xmlPullParser = Xml.newPullParser();
				SNTDiagCode tmpDiagCode = new SNTDiagCode();
				xmlPullParser.setInput(is, "UTF-8");
				// After the root element starts, each loop reads one flat child, steps past its end
				// tag, and stops when the next tag is the root's end tag. Children must be empty
				// elements with no nested tags.
				i = xmlPullParser.next();
				if(i == XmlPullParser.START_TAG){
					xmlPullParser.nextTag();

					do{
						tmpDiagCode = new SNTDiagCode();
						if(xmlPullParser.getName().equals("SNTDiagCode") )
						{
							// Attributes are parsed as decimal shorts and kept to the low 8 bits:
							// Code "200" becomes byte -56 (0xC8). A value above 32767 throws and
							// ends the whole read.
							short tmpShort = Short.parseShort(xmlPullParser.getAttributeValue(null, "Code"));
							tmpShort = (short)(tmpShort & 0xFF);
			 				tmpDiagCode.setCode((byte)tmpShort);
							tmpShort = Short.parseShort(xmlPullParser.getAttributeValue(null, "OpeCode"));
							tmpShort = (short)(tmpShort & 0xFF);
							tmpDiagCode.setOpeCode((byte)tmpShort);
							tmpDiagCode.setBit(Integer.parseInt(xmlPullParser.getAttributeValue(null, "Bit")));
							String buf_s = xmlPullParser.getAttributeValue(null, "ExtraMessage");
							tmpDiagCode.setExtraMessage(buf_s);
							setDiagCodeSettingList(tmpDiagCode, ADD_ARRAY);
						}
						// The first nextTag moves to this child's end tag, and the second moves to
						// the next child's start tag or to the root's end tag, which ends the
						// loop.
						xmlPullParser.nextTag();

						i = xmlPullParser.nextTag();

					}while(i != XmlPullParser.END_TAG);
				}
				is.close();


				int cnt = getDiagCodeSettingList().size();
				for(int ii = 0; ii < cnt; ii++)
				{
					int data, index, bitShift, bit, loop, jj = 0;
					SNTDiagParam tmp;
					if(Global.DiagRadix == 16){
						// the stored decimal digits are reinterpreted as a hexadecimal code
						tmpDiagCode = getDiagCodeSettingList().get(ii);
						// With radix 16 the decimal digits are reread as hex and masked: stored
						// code 18 becomes 0x18 (24), while 200 becomes 0x200 & 0xff, which is 0.
						data = UnsignedTypeCast.TypeCastUByteToInt(tmpDiagCode.getCode());
						data = Integer.parseInt(String.format("%d", data), 16) & 0xff;
						index = data;
						setSysDiagCodeList((byte)data, ADD_ARRAY);


						int code = tmpDiagCode.getOpeCode();
						bit = tmpDiagCode.getBit();

						// A bit of 3 gives the mask 8. Only the first diagnostic parameter with
						// the same OpeCode and that enable bit set is tagged, and a setting with
						// no such parameter still adds its code to SysDiagCodeList.
						bitShift = 1 << bit;
						loop = getSysData().getDiagParamList().size();

						while (jj < loop) 
						{
							if(getSysData().getDiagParamList().get(jj).getOpeCode() == code &&
									(getSysData().getDiagParamList().get(jj).getEnableBit() & bitShift) != 0)
							{
								tmp = getSysData().getDiagParamList().get(jj);
								tmp.setDiagCode((byte)index, bit);
								SNTSysData tmpSysData = getSysData();
								// Writes the tagged parameter back at the same position, and the
								// same SysData object is stored again.
								tmpSysData.setDiagParamList(tmp, jj);
								setSysData(tmpSysData);
								break;
							}
							jj++;
						}
					}else{

						// With radix 10 the code from the file is used unchanged, both in the
						// active list and on the parameter.
						tmpDiagCode = getDiagCodeSettingList().get(ii);
						setSysDiagCodeList(tmpDiagCode.getCode(), ADD_ARRAY);
						int code = tmpDiagCode.getOpeCode();
						bit = tmpDiagCode.getBit();
						bitShift = 1 << bit;
						loop = getSysData().getDiagParamList().size();
						while (jj < loop) 
						{
							if(getSysData().getDiagParamList().get(jj).getOpeCode() == code &&
									(getSysData().getDiagParamList().get(jj).getEnableBit() & bitShift) != 0)
							{
								tmp = getSysData().getDiagParamList().get(jj);
								tmp.setDiagCode(tmpDiagCode.getCode(), bit);
								SNTSysData tmpSysData = getSysData();
								tmpSysData.setDiagParamList(tmp, jj);
								setSysData(tmpSysData);
								break;
							}
							jj++;
						}
					}
				}
			} catch (Exception e) {
				IsError = error;
				return !error;
			}
			if(SetActiveDiagList())
				error = false;
			else
				error = true;
			
		}
		IsError = error;
		return !error;
	}

	public boolean ReadSEMess(String storagePath){
		return ReadSEMessPrivate(storagePath);
	}

	/**
	 * Message text keyed by hex index, loaded the same way as units: the Japanese branch requires
	 * two columns in every row, and the other branch skips rows of any other width.
	 */
	private boolean ReadSEMessPrivate(String storagePath){
		boolean error = true;
        
		boolean result = false;
		if(locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
		{
			String sPath = SNTDBFilenames.GetDBFilename("501.ja.sntdb");
			String[][] rec = OpenAssetsCsvFile(sPath);
			if(rec == null)
				return result;
			
			initMessItems();
			int len = rec.length;
			try
			{
				for(int ii = 0; ii < len; ii++)
				{
					final int i = Integer.parseInt(rec[ii][0], 16);
					SNTMessItem item = new SNTMessItem(i, rec[ii][1]);
					setMessItems(item, ADD_ARRAY);
				}
				error = false;
				result = true;
			}catch(Exception e){
				result = false;
			}
		}else{
			String sPath = SNTDBFilenames.GetDBFilename("501.sntdb");
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			ArrayList<String> strList = new ArrayList<String>();
			String[][] rec = OpenAssetsCsvFile(sPath);
			if(rec == null)
				return result;
			int len = rec.length;
			int cols;
			for (int ii = 0; ii < len; ++ ii) {
				cols = rec[ii].length;
				if (cols == 2) {
					indexList.add(Integer.parseInt(rec[ii][0], 16));
					strList.add(rec[ii][1]);
				}
			}
			result = true;
			if(result == false)
				return result;
		
			initMessItems();
			try
			{
				int cnt = indexList.size();
				for(int ii = 0; ii < cnt; ii++)
				{
					int index = indexList.get(ii);
					SNTMessItem item = new SNTMessItem(index, strList.get(ii));
					setMessItems(item, ADD_ARRAY);
				}
				error = false;
			}catch(Exception e){
				result = false;
			}
		}
		IsError = error;
		return result;
	}

	/**
	 * Loads the English names first, and the locale-specific list loads only if that succeeds, as
	 * in ReadSEUnit.
	 */
	public boolean ReadSEItem(String storagePath){
		boolean result = false;
		result = ReadSEItemEng(null);
		if(result == true)
		{
			result = ReadSEItemPrivate(storagePath);
		}

		return result;
	}
   
	private boolean ReadSEItemPrivate(String storagePath){
		boolean error = true;
    
		boolean result = false;
		if(locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
		{
			String sPath = SNTDBFilenames.GetDBFilename("301.ja.sntdb");
			String[][] rec = OpenAssetsCsvFile(sPath);
			if(rec == null)
				return result;
			
			initItemItems();
			int len = rec.length;
			try
			{
				for(int ii = 0; ii < len; ii++)
				{
					final int i = Integer.parseInt(rec[ii][0], 16);
					SNTItemItem item = new SNTItemItem(i, rec[ii][1]);
        			setItemItems(item, ADD_ARRAY);
				}
				error = false;
				result = true;
			}catch(Exception e){
				result = false;
			}
		}else{
			String sPath = SNTDBFilenames.GetDBFilename("301.sntdb");
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			ArrayList<String> strList = new ArrayList<String>();
			String[][] fields = OpenAssetsCsvFile(sPath);
			// A missing English asset leaves result false, so the method returns before ItemItems
			// or IsError is touched.
			if (fields == null) {
			} else {
				int rows = fields.length;
				int cols = 0;
				for (int ii = 0; ii < rows; ++ ii) {
					cols = fields[ii].length;
					if (cols == 2) {
						indexList.add(Integer.parseInt(fields[ii][0], 16));
						strList.add(fields[ii][1]);
					}
				}
				result = true;
			}

			if(result == false)
				return result;
			initItemItems();
			try
			{
				int cnt = indexList.size();
				for(int ii = 0; ii < cnt; ii++)
				{
					int index = indexList.get(ii);
					SNTItemItem item = new SNTItemItem(index, strList.get(ii));
					setItemItems(item, ADD_ARRAY);
				}
				error = false;
			}catch(Exception e){
				result = false;
			}
		}
		IsError = error;
		return result;
	}

	/**
	 * Fills EngItemItems from the non-Japanese file. When the asset is missing it returns false
	 * and leaves both the list and IsError unchanged.
	 */
	public boolean ReadSEItemEng(String storagePath){
		boolean error = true;
		boolean result = false;
		String sPath = SNTDBFilenames.GetDBFilename("301.sntdb");
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		ArrayList<String> strList = new ArrayList<String>();
		String[][] fields = OpenAssetsCsvFile(sPath);
		if (fields == null) {
		} else {
			int rows = fields.length;
			int cols = 0;
			for (int ii = 0; ii < rows; ++ ii) {
				cols = fields[ii].length;
				if (cols == 2) {
					indexList.add(Integer.parseInt(fields[ii][0], 16));
					strList.add(fields[ii][1]);
				}
			}
			result = true;
		}

		if(result == true)
		{
			if(EngItemItems == null)
			{
				EngItemItems = new ArrayList<SNTItemItem>();
			}else{
				EngItemItems.clear();
			}
			try
			{
				int cnt = indexList.size();
				for(int ii = 0; ii < cnt; ii++)
				{
					int index = indexList.get(ii);
					SNTItemItem item = new SNTItemItem(index, strList.get(ii));
					EngItemItems.add(item);
				}
				error = false;
			}catch(Exception e){
				result = false;
			}
			IsError = error;
		}
		return result;
	}
 
	public boolean ReadSESwitch(String storagePath){
		return ReadSESwitchPrivate(storagePath);
	}

	/**
	 * Switch rows have three columns: hex index, ON text and OFF text. A failure in the Japanese
	 * branch returns false without setting IsError and leaves SwitchItems partly filled. The other
	 * branch skips rows that do not have exactly three columns.
	 */
	private boolean ReadSESwitchPrivate(String storagePath){
		boolean error = true;
		boolean result = false;
		if(locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
		{
			String sPath = SNTDBFilenames.GetDBFilename("701.ja.sntdb");
			String[][] rec = OpenAssetsCsvFile(sPath);
			if(rec == null)
				return result;

			initSwitchItems();
			int len = rec.length;
			try
			{
				for(int ii = 0; ii < len; ii++)
				{
					final int i = Integer.parseInt(rec[ii][0], 16);
					SNTSwitchItem item = new SNTSwitchItem(i, rec[ii][1], rec[ii][2]);
					setSwitchItems(item, ADD_ARRAY);
				}
				error = false;
				result = true;
			}catch(Exception e){
				return false;
			}
		}else{
			String sPath = SNTDBFilenames.GetDBFilename("701.sntdb");
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			ArrayList<String> onList = new ArrayList<String>();
			ArrayList<String> offList = new ArrayList<String>();
			String[][] fields = OpenAssetsCsvFile(sPath);
			if (fields == null) {
				return result;
			}
			int rows = fields.length;
			int cols;
			for (int ii = 0; ii < rows; ++ ii) {
				cols = fields[ii].length;
				if (cols == 3) {
					indexList.add(Integer.parseInt(fields[ii][0], 16));
					onList.add(fields[ii][1]);
					offList.add(fields[ii][2]);
				}
			}

			result = true;
			if(result == false)
				return result;
			initSwitchItems();
			try
			{
				int cnt = indexList.size();
				for(int ii = 0; ii < cnt; ii++)
				{
					int index = indexList.get(ii);
					SNTSwitchItem item = new SNTSwitchItem(index, onList.get(ii), offList.get(ii));
					setSwitchItems(item, ADD_ARRAY);
				}
				error = false;
			}catch(Exception e){
				result = false;
			}
		}
		IsError = error;
		return result;
	}

	/**
	 * Writes the current SwitchItems as UTF-8 CSV rows with the index as four upper-case hex
	 * digits (index 10 becomes "000A"). The file name is appended to storagePath directly, so the
	 * path needs a trailing separator, and the name is the same whatever the locale.
	 */
	public boolean WriteSESwitch(String storagePath)
	{
		boolean result = false;
	   
		String sPath = storagePath + SESWITCH_SNT;
		int cnt = getSwitchItems().size();
		String[][] rec = new String[cnt][3];
		for(int ii = 0; ii < cnt; ii++)
		{
			SNTSwitchItem item = getSwitchItems().get(ii);
			rec[ii][0] = String.format("%04X", item.getIndex());
			rec[ii][1] = item.getONText();
			rec[ii][2] = item.getOFFText();
		}
	    result = CsvReadWrite.write(sPath, rec, false, "UTF-8");
		return result;
	}


	/**
	 * Loads the idle thresholds and then the stop thresholds for the current SysData check code.
	 * Both run even if the first fails, and the result is true only when both succeed. It needs
	 * ReadSETypePrivate to have installed SysData, because the thresholds go into its engine
	 * parameters.
	 */
	public boolean ReadSEIdleThreshold(String storagePath) {
		boolean idleRet = false;
		boolean stopRet = false;

		int SCC = getSysData().getCheckCode();

		Global.IsThresholdIdleLoaded = false;
		String idleFile = SNTDBFilenames.MakeThresholdIndexFileName( SCC,  SETHRESHOLD_IDLE);
		idleRet = ReadSEThresholdPrivate( storagePath, idleFile, SETHRESHOLD_IDLE);

		Global.IsThresholdStopLoaded = false;
		String stopFile = SNTDBFilenames.MakeThresholdIndexFileName( SCC, SETHRESHOLD_STOP);
		stopRet = ReadSEThresholdPrivate( storagePath, stopFile, SETHRESHOLD_STOP);

		return ( idleRet && stopRet );
	}

	/**
	 * Looks up the threshold file name in the index. An empty name means nothing applies and
	 * counts as success. A file in storage is preferred over the asset. The n-th threshold element
	 * fills engine parameter n of Global.m_DBFileReader's SysData, not necessarily this
	 * instance's. The result is true once at least one parameter receives all four values.
	 * Global.IsThresholdLoaded is reset on each call, so after ReadSEIdleThreshold it reflects
	 * only the stop file.
	 */
	private boolean ReadSEThresholdPrivate(final String storagePath, final String thresholdIndexFileName, final String typeStr) {
		boolean result = false;
		boolean assetsFileFlg;
		Global.IsThresholdLoaded = false;

		String filename = getSEThresholdValue(storagePath, thresholdIndexFileName);

		if(filename.equals("")) {
			result = true;
		}else{
			String sPath;
			sPath = SNTDBFilenames.GetThresholdDBFilename(filename, storagePath);
			if(sPath.equals("")){
				sPath = SNTDBFilenames.GetThresholdDBFilenameAssets(filename);
				assetsFileFlg = true;
			}else{
				assetsFileFlg = false;
			}

			InputStream istream = null;
			try {
				if(assetsFileFlg == true) {
					istream = Global.asResouce.open(sPath);
				}
				else {
					istream = new FileInputStream(sPath);
				}
				XmlPullParser xml = Xml.newPullParser();
				xml.setInput(istream, "UTF-8");

				String tag = "";
				SNTEngineParam record = null;
				int counter = -1;

				boolean ReadExpansionMinFlag = false;
				boolean ReadExpansionMaxFlag = false;
				boolean ReadDecisionMinFlag = false;
				boolean ReadDecisionMaxFlag = false;

				for (int element = xml.getEventType(); element != XmlPullParser.END_DOCUMENT;
						element = xml.next()
					) {
					String str;
					switch(element) {
						case XmlPullParser.TEXT:
							str = xml.getText();
							double thvalue;
	
							// The tag is cleared at every end tag, so whitespace text between
							// elements never reaches Double.parseDouble.
							if(record != null) {
								if(tag.equals("expansion_min")) {
									thvalue = Double.parseDouble( str );
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleExpansionMin(thvalue);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopExpansionMin(thvalue);
									}
									ReadExpansionMinFlag = true;
								}else if(tag.equals("decision_min")) {
									thvalue = Double.parseDouble( str );
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleDecisionMin(thvalue);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopDecisionMin(thvalue);
									}
									ReadDecisionMinFlag = true;
								}else if (tag.equals("decision_max")) {
									thvalue = Double.parseDouble( str );
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleDecisionMax(thvalue);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopDecisionMax(thvalue);
									}
									ReadDecisionMaxFlag = true;
								}else if (tag.equals("expansion_max")) {
									thvalue = Double.parseDouble( str );
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleExpansionMax(thvalue);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopExpansionMax(thvalue);
									}
									ReadExpansionMaxFlag = true;
								}
							}
							break;
	
						case XmlPullParser.START_TAG:
							str = xml.getName();
							tag = str;

							// Each threshold element advances counter by one, so thresholds pair
							// with engine parameters by order, starting at index 0.
							if(tag.equals("threshold")) {
								SNTSysData sysData = Global.m_DBFileReader.getSysData();
								counter++;
								record = sysData.getEngineParam(counter);
							}else if(tag.equals("ydis")) {
								String ver_str = xml.getAttributeValue(null,"ver");
								if(ver_str != null) {
									// When the root carries a ver attribute, loading continues
									// only for ver "2.3" with InstallKeyLevel 1; any other version
									// returns true at once with no thresholds applied, e.g. "2.2".
									// The finally block still closes the stream.
									if(!(ver_str.equals("2.3") && Global.InstallKeyLevel == 1)) {
										result = true;
										return result;
									}
								}
							}else if(record != null) {
								// Start tags of the four value elements store their extent
								// attribute; the numbers themselves arrive in the following TEXT
								// events.
								if(tag.equals("expansion_min")) {
									str = xml.getAttributeValue(null,"extent");
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleExpansionMinExtent(str);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopExpansionMinExtent(str);
									}
								}else if(tag.equals("decision_min")) {
									str = xml.getAttributeValue(null,"extent");
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleDecisionMinExtent(str);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopDecisionMinExtent(str);
									}
								}else if (tag.equals("decision_max")) {
									str = xml.getAttributeValue(null,"extent");
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleDecisionMaxExtent(str);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopDecisionMaxExtent(str);
									}
								}else if (tag.equals("expansion_max")) {
									str = xml.getAttributeValue(null,"extent");
									if(typeStr.equals( SETHRESHOLD_IDLE)) {
										record.setIdleExpansionMaxExtent(str);
									}else if(typeStr.equals( SETHRESHOLD_STOP)){
										record.setStopExpansionMaxExtent(str);
									}
								}
							}
							break;
	
						case XmlPullParser.END_TAG:

							if(record != null) {
								if(typeStr.equals( SETHRESHOLD_IDLE)) {
									// A parameter is committed at the first end tag after all four
									// values are read, normally the fourth value's end tag. The
									// flags are reset only on commit, so a threshold missing a
									// value carries its partial flags into the next one.
									if(ReadExpansionMinFlag && ReadExpansionMaxFlag &&
											ReadDecisionMinFlag && ReadDecisionMaxFlag) {
										record.setValidIdleThreshold(true);
										Global.m_DBFileReader.getSysData().setEngineParam( counter, record);
										record = null;
										result = true;
										Global.IsThresholdIdleLoaded = true;
										Global.IsThresholdLoaded = true;
										ReadExpansionMinFlag = false;
										ReadExpansionMaxFlag = false;
										ReadDecisionMinFlag = false;
										ReadDecisionMaxFlag = false;
									}
								}else if(typeStr.equals( SETHRESHOLD_STOP)) {
										if(ReadExpansionMinFlag && ReadExpansionMaxFlag &&
												ReadDecisionMinFlag && ReadDecisionMaxFlag) {
										record.setValidStopThreshold(true);
										Global.m_DBFileReader.getSysData().setEngineParam( counter, record);
										record = null;
										result = true;
										Global.IsThresholdStopLoaded = true;
										Global.IsThresholdLoaded = true;
										ReadExpansionMinFlag = false;
										ReadExpansionMaxFlag = false;
										ReadDecisionMinFlag = false;
										ReadDecisionMaxFlag = false;
									}
								}
							}
							tag = "";
							break;
					}
				}
			} catch (XmlPullParserException e) {
				result = false;
				e.printStackTrace();
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			} finally {
				if (istream != null) {
					try { istream.close(); } catch (IOException e) { }
				}
			}
		}

		return result;
	}

	/**
	 * Finds, in the threshold index XML, a product whose model pattern matches the connected
	 * product model, then a number whose code pattern matches the product code, then the threshold
	 * filename. Any end tag clears all three, so threshold must be nested inside number inside
	 * product. It returns "" when nothing matches or parsing fails.
	 */
	private String getSEThresholdValue(final String storagePath, final String thresholdIndexFileName) {
		String filename = "";

		boolean assetsFileFlg;

			String sPath = null;
			sPath = SNTDBFilenames.GetThresholdDBFilename(thresholdIndexFileName, storagePath);
			if(sPath.equals("")){
				sPath = SNTDBFilenames.GetThresholdDBFilenameAssets(thresholdIndexFileName);
				assetsFileFlg = true;
			}else{
				assetsFileFlg = false;
			}

			InputStream istream = null;
			try {
				if(assetsFileFlg == true) {
					istream = Global.asResouce.open(sPath);
				}
				else {
					istream = new FileInputStream(sPath);
				}
				XmlPullParser xml = Xml.newPullParser();
				xml.setInput(istream, "UTF-8");

				String modelTmp = "";
				String numberStr = "";
				String compareModel;
				String compareNumber;
				String attribute;

				for (int element = xml.getEventType(); element != XmlPullParser.END_DOCUMENT;
						element = xml.next()
					) {
					switch(element) {
						case XmlPullParser.START_TAG:
							String tag2 = xml.getName();
	
							// "?" in the model and code attributes is a single-character wildcard
							if (tag2.equals("product"))
							{
								attribute = xml.getAttributeValue(null,"model");
								compareModel = Global.mCommunicationAlgorithm.getProductModel();
								// After "?" becomes ".", String.matches needs the whole model to
								// match: "AB??" matches "AB12" but not "AB123".
								if(compareModel.matches(attribute.replace("?", "."))) {
									modelTmp = attribute;
								}
							}else if (tag2.equals("number")){
								if(!modelTmp.equals("")) {
									attribute = xml.getAttributeValue(null,"code");
									compareNumber = Global.mCommunicationAlgorithm.getProductCode();
									if(compareNumber.matches(attribute.replace("?", "."))) {
										numberStr = attribute;
									}
								}
							}else if(tag2.equals("threshold")) {
								if(!modelTmp.equals("") && !numberStr.equals("")) {
									filename = xml.getAttributeValue(null,"filename");
								}
							}
							break;
	
						case XmlPullParser.END_TAG:
							modelTmp = "";
							numberStr = "";
							filename = "";
							break;
					}

					// Stops at the first complete match, before the threshold's own end tag can
					// clear it.
					if(!modelTmp.equals("") && !numberStr.equals("") && !filename.equals("")){
						break;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (istream != null) {
					try { istream.close(); } catch (IOException e) { }
				}
			}

			return filename;
	}
	/**
	 * Returns the parsed CSV rows of an asset, or null when the asset cannot be opened or read;
	 * only IOException is caught here.
	 */
	private String[][] OpenAssetsCsvFile(final String filepath) {
		String[][] rec = null;
		try {
			InputStream istream = Global.asResouce.open(filepath);
			if (istream != null) {
				rec = CsvReadWrite.read(istream);
		        istream.close();
			}
		} catch (IOException e) {
	    	rec = null;
		}
		return rec;
	}

}
