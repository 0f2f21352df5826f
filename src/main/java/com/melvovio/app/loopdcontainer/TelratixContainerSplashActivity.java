/*
 * Shows the splash image chosen for the device and orientation, registers for push messages and
 * then finishes at once, since startNextActivity only calls finish.
 */
package com.melvovio.app.loopdcontainer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.GCMHelper;
import com.melvovio.app.utils.UI;
import com.melvovio.nbcuus300000594.R;

public class TelratixContainerSplashActivity extends TCActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Picks the image again when the configuration changes, before the superclass handles the
        // new configuration.
        setCorrectSplash();
        super.onConfigurationChanged(newConfig);
    }

    public void setCorrectSplash() {
        ImageView splashImage = (ImageView) findViewById(R.id.splash);
        // Tablets get a landscape or portrait image based on the current orientation; other
        // devices always use the single splash drawable.
        if (Check.useTabletSplash(getApplicationContext()))
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                splashImage.setImageResource(R.drawable.splash_tablet_landscape);
            else
                splashImage.setImageResource(R.drawable.splash_tablet_portrait);
        else
            splashImage.setImageResource(R.drawable.splash);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first so setCorrectSplash can find the splash view.
        setContentView(R.layout.splash);
        setCorrectSplash();
        super.onCreate(savedInstanceState);

        UI.setSplashLoadingBarColors(this);

        GCMHelper.registerForGCM(getApplicationContext());

        startNextActivity();
    }

    @Override
    protected void onDestroy() {
        if (this != null)
            try {
                // Exceptions from GCM cleanup are ignored so super.onDestroy still runs.
                GCMRegistrar.onDestroy(this);
            } catch (Exception e) {
            }
        super.onDestroy();
    }

    /**
     * Closes the splash screen.
     */
    public void startNextActivity() {
        finish();
    }
}
