/*
 * Builds and shows an alert dialog with a text field, plus an optional second field for the EG.SER
 * value, and passes both strings to a registered listener when OK is pressed. Call
 * setOnClickListener before OK is tapped, and call show before close. Each show call builds new
 * views and a new dialog from the same builder, and close cancels the most recent one.
 */
package com.dalratix.ydis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * マルチ言語設定値編集ダイアログクラス
 */
public class EditDialog {
    private Context mParent = null;
    private AlertDialog.Builder mDlg = null;
    private onClickListener mListener = null;
    private AlertDialog dialog = null;

    // 属性
    private TextView mViTitle = null;
    private EditText mEditInput = null;
    // EG.SER編集用
    private TextView mViTitleEgSer = null;
    private EditText mEditInputEgSer = null;
   
    /** 
     * コンストラクター 
     */ 
    public EditDialog(Context context) {
        mParent = context;
        mDlg = new AlertDialog.Builder(mParent);
    }
    
    /**
     * 表示
     * @param title
     * @param msg
     * @param text
     * @param engSer
     * @param isEditEgSer
     */
    public void show(String title, String msg, String text, String engSer, boolean isEditEgSer) {
        // レイアウト生成
        final float scale = mParent.getResources().getDisplayMetrics().density;
        // Converts 20 dp of side padding to pixels, rounding to nearest. At density 2.0 this is
        // 20*2+0.5 = 40.5, truncated to 40.
        int pixel = (int)(20 * scale + 0.5f);
        LinearLayout layout = new LinearLayout(mParent);
    	layout.setOrientation(LinearLayout.VERTICAL);

        // EG.SER列更新のON/OFFフラグを見て、Falseであればレイアウトに追加しない
    	mViTitleEgSer = new TextView(mParent);
    	mViTitleEgSer.setText(Global.MainMenuContext.getString(R.string.somefiles_egseredit_dialog_message));
        mViTitleEgSer.setTextSize(21);
        mViTitleEgSer.setPadding(pixel, 0, pixel, 0);
	    // The EG.SER label and field are always created but are added to the layout only when
	    // isEditEgSer is true. mEditInputEgSer therefore exists in both cases, so the OK handler
	    // can read it.
	    if (isEditEgSer) {
	    	layout.addView(mViTitleEgSer);
	    }
        mEditInputEgSer = new EditText(mParent);
        mEditInputEgSer.setText(engSer);
        mEditInputEgSer.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditInputEgSer.setTextSize(21);
        mEditInputEgSer.setPadding(pixel, 0, pixel, 0);
        if (isEditEgSer) {
        	layout.addView(mEditInputEgSer);
        	// A cyan divider separates the EG.SER section from the main field.
        	layout.addView(createDividerHorizontal());
        }

        mViTitle = new TextView(mParent);
        mViTitle.setText(msg);
        mViTitle.setTextSize(21);
        mViTitle.setPadding(pixel, 0, pixel, 0);
        layout.addView(mViTitle);
        
        mEditInput = new EditText(mParent);
        mEditInput.setText(text);
        mEditInput.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditInput.setTextSize(21);
        mEditInput.setPadding(pixel, 0, pixel, 0);
        layout.addView(mEditInput);
        
        mDlg.setTitle(title); 
        mDlg.setView(layout);
        mDlg.setPositiveButton(R.string.dialog_ok, 
                new DialogInterface.OnClickListener() { 
                    @Override 
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // When the EG.SER field was hidden, engSer here is the value passed to
                            // show, because the user could not edit it. Without a listener, OK
                            // just closes the dialog.
                            mListener.onClick(mEditInput.getText().toString(), mEditInputEgSer.getText().toString());
                        }
                    } 
                }); 
        // Cancel does nothing beyond the dialog's own dismissal, so the listener is not called.
        mDlg.setNegativeButton(R.string.dialog_cancel, 
                new DialogInterface.OnClickListener() { 
                    @Override 
                    public void onClick(DialogInterface dialog, int which) { 
                    } 
                }); 
        dialog = mDlg.create();
        dialog.show(); 
    }

    /**
     * 閉じる
     */
    public void close() {
        // Requires an earlier show(), because dialog is null until then.
        dialog.cancel();
    }

    /**
     * OKボタンクリック・リスナーの設定
     * @param listener
     */
    public void setOnClickListener(onClickListener listener) {
        mListener = listener;
    }

   public static interface onClickListener {
        /**
         * text is the main field. engSer is the EG.SER field, even when it was not shown.
         */
        public void onClick(String text, String engSer);
    }

	private ImageView createDividerHorizontal() {
		ImageView image = new ImageView(mParent);
		image.setImageResource(R.drawable.divider_horizontal_cyan);
		// FIT_XY stretches the divider drawable to the view's full width and height.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		return image;
	}

    
}
