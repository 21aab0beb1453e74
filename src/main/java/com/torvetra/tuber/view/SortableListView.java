/*
 * ListView that drags rows once sortable is on and a DragListener is set. In that mode it takes
 * over every touch: a down touch picks the row under the finger, each move onto a different row
 * reports that step to the listener, and lifting reports the start row and the last row crossed.
 * With sortable off or no listener, touches go to ListView as usual, so scrolling and item clicks
 * keep working.
 */
package com.torvetra.tuber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

// 並べ替えモードの間、行をドラッグして移動できるListView
public class SortableListView extends ListView {

	public interface DragListener {
		// ドラッグ開始（戻り値はドラッグ中の位置）
		int onStartDrag(int position);
		// ドラッグ中の行が別の行に重なった
		int onDuringDrag(int position, int current);
		// ドラッグ終了（移動した場合はtrue）
		boolean onStopDrag(int from, int to);
	}

	private boolean sortable = false;
	private DragListener dragListener;
	/**
	 * startPosition is INVALID_POSITION whenever no drag is active. dragPosition is the row the
	 * dragged item currently occupies, first set from onStartDrag's return.
	 */
	private int startPosition = INVALID_POSITION;
	private int dragPosition = INVALID_POSITION;

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public boolean getSortable() {
		return sortable;
	}

	public void setDragListener(DragListener listener) {
		this.dragListener = listener;
	}

	// イベントの位置にある行のドラッグを始める
	public void startDrag(MotionEvent event) {
		startPosition = pointToPosition((int) event.getX(), (int) event.getY());
		if (startPosition != INVALID_POSITION && dragListener != null) {
			dragPosition = dragListener.onStartDrag(startPosition);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!sortable || dragListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(event);
			break;
		case MotionEvent.ACTION_MOVE:
			int current = pointToPosition((int) event.getX(), (int) event.getY());
			// Moves outside any row, or still over the same row, are skipped, so the listener is
			// told once per row crossed. If onStartDrag returned 2, dragging down to row 4 reports
			// (2,3) and then (3,4).
			if (startPosition != INVALID_POSITION && current != INVALID_POSITION && current != dragPosition) {
				dragListener.onDuringDrag(dragPosition, current);
				dragPosition = current;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 最後に重なった行の位置へ移動する
			if (startPosition != INVALID_POSITION) {
				dragListener.onStopDrag(startPosition, dragPosition);
			}
			startPosition = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			startPosition = INVALID_POSITION;
			break;
		}
		// Every event is consumed in sort mode, so ListView's own scrolling and click handling do
		// not run while sorting.
		return true;
	}
}
