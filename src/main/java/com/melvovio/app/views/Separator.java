package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;

/**
 * A section title in a layout, in the colours of the lists' separator rows.
 */
public class Separator extends TextView {

	public Separator(Context context, AttributeSet attrs) {
		super(context, attrs);
		UI.setFont(this);
		setBackgroundColor(LO.getLo("seperatorBackgroundColor"));
		setTextColor(LO.getLo("separatorTextColor"));
	}
}
