package com.melvovio.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melvovio.app.loopdcontainer.TelratixAccessCodeActivity;
import com.melvovio.app.loopdcontainer.TelratixWizardActivity;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.PathHelper;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

public class SplashPicker extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("FRD_FROMURL", "SplashPicker Created");
        Navigation.NavigationObject navigationObject = null;
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String url = data.toString();
                if (url.startsWith("loopdevents://")) {
                    navigationObject = PathHelper.getNavigationObject(this, url);
                }
            }
        }
        if (navigationObject == null) {
            openNextScreen(this, intent.getExtras());
        } else if (navigationObject.intent.getComponent() == null) {
            // A detail's or a group's intent names its screen only: it opens in BaseActivity, as Navigation.open does.
            startActivity(navigationObject.intent.setClass(this, BaseActivity.class).putExtra("clazz", navigationObject.clazz).putExtra("title", navigationObject.title));
        } else {
            // A detail's intent carries only the screen's extras: it opens in BaseActivity, as
            // Navigation.open does.
            if (navigationObject.intent.getComponent() == null)
                navigationObject.intent.setClass(this, BaseActivity.class).putExtra("clazz", navigationObject.clazz).putExtra("title", navigationObject.title);
            startActivity(navigationObject.intent);
        }
        finish();
    }

    /**
     * A null activity does nothing. The telratix build opens the wizard only when there are no events
     * and neither location permission is granted. Otherwise it opens the access code screen. Other
     * builds go to Splash.
     */
    public static void openNextScreen(Activity activity, Bundle extras) {
        if (activity != null) {
            Intent intentToOpen;
            if (activity.getResources().getBoolean(R.bool.loopdapp)) {
                // telratix app
                if (DB.getSize("events") <= 0 && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // permissions not granted and no events, open wizard
                    intentToOpen = new Intent(activity, TelratixWizardActivity.class);
                } else {
                    // a permission granted or at least 1 event
                    intentToOpen = new Intent(activity, TelratixAccessCodeActivity.class);
                }
            } else {
                // tc app
                intentToOpen = new Intent(activity, Splash.class);
            }
            // Extras passed in take precedence over the calling intent's own extras. Neither is
            // copied when the activity has no intent.
            Intent callingIntent = activity.getIntent();
            if (callingIntent != null) {
                if (extras != null) {
                    intentToOpen.putExtras(extras);
                } else if (callingIntent.getExtras() != null) {
                    intentToOpen.putExtras(callingIntent.getExtras());
                }
            }
            activity.startActivity(intentToOpen);
        }
    }
}
