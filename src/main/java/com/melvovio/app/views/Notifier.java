package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.nbcuus300000594.R;

/**
 * Notification bar aligned to the bottom of its parent.
 * Displays the notification message and an icon, or a progress indicator when no icon is given.
 */
public class Notifier extends RelativeLayout {

    /**
     * Construct notifier.
     *
     * @param c    The Context the view is running in, through which it can
     *             access the current theme, resources, etc.
     * @param icon Notification icon, or 0 to show a progress indicator
     */
    public Notifier(Context c, int icon) {
        super(c);
        LayoutInflater.from(getContext()).inflate(R.layout.notifier, this);
        ((TextView) findViewById(R.id.text)).setText(App.notify);
        if (icon == 0)
            findViewById(R.id.prog).setVisibility(View.VISIBLE);
        else
            ((ImageView) findViewById(R.id.icon)).setImageResource(icon);

        findViewById(R.id.notificationmain).setBackgroundColor(App.notifycolor);

        // RelativeLayout's default params are RelativeLayout.LayoutParams, so the cast holds. The
        // bottom rule only takes effect inside a RelativeLayout parent.
        RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        wlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(wlp);
    }
}
