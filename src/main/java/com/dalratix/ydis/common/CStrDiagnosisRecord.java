/*
 * Holds three strings, Item, Occurred and Code, for one recorded fault-code entry. Values are
 * stored and returned exactly as set, with no checks on null or format.
 */
package com.dalratix.ydis.common;

/**
 * 故障コード記録情報クラス
 * 
 */
class CStrDiagnosisRecord {
    private String Item;
    private String Occurred;
    private String Code;

    public String getItem() {
        return Item;
    }

    public String getOccurred() {
        return Occurred;
    }

    public String getCode() {
        return Code;
    }

    public void setItem(String item) {
        Item = item;
    }

    public void setOccurred(String occurred) {
        Occurred = occurred;
    }

    public void setCode(String code) {
        Code = code;
    }
}
