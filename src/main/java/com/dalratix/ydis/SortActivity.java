/*
 * Lets the user reorder, by dragging rows, a list of integer indexes received under SORT_ARRAY,
 * and returns the reordered list as the activity result under the same key. onStart builds one
 * label per index from Global.mEngineData, and the adapter shows those labels. The drag listener
 * records the dragged row so the adapter can hide it. On drop, it moves the element in both
 * parallel lists together, so the label at each position always matches the index there.
 */
package com.dalratix.ydis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SortActivity extends Activity {

    public static String SORT_ARRAY = "sort_array";

    private Intent ReturnIntent;
    private ListAdapter mAdapter;
    private LinearLayout linearLayout;
    private SortableListView mListView;
    private int mDraggingPosition = -1;

    private ArrayList<Integer> mEngineDataIndexs;
    private ArrayList<String> mEngineString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // インテント情報の取得
        Intent intent = getIntent();
        mEngineDataIndexs = intent.getIntegerArrayListExtra(SORT_ARRAY);
        mEngineString = new ArrayList<String>();

        // 戻るアクティビティにパラメータを渡す（値は onResume で設定)
        ReturnIntent = new Intent();
        // RESULT_OK is set here with an empty intent, and onResume adds the index list, so the
        // result is OK even when nothing was dragged.
        setResult(Activity.RESULT_OK, ReturnIntent);

        // Setup activity layout
        createLayout();

        mAdapter = new ListAdapter();
        // This relies on createLayout having just created mListView.
        mListView.setDragListener(new DragListener());
        mListView.setSortable(true);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
		Log.d("sort", "onStart ");
        // With no SORT_ARRAY extra there is nothing to sort, so the activity closes.
        if (mEngineDataIndexs != null){
            ArrayList<Global.EngineData> engineData = Global.mEngineData;
            mEngineString.clear();
            for (int i = 0; i < mEngineDataIndexs.size(); i++) {
                // GetEngineDataIndex gives -1 for every position when the index list and
                // Global.mEngineData differ in size, so no labels are built and the list shows
                // empty.
                int index = GetEngineDataIndex(i);
                if (index != -1) {
                    Global.EngineData data = engineData.get(index);
                    String item;
                    // For example, Item "Speed" with Unit "rpm" gives "Speed [rpm]", and an empty
                    // Unit gives just "Speed".
                    if (data.Unit.equals("")) {
                        item = data.Item;
                    }else{
                        item = data.Item + " [" + data.Unit + "]";
                    }
                    mEngineString.add(item);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 戻るアクティビティにパラメータを渡す
		ReturnIntent.putIntegerArrayListExtra(SORT_ARRAY, mEngineDataIndexs);

    }

    private void createLayout() {
        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);

        mListView = new SortableListView(this);
        linearLayout.addView(mListView);
    }

    //
    // Drag listener
    //
    class DragListener extends SortableListView.SimpleDragListener {
        /**
         * The row where the current drag began; onStopDrag moves the element from here.
         */
        private int mDragStart;

        @Override
        public int onStartDrag(int position) {
            mDraggingPosition = position;
            mDragStart = position;
            mListView.invalidateViews();
            return position;
        }
        @Override
        public int onDuringDrag(int positionFrom, int positionTo) {
            // Only a valid, changed target becomes the new dragging row; otherwise the old
            // position is kept.
            if (positionFrom >= 0 && positionTo >= 0 && positionFrom != positionTo) {
                mDraggingPosition = positionTo;
                mListView.invalidateViews();
                return positionTo;
            }
            return positionFrom;
        }
        @Override
        public boolean onStopDrag(int positionFrom, int positionTo) {
            mDraggingPosition = -1;
            mListView.invalidateViews();

            // positionFrom is taken as the drop row; a negative start or drop skips the move.
            if (positionFrom >= 0 && mDragStart >= 0){
                MoveElement(mDragStart, positionFrom);
            }

            return super.onStopDrag(positionFrom, positionTo);
        }

        /**
         * Removes the element at from and inserts it at to, shifting the rest. For [A,B,C,D], from
         * 0 to 2 gives [B,C,A,D], and from 3 to 1 gives [A,D,B,C].
         */
        private void MoveElement(int from, int to){

            int i,j;
            int cnt = mEngineDataIndexs.size();

            ArrayList<Integer> destId = new ArrayList<Integer>(cnt);
            ArrayList<String> destStr = new ArrayList<String>(cnt);
            for (i=0; i<cnt; i++){
                destId.add(0);
                destStr.add("");
            }
            // These reads come before the from == to check, so from must be in range even when
            // nothing moves.
            int movElemId = mEngineDataIndexs.get(from);
            String movElemStr = mEngineString.get(from);

            if (from == to){
                // 同じ場合は移動しない
                return;
            }

            j = 0;
            boolean bIns = false;
            for (i=0; i<cnt;i++){
                if (j==to){
                    destId.set(j, movElemId);
                    destStr.set(j++, movElemStr);
                    bIns = true;        // 挿入済み！
                }
                if (i != from){
                    destId.set(j, mEngineDataIndexs.get(i));
                    destStr.set(j++, mEngineString.get(i));
                }

            }
            // Moving to the last slot never meets j == to inside the loop. For example, from 0 to
            // 3 in four items fills B,C,D first, and A then goes here.
            if (!bIns){
                // 最後の位置に挿入
                destId.set(j, movElemId);
                destStr.set(j, movElemStr);
            }

            // 結果をコピー
            for (i=0; i<cnt; i++){
                mEngineDataIndexs.set(i, destId.get(i));
                mEngineString.set(i, destStr.get(i));
            }

        }
    }

    //
    // List adapter
    //
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per label: none before onStart builds them, or when the lists differ in size.
            return mEngineString.size();
        }
        @Override
        public String getItem(int position) {
            // Out-of-range positions yield an empty string instead of throwing.
            if ((position < mEngineString.size()) && (position > -1))
                return mEngineString.get(position);
            else
                return "";
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        android.R.layout.simple_list_item_1, null);
            }
            // Recycled rows may have been hidden earlier, so visibility is set every time; the
            // default -1 hides none.
            TextView textView = (TextView) convertView;
            textView.setText(mEngineString.get(position));

            // Hide list item that being dragged
            textView.setVisibility(position == mDraggingPosition ? View.INVISIBLE
                    : View.VISIBLE);

            return convertView;
        }
    }

    /**
     * Returns the stored index at the given position, or -1 if the position is past the end or the
     * two list sizes differ.
     */
    private int GetEngineDataIndex(int index)
    {
       int result = -1;
       if ((mEngineDataIndexs != null) && (mEngineDataIndexs.size() == Global.mEngineData.size())) {
            if (mEngineDataIndexs.size() > index) {
                result = mEngineDataIndexs.get(index);
            }
        }

        return result;
    }

}
