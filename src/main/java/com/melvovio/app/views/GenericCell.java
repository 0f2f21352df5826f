/*
 * Inflates the given layout into itself with the app font and row background; setTextView and
 * onClickListener return the cell so calls can chain.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;

/**
 * A tappable row made from a layout, whose text views are filled by id.
 */
public class GenericCell extends LinearLayout {

    public GenericCell(Context c, int layout) {
        super(c);
        LayoutInflater.from(c).inflate(layout, this);
        UI.setFont(this);
        setBackgroundDrawable(UI.getBackground());
    }

    public GenericCell setTextView(int id, String text) {
        // The id must name a TextView in the inflated layout, or this line fails.
        TextView tv = (TextView) findViewById(id);
        tv.setTextColor(LO.getLo("textcolor"));
        tv.setText(text);
        return this;
    }

    public GenericCell onClickListener(OnClickListener l) {
        setOnClickListener(l);
        return this;
    }
}
