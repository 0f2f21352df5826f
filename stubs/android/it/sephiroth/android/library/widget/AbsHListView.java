/*
 * Stand-in for the horizontal list view library (it.sephiroth.android.library.widget, not served
 * by any registry): the base of HListView with its layout params, as the app uses them.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Size of an item of the list. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
