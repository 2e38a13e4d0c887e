/*
 * Holds three strings, Item, Result and Unit, for one monitor entry. Each setter stores its value
 * as given and each getter returns it, with no validation.
 */
package com.dalratix.ydis.common;

/**
 * モニタ情報格納クラス
 * 
 */
class CStrEngineMonitor {
    private String Item;
    private String Result;
    private String Unit;

    public String getItem() {
        return Item;
    }

    public String getResult() {
        return Result;
    }

    public String getUnit() {
        return Unit;
    }

    public void setItem(String item) {
        Item = item;
    }

    public void setResult(String result) {
        Result = result;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }
}
