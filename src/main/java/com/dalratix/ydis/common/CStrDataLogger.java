/*
 * Mutable holder for a data-logger row: an Item string, a Unit string and a Data string array.
 * Each is stored by reference as given, with no checks or copies.
 */
package com.dalratix.ydis.common;

/**
 * データロガー情報格納クラス
 * 
 */
class CStrDataLogger {
    private String Item;
    private String Unit;
    private String[] Data;

    public String getItem() {
        return Item;
    }

    public String getUnit() {
        return Unit;
    }

    public String[] getData() {
        return Data;
    }

    public void setItem(String item) {
        Item = item;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public void setData(String[] data) {
        Data = data;
    }
}
