/*
 * Stand-in for the horizontal list view library (it.sephiroth.android.library.widget, not served
 * by any registry): an adapter view that lays its items out from left to right, scrolls them with
 * a horizontal drag and reports a tap on an item to its OnItemClickListener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

	private ListAdapter adapter;
	private int scroll;
	private int contentWidth;
	private int firstPosition;
	private float downX;
	private float lastX;
	private boolean dragged;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		scroll = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Does nothing in this stub, whereas the library's HListView moves the list to that position.
	 */
	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getPositionForView(View view) {
		int index = indexOfChild(view);
		return index < 0 ? INVALID_POSITION : firstPosition + index;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		removeAllViewsInLayout();
		int width = right - left;
		int height = bottom - top;
		int x = -scroll;
		firstPosition = -1;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Every layout asks the adapter for a new view of each item, with none passed to
			// reuse, unlike the library, which recycles views.
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
			int childWidth = child.getMeasuredWidth();
			if (x + childWidth > 0 && x < width) {
				if (firstPosition < 0) {
					firstPosition = i;
				}
				addViewInLayout(child, -1, params, true);
				child.layout(x, 0, x + childWidth, child.getMeasuredHeight());
			}
			x += childWidth;
		}
		firstPosition = Math.max(firstPosition, 0);
		contentWidth = x + scroll;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				dragged = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				dragged |= Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (dragged) {
					scroll = Math.max(0, Math.min(contentWidth - getWidth(), scroll + (int) (lastX - event.getX())));
					lastX = event.getX();
					requestLayout();
				}
				return true;
			// Lifting the finger ends a drag at once here, with no fling, which the library's list
			// carries on with.
			case MotionEvent.ACTION_UP:
				for (int i = 0; !dragged && i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
						performItemClick(child, firstPosition + i, adapter.getItemId(firstPosition + i));
					}
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
