/*
 * A ListView whose rows can be dragged after a long press, but only once setSortable(true) has
 * been called. mPosition holds the drag's current position, and -1 means no drag is running. A
 * long press asks the DragListener for the start position and lays a snapshot of the row over the
 * screen in its own window. While a drag runs, onTouchEvent reports the row under the finger to
 * the listener on each move and moves the snapshot vertically. ACTION_UP or ACTION_CANCEL removes
 * the snapshot and ends the drag.
 */
package com.dalratix.ydis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 行を長押ししてドラッグで並べ替えられる ListView です。
 * 長押しで onStartDrag、指の移動ごとに onDuringDrag、指を離すと onStopDrag を呼びます。
 * ドラッグ中は行の画像が指に付いて動きます。
 */
public class SortableListView extends ListView implements AdapterView.OnItemLongClickListener {

	/** ドラッグの通知先 */
	public interface DragListener {
		/** @return 以後の現在位置 */
		int onStartDrag(int position);
		/** @return 以後の現在位置 */
		int onDuringDrag(int positionFrom, int positionTo);
		boolean onStopDrag(int positionFrom, int positionTo);
	}

	/** 何もしない DragListener */
	public static class SimpleDragListener implements DragListener {
		@Override
		public int onStartDrag(int position) {
			return position;
		}
		@Override
		public int onDuringDrag(int positionFrom, int positionTo) {
			// Returning positionFrom keeps the current position fixed, so with this listener only
			// the image moves.
			return positionFrom;
		}
		@Override
		public boolean onStopDrag(int positionFrom, int positionTo) {
			return positionFrom != positionTo && positionFrom >= 0 || positionTo >= 0;
		}
	}

	private boolean mSortable = false;
	/**
	 * A default listener lets the code call mDragListener without a null check.
	 */
	private DragListener mDragListener = new SimpleDragListener();
	private int mPosition = -1;
	private ImageView mDragImage;
	private WindowManager.LayoutParams mImageParams;

	public SortableListView(Context context) {
		super(context);
		// The view handles its own long presses; setting another listener would turn off drag
		// start.
		setOnItemLongClickListener(this);
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void setSortable(boolean sortable) {
		mSortable = sortable;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!mSortable) {
			// Returning false leaves the long press unconsumed when sorting is off.
			return false;
		}
		// The listener may change the start position, and mPosition follows whatever it returns.
		mPosition = mDragListener.onStartDrag(position);
		showDragImage(view);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPosition < 0) {
			return super.onTouchEvent(event);
		}
		// pointToPosition gives -1 when the finger is not over a row, and that -1 is passed on to
		// the listener.
		int target = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mPosition = mDragListener.onDuringDrag(mPosition, target);
			moveDragImage(event);
			break;
		case MotionEvent.ACTION_UP:
			mDragListener.onStopDrag(mPosition, target);
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		// Every event is consumed while a drag runs, so the list itself does not scroll under the
		// finger.
		return true;
	}

	private void showDragImage(View row) {
		// A row that has not been laid out gets no image, but the drag still runs because
		// mPosition was already set; moveDragImage and endDrag check for a null image.
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new android.graphics.Canvas(bitmap));
		mDragImage = new ImageView(getContext());
		mDragImage.setBackgroundColor(Color.argb(128, 128, 128, 128));
		mDragImage.setImageBitmap(bitmap);
		mImageParams = new WindowManager.LayoutParams();
		mImageParams.gravity = Gravity.TOP | Gravity.LEFT;
		mImageParams.width = row.getWidth();
		mImageParams.height = row.getHeight();
		// The overlay can neither take focus nor touches, so touch events keep reaching this list.
		mImageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mImageParams.format = PixelFormat.TRANSLUCENT;
		int[] location = new int[2];
		row.getLocationOnScreen(location);
		mImageParams.x = location[0];
		// With TOP|LEFT gravity, x and y are screen offsets, so the image starts exactly over the
		// row.
		mImageParams.y = location[1];
		windowManager().addView(mDragImage, mImageParams);
	}

	private void moveDragImage(MotionEvent event) {
		if (mDragImage != null) {
			// Only y follows the finger, and the image is centred on it. For example, rawY 500 and
			// height 80 give y 460.
			mImageParams.y = (int) event.getRawY() - mImageParams.height / 2;
			windowManager().updateViewLayout(mDragImage, mImageParams);
		}
	}

	private void endDrag() {
		// mPosition is reset first, so later touches go back to normal ListView handling.
		mPosition = -1;
		if (mDragImage != null) {
			windowManager().removeView(mDragImage);
			mDragImage = null;
		}
	}

	private WindowManager windowManager() {
		return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
