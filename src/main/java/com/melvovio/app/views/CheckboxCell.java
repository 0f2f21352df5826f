package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.nbcuus300000594.R;

/**
 * A cell with a title and a checkbox.
 * Clicking the cell toggles the checkbox.
 */
public class CheckboxCell extends LinearLayout implements View.OnClickListener {
    private TextView tv;
    private CheckBox checkbox;

    /**
     * Construct a cell.
     *
     * @param c The Context the view is running in, through which it can
     *          access the current theme, resources, etc.
     */
    public CheckboxCell(Context c) {
        super(c);
        construct();
    }

    /**
     * Construct a checkbox.
     *
     * @param c               The Context the view is running in, through which it can
     *                        access the current theme, resources, etc.
     * @param title           Checkbox title
     * @param changeListener  Checked state change listener.
     * @param _default Is checked by default
     */
    public CheckboxCell(Context c, String title, CompoundButton.OnCheckedChangeListener changeListener, boolean _default) {
        super(c);
        construct();
        setText(title);
        // The default state is applied before the listener is attached, so building the cell never
        // reports a change to changeListener.
        setChecked(_default);
        setOnCheckChangeListener(changeListener);
    }


    /**
     * Set basic layout and design and add onClick listener.
     */
    private void construct() {
        // The layout is inflated into this cell, so the findViewById calls below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_checkbox, this);

        UI.setFont(this);
        // The whole cell is clickable, and onClick passes each click on to the checkbox.
        setOnClickListener(this);

        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tv = (TextView) findViewById(R.id.text);
        // The plain float overload takes scaled pixels, so this is 15sp.
        tv.setTextSize(15);
        tv.setTextColor(LO.getLo("textcolor"));
        findViewById(R.id.innerwrapper).setBackgroundDrawable(UI.getBackground());
    }

    /**
     * Set checkbox title.
     *
     * @param txt Checkbox title
     */
    public void setText(String txt) {
        tv.setText(txt);
    }

    /**
     * Set checkbox change state listener.
     *
     * @param changeListener Checked state change listener.
     */
    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener changeListener) {
        checkbox.setOnCheckedChangeListener(changeListener);
    }

    /**
     * Set checkbox checked state.
     *
     * @param checked Whether the checkbox is checked.
     */
    public void setChecked(boolean checked) {
        checkbox.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        // toggle() goes through setChecked, so the change listener fires for clicks on the cell as
        // well as for taps on the checkbox.
        checkbox.toggle();
    }
}
