/*
 * Holds one engine data set: several lists, a check code, a trouble-history object and a
 * logging-data object. The package-private constructor sets the check code to 0 and gives every
 * list and object a new empty instance, so no getter returns null unless a setter stored null.
 * Most "set...List" methods add one element instead of replacing the list, and each clear method
 * puts in a new instance.
 */
package com.dalratix.ydis.ecm.database;

import java.io.Serializable;
import java.util.ArrayList;

public final class SNTSysData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int CheckCode;
    private ArrayList<SNTEngineParam> EngineParamList;
    private ArrayList<SNTDiagParam> DiagParamList;
    private ArrayList<SNTEngineParam> EngineHoursList;
    private SNTLoggingData LoggingData;
    private ArrayList<SNTLoggingItem> LoggingList;
    private ArrayList<SNTEngineParam> RpmOpeHoursList;
    private ArrayList<SNTEngineParam> EngineRecordList;
    private ArrayList<SNTEngineParam> EngineRecordTimeList;
    private SNTTroubleHistory TroubleHistory;
    private ArrayList<SNTStaticTestItem> StaticTestList;

    private static final int MODE_ENGINE_CODE = 0;


    public int getCheckCode() {
        return CheckCode;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this object; every
     * list getter here works the same way.
     */
    public ArrayList<SNTEngineParam> getEngineParamList() {
        return EngineParamList;
    }

    /**
     * Returns null when id is at or past the end, e.g. id 3 on a two-element list; a negative id
     * still reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public SNTEngineParam getEngineParam(int id) {
        return (id < EngineParamList.size())? EngineParamList.get(id): null;
    }

    public SNTTroubleHistory getTroubleHistory() {
        return TroubleHistory;
    }

    public ArrayList<SNTStaticTestItem> getStaticTestList() {
        return StaticTestList;
    }

    public ArrayList<SNTDiagParam> getDiagParamList() {
        return DiagParamList;
    }

    public ArrayList<SNTEngineParam> getEngineHoursList() {
        return EngineHoursList;
    }

    public SNTLoggingData getLoggingData() {
        return LoggingData;
    }

    public ArrayList<SNTLoggingItem> getLoggingList() {
        return LoggingList;
    }

    public ArrayList<SNTEngineParam> getRpmOpeHoursList() {
        return RpmOpeHoursList;
    }

    public ArrayList<SNTEngineParam> getEngineRecordList()  { return EngineRecordList; }

    public ArrayList<SNTEngineParam> getEngineRecordTimeList()  { return EngineRecordTimeList; }

    public void setCheckCode(int ret) {
        CheckCode = ret;
    }

    /**
     * Despite the name, appends one element; every other list setter except setDiagParamList also
     * appends.
     */
    public void setEngineParamList(SNTEngineParam pEngParam) {
        EngineParamList.add(pEngParam);
    }

    /**
     * Only overwrites an existing slot; an id at or past the size is silently ignored, so this
     * cannot grow the list.
     */
    public void setEngineParam(int id, SNTEngineParam pEngParam) {
        if(id < EngineParamList.size())
            EngineParamList.set(id, pEngParam);
    }

    public void setTroubleHistory(SNTTroubleHistory pTrbHis) {
        TroubleHistory = pTrbHis;
    }

    public void setStaticTestList(SNTStaticTestItem pStItm) {
        StaticTestList.add(pStItm);
    }

    /**
     * A negative id appends; any other id overwrites that slot, e.g. id 1 on a three-element list
     * replaces the second item, and an id at or past the size throws IndexOutOfBoundsException.
     */
    public void setDiagParamList(SNTDiagParam pDiagParam, int id) {
        if(id < 0)
            DiagParamList.add(pDiagParam);
        else
            DiagParamList.set(id, pDiagParam);
    }

    public void setEngineHoursList(SNTEngineParam ptemp) {
        EngineHoursList.add(ptemp);
    }

    public void setLoggingData(SNTLoggingData pLoggingData) {
        LoggingData = pLoggingData;
    }

    public void setLoggingList(SNTLoggingItem ptemp) {
        LoggingList.add(ptemp);
    }

    public void setRpmOpeHoursList(SNTEngineParam ptemp) {
        RpmOpeHoursList.add(ptemp);
    }

    public void setEngineRecordList(SNTEngineParam ptemp) {
        EngineRecordList.add(ptemp);
    }

    public void setEngineRecordTimeList(SNTEngineParam ptemp) {
        EngineRecordTimeList.add(ptemp);
    }

    /**
     * Assigns a new list instead of emptying the old one, so a list fetched earlier keeps its
     * entries and is no longer linked to this object; every clear method works this way.
     */
    public void clearEngineParamList() {
        EngineParamList = new ArrayList<SNTEngineParam>();
    }

    public void clearTroubleHistory() {
        TroubleHistory = new SNTTroubleHistory();
    }

    public void clearStaticTestList() {
        StaticTestList = new ArrayList<SNTStaticTestItem>();
    }

    public void clearDiagParamList() {
        DiagParamList = new ArrayList<SNTDiagParam>();
    }

    public void clearEngineHoursList() {
        EngineHoursList = new ArrayList<SNTEngineParam>();
    }

    public void clearLoggingData() {
        LoggingData = new SNTLoggingData();
    }

    public void clearLoggingList() {
        LoggingList = new ArrayList<SNTLoggingItem>();
    }

    public void clearRpmOpeHoursList() {
        RpmOpeHoursList = new ArrayList<SNTEngineParam>();
    }

    public void clearEngineRecordList() {
        EngineRecordList = new ArrayList<SNTEngineParam>();
    }

    public void clearEngineRecordTimeList() {
        EngineRecordTimeList = new ArrayList<SNTEngineParam>();
    }


    /**
     * The clear calls create the collections that the add-based setters need; without them those
     * setters would throw NullPointerException.
     */
    SNTSysData() {
        setCheckCode(MODE_ENGINE_CODE);

        clearEngineParamList();
        clearTroubleHistory();
        clearStaticTestList();
        clearDiagParamList();
        clearEngineHoursList();
        clearLoggingData();
        clearLoggingList();
        clearRpmOpeHoursList();
        clearEngineRecordList();
        clearEngineRecordTimeList();
    }
}
