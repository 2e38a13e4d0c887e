/*
 * Callback that receives the file or folder chosen in FileOpenDialog.
 */
package com.dalratix.ydis;

import java.io.File;

/**
 * ファイルオープンダイアログの操作結果リスナ
 */
interface FileOpenDialogListener {
    public void onFileSelected(File lastSelectedItem);
}
