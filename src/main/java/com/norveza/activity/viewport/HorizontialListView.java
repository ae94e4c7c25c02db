/*
 * Adapter view that lays every adapter item out in one row, centred vertically, and scrolls
 * horizontally by drag. Data changes, setAdapter and setSelection all request a layout, and
 * onLayout rebuilds every child from the adapter and then scrolls the selected one into view.
 * Touches go to a GestureDetector: drags change the scroll position within clamped bounds, and a
 * single tap is mapped to the child under the finger and reported through performItemClick.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表，可左右拖动，点击某项时回调 OnItemClickListener
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int selection;
	private final GestureDetector detector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Dropping all children makes the next onLayout rebuild them from the adapter's
			// current data.
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is needed, otherwise the detector gets no later events
				// for scrolls or taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollToX(getScrollX() + (int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap to content coordinates, since the children's left and right
				// edges do not move when the view scrolls.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index equals adapter position, because onLayout adds children in
						// adapter order with none skipped.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public final void bindAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Called even for a null adapter, so old children are cleared either way.
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		// Returns null when the selection is outside the current children, for example before the
		// first layout.
		return getChildAt(selection);
	}

	/** 选中某项并滚动到可见 */
	@Override
	public void setSelection(int position) {
		selection = position;
		requestLayout();
	}

	private void scrollToX(int x) {
		// For example, children ending at 500 in a 300-wide view give a max of 200, so 250 clamps
		// to 200 and -10 clamps to 0.
		int max = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (adapter == null) {
			return;
		}
		removeAllViewsInLayout();
		int left = 0;
		int height = b - t;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passes null for convertView, so every layout pass creates fresh child views with no
			// recycling.
			View child = adapter.getView(i, null, this);
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			// Width is unspecified so each child takes its natural width, and height is capped at
			// the view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			int top = (height - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		View selected = getSelectedView();
		// Scrolls only when the selected child sticks out of the visible range, bringing its left
		// edge to the start, clamped by scrollToX.
		if (selected != null && (selected.getLeft() < getScrollX() || selected.getRight() > getScrollX() + getWidth())) {
			scrollToX(selected.getLeft());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
