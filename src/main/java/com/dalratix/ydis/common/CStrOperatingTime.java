/*
 * Holds two strings, Item and Data, for one operating-time entry, set and returned as given
 * without checks.
 */
package com.dalratix.ydis.common;

/**
 * エンジン積算時間表示クラス
 * 
 */
class CStrOperatingTime {
    private String Item;
    private String Data;

    public String getItem() {
        return Item;
    }

    public String getData() {
        return Data;
    }

    public void setItem(String item) {
        Item = item;
    }

    public void setData(String data) {
        Data = data;
    }
}
