/*
 * Supplies list rows built from a list of MyInflater items, choosing one of four row layouts by
 * the mode given at construction. Each new row has its three TextViews found once and kept in a
 * ViewHolder stored as the row's tag, so recycled rows only get new text. getView also paints the
 * row whose position equals the selected position, which setSelectPosition sets.
 */
package com.dalratix.ydis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyInflaterListAdapter extends BaseAdapter {
	static final String TAG = "MyInflaterListAdapter";
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<MyInflater> mListInflater = null;
	private int mLayoutMode = 0;
	/**
	 * Starts at Integer.MIN_VALUE, a position no row can have, so no row is highlighted until
	 * setSelectPosition is called.
	 */
	private int mSelectPosition;
	public static final int LAYOUT_NONE = 0;	// レイアウト無し
	public static final int LAYOUT_DIAGNOSIS_RECORD = 2;	// 診断履歴
	public static final int LAYOUT_ENGINE_MONITER = 3;	// エンジンモニタ
	public static final int LAYOUT_SOME_FILES = 4;		// 指定されたファイル群
	public static final int LAYOUT_DRIVE_TIME = 5;		// 駆動時間
	static class ViewHolder {
		TextView LeftText;			// ラベル左
		TextView CenterTitle;
		TextView CenterText;		// ラベル中央
		TextView RightText;			// ラベル右
	}
	
	public MyInflaterListAdapter(Context context, ArrayList<MyInflater> listInflater, int layoutMode) {
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the reference is kept, so later changes to the caller's list show up in getCount
		// and in the rows shown.
		mListInflater = listInflater;
		mLayoutMode = layoutMode;
		mSelectPosition = Integer.MIN_VALUE;
	}
	
	@Override
	public int getCount() {
		return mListInflater.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mListInflater.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids are not tied to items and change if the list
		// order changes.
		return (long)position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			// レイアウト毎のviewを取得
			TextView inflaterLeft;
			TextView inflaterCenter;
			TextView inflaterRight;
			
			switch (mLayoutMode) {
			case LAYOUT_DIAGNOSIS_RECORD:
				// 診断履歴リスト用
				view = mLayoutInflater.inflate(R.layout.inflater_diagrecord_list, null);
				inflaterLeft = (TextView) view.findViewById(R.id.txtViLeft);
				inflaterCenter = (TextView) view.findViewById(R.id.txtViCenter);
				inflaterRight= (TextView) view.findViewById(R.id.txtViRight);
				break;
			case LAYOUT_ENGINE_MONITER:
				// エンジンモニタリスト用
				view = mLayoutInflater.inflate(R.layout.inflater_enginemonitor_list, null);
				inflaterLeft = (TextView) view.findViewById(R.id.txtViLeft);
				inflaterCenter = (TextView) view.findViewById(R.id.txtViCenter);
				inflaterRight= (TextView) view.findViewById(R.id.txtViRight);
				break;
			case LAYOUT_SOME_FILES:
				// 指定されたファイル一覧用
				view = mLayoutInflater.inflate(R.layout.inflater_somefiles_list, null);
				inflaterLeft = (TextView) view.findViewById(R.id.txtViLeft);
				inflaterCenter = (TextView) view.findViewById(R.id.txtViCenter);
				inflaterRight = (TextView) view.findViewById(R.id.txtViRight);
				break;
			case LAYOUT_DRIVE_TIME:
				// 駆動時間用リスト用
				view = mLayoutInflater.inflate(R.layout.inflater_drive_time_list, null);
				inflaterLeft = (TextView) view.findViewById(R.id.txtViLeft);
				inflaterCenter = (TextView) view.findViewById(R.id.txtViCenter);
				inflaterRight= (TextView) view.findViewById(R.id.txtViRight);
				break;
			// For LAYOUT_NONE or any other unlisted mode no row is inflated and view is still null
			// when returned.
			default:
				return view;
			}
				
			ViewHolder holder = new ViewHolder();
			holder.LeftText = inflaterLeft;
			holder.CenterText = inflaterCenter;
			holder.RightText = inflaterRight;
			
			// 行の選択時の背景色を設定
			if (mSelectPosition == position) {
				// Alpha 150 of 255, so the selected row is tinted but partly see-through.
				view.setBackgroundColor(Color.argb(150, 102, 204, 255));
			}
			else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// Storing the holder here is what lets the else branch below read it back from a
			// recycled view.
			view.setTag(holder);
			
			setListText(holder, position);
		}
		else {
			view = convertView;
			
			// 行の選択時の背景色を設定
			if (mSelectPosition == position) {
				view.setBackgroundColor(Color.argb(150, 102, 204, 255));
			}
			else {
				// A recycled row may have been the highlighted one, so the color must be reset
				// every time.
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			setListText(holder, position);
		}
		
		return view;
	}
	
	/**
	 * Modes differ in which labels they fill: LAYOUT_SOME_FILES sets only the center,
	 * LAYOUT_DRIVE_TIME the center and right, and every other mode all three; labels not set keep
	 * their text from the layout or from a previous row.
	 */
	private void setListText(ViewHolder holder, int position) {
		// レイアウト毎に表示する文字列を設定
		if (mLayoutMode == LAYOUT_SOME_FILES) {
			holder.CenterText.setText(mListInflater.get(position).getTextCenter());
		}
		else if (mLayoutMode == LAYOUT_DRIVE_TIME) {
			holder.CenterText.setText(mListInflater.get(position).getTextCenter());
			holder.RightText.setText(mListInflater.get(position).getTextRight());
		}
		else {
			holder.LeftText.setText(mListInflater.get(position).getTextLeft());
			holder.CenterText.setText(mListInflater.get(position).getTextCenter());
			holder.RightText.setText(mListInflater.get(position).getTextRight());
		}
	}
	
	/**
	 * 選択行を設定
	 * @param position 選択行番号
	 */
	public void setSelectPosition(int position) {
		// Only stores the value; rows show the new highlight when getView runs for them again.
		mSelectPosition = position;
	}

}
