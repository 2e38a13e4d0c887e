/*
 * Holds three strings, Item, Result and Code, for one diagnosis entry. The setters store each
 * value as given, with no validation, and the getters return it unchanged.
 */
package com.dalratix.ydis.common;

/**
 * 現時点での故障コード出力クラス
 * 
 */
class CStrDiagnosis {
    private String Item;
    private String Result;
    private String Code;

    public String getItem() {
        return Item;
    }

    public String getResult() {
        return Result;
    }

    public String getCode() {
        return Code;
    }

    public void setItem(String item) {
        Item = item;
    }

    public void setResult(String result) {
        Result = result;
    }

    public void setCode(String code) {
        Code = code;
    }
}
