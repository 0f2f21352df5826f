package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.nbcuus300000594.R;

/**
 * A tappable row with a title, and either an icon in front or an arrow behind it.
 */
public class Cell extends LinearLayout {
    private TextView tv;

    /**
     * @param arrow Whether an arrow shows that the cell opens another screen.
     */
    public Cell(Context c, String title, boolean arrow) {
        super(c);
        construct(title);
        findViewById(R.id.arrow).setVisibility(arrow ? View.VISIBLE : View.GONE);
    }

    /**
     * @param icon Shown in front of the title; null for none.
     */
    public Cell(Context c, String title, Drawable icon) {
        super(c);
        construct(title);
        if (icon != null) {
            ImageView iv = (ImageView) findViewById(R.id.icon);
            iv.setImageDrawable(icon);
            iv.setVisibility(View.VISIBLE);
        }
    }

    private void construct(String title) {
        LayoutInflater.from(getContext()).inflate(R.layout.cell, this);

        UI.setFont(this);
        tv = (TextView) findViewById(R.id.text);
        tv.setTextColor(LO.getLo("textcolor"));
        ((TextView) findViewById(R.id.arrow)).setTextColor(LO.getLo("navigationColor"));
        findViewById(R.id.innerwrapper).setBackgroundDrawable(UI.getBackground());
        setText(title);
    }

    public void setText(String txt) {
        tv.setText(txt);
    }
}
