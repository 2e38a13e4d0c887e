/*
 * Holds the settings for one trouble history: three byte codes, a time byte count, conversion,
 * format and unit identifiers with their strings, an Etv flag and a second set of three byte codes
 * with the ETV suffix. Fields start at Java defaults (0, null, false) and change only through the
 * setters. Nothing here checks values or ties the Etv flag to which code set is read.
 */
package com.dalratix.ydis.ecm.database;

import java.io.Serializable;

public final class SNTTroubleHistory implements Serializable {
    private int ConvID;
    /**
     * These are signed bytes, so a code above 127 reads back negative, e.g. 0xF0 returns -16; mask
     * with 0xFF when the unsigned value is needed.
     */
    private byte OpeCodeMain;
    private byte OpeCodeDelete;
    private byte OpeCodeTime;
    private int TimeByte;
    private int FormatID;
    private String Format;
    private int UnitID;
    private String UnitName;
    /**
     * Stored on its own; setting it neither copies nor clears the ETV code fields below.
     */
    private boolean Etv;
    private byte OpeCodeMainETV;
    private byte OpeCodeDeleteETV;
    private byte OpeCodeTimeETV;

    public byte getOpeCodeMain() {
        return OpeCodeMain;
    }

    public byte getOpeCodeDelete() {
        return OpeCodeDelete;
    }

    public byte getOpeCodeTime() {
        return OpeCodeTime;
    }

    public int getTimeByte() {
        return TimeByte;
    }


    public int getConvID() {
        return ConvID;
    }

    public int getFormatID() {
        return FormatID;
    }

    public String getFormat() {
        return Format;
    }

    public int getUnitID() {
        return UnitID;
    }

    public String getUnitName() {
        return UnitName;
    }

    public boolean isEtv() { return Etv; }

    public byte getOpeCodeMainETV() {
        return OpeCodeMainETV;
    }

    public byte getOpeCodeDeleteETV() {
        return OpeCodeDeleteETV;
    }

    public byte getOpeCodeTimeETV() {
        return OpeCodeTimeETV;
    }

    public void setOpeCodeMain(byte code) {
        OpeCodeMain = code;
    }

    public void setOpeCodeDelete(byte code) {
        OpeCodeDelete = code;
    }

    public void setOpeCodeTime(byte code) { OpeCodeTime = code; }

    public void setTimeByte(int time) { TimeByte = time; }

    public void setConvID(int id) {
        ConvID = id;
    }

    public void setFormatID(int id) {
        FormatID = id;
    }

    public void setFormat(String str) {
        Format = str;
    }

    public void setUnitID(int id) {
        UnitID = id;
    }

    public void setUnitName(String str) {
        UnitName = str;
    }

    public void setEtv(boolean state) { Etv = state;}

    public void setOpeCodeMainETV(byte code) {
        OpeCodeMainETV = code;
    }

    public void setOpeCodeDeleteETV(byte code) {
        OpeCodeDeleteETV = code;
    }

    public void setOpeCodeTimeETV(byte code) { OpeCodeTimeETV = code; }

}
