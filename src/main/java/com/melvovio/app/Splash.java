/*
 * Shows the launch splash image, asks for location permission if it is missing, and decides when
 * to leave the splash screen. getData starts UpdateService and/or a 3-second timer, and either the
 * update broadcast or the timer then calls startNextActivity, which is guarded so it navigates
 * only once. If the permission dialog is open when either finishes, the flags updateFinished,
 * updateIntent and timerFinished hold the outcome until onRequestPermissionsResult replays it. The
 * actual launch runs on the UI thread through handler, which starts the analytics session and
 * opens the app, or shows the "unable" view when the stored app has no apptypeid.
 */
package com.melvovio.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.service.UpdateService;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.GCMHelper;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.nbcuus300000594.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class Splash extends TCActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when the
     * code matches it.
     */
    private final int REQUEST_PERMISSIONS = 244;
    /**
     * While true, startNextActivity does nothing; it is set from the broadcast's "updatingEvent"
     * extra and while an event splash image is on screen.
     */
    private boolean isEventLoading = false;
    private boolean updateFinished;
    /**
     * Set only when onCreate had to open the permission dialog, and cleared in
     * onRequestPermissionsResult; while set, the timer and the broadcast only record that they
     * finished.
     */
    private boolean isRequestingPermissions;
    private boolean timerFinished;
    private boolean nextActivityStarted;
    /**
     * Last update broadcast, kept so onRequestPermissionsResult can pass it to updateListener
     * again.
     */
    private Intent updateIntent;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Picks the image again so it matches the new orientation.
        setCorrectSplash();
        super.onConfigurationChanged(newConfig);
    }

    public void setCorrectSplash() {
        ImageView splashimg = (ImageView) findViewById(R.id.splash);
        // Tablets get a landscape or portrait image by current orientation; other devices use one
        // image for both.
        if(Check.useTabletSplash(getApplicationContext())){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                splashimg.setImageResource(R.drawable.splash_tablet_landscape);
            } else {
                splashimg.setImageResource(R.drawable.splash_tablet_portrait);
            }
        }else{
            splashimg.setImageResource(R.drawable.splash);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so setCorrectSplash can find the image view; the
        // database that getData reads is opened in super.onCreate.
        setContentView(R.layout.splash);
        setCorrectSplash();
        super.onCreate(savedInstanceState);

        UI.setSplashLoadingBarColors(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS);
                isRequestingPermissions = true;
        }

        // Registered before getData can start UpdateService, so the update broadcast always has a
        // listener waiting for it.
        registerReceiver(updateListener, new IntentFilter(getPackageName() + ".update"));
        com.melvovio.tcanalytics.DB.setTapcreatorAppid(this, App.id);
        if (getIntent().hasExtra("payload"))
            TCAnalytics.log(this, "/pushtapped/" + getIntent().getStringExtra("payload"), "", null);



        GCMHelper.registerForGCM(getApplicationContext());

        getData();
    }

    @Override
    protected void onDestroy() {
        if (this != null) {
            try {
                GCMRegistrar.onDestroy(getApplicationContext());
            } catch (Exception ex) {
            }
        }
        if (updateListener != null) {
            try {
                unregisterReceiver(updateListener);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void getData() {
        // With apptypeid stored, the timer runs and an update starts if online, so the app can
        // open from stored data. Without it and online, only the update runs, and the broadcast
        // alone moves on. Offline with no app data, the "unable" view is shown.
        TCObject app = DB.getFirstObject("app", "id", App.id);
        boolean checklogin = false;
        if (checklogin) {
            Intent intent = Login.getLoginIntent(this);
            intent.putExtra("homebutton", false);
            startActivity(intent);
            finish();
        } else if (app.has("apptypeid") && !checklogin) {
            if (Check.isConnectedToInternet(getApplicationContext())) {
                Intent svc = new Intent(this, UpdateService.class);
                startService(svc);
            }
            delay.start();
        } else if (Check.isConnectedToInternet(getApplicationContext())) {
            Intent svc = new Intent(this, UpdateService.class);
            startService(svc);
        } else {
            findViewById(R.id.unable).setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver updateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The timer is interrupted so it cannot navigate a second time after the update result
            // arrives.
            updateIntent = intent;
            delay.interrupt();
            updateFinished = true;
            if(!isRequestingPermissions) {
                boolean updatingEvent = intent.getBooleanExtra("updatingEvent", false);
                // A broadcast carrying "updatingEvent" only updates isEventLoading and does not
                // navigate; a later broadcast or the timer has to move on.
                if (intent.hasExtra("updatingEvent")) {
                    isEventLoading = updatingEvent;
                } else if (intent.getBooleanExtra("startnext", false)) {
                    startNextActivity();
                } else {
                    Intent loginintent = Login.getLoginIntent(Splash.this);
                    loginintent.putExtra("homebutton", loginintent.getBooleanExtra("loginintent", false));
                    loginintent.putExtra("isPincode", intent.getBooleanExtra("isPincode", false));
                    startActivity(loginintent);
                    finish();
                }
            }
        }
    };

    /**
     * Fallback timer of 3000 ms. An interrupt ends it without navigating. It moves on from the UI
     * thread; while the permission dialog is open it only records that it ran, and the permission
     * result moves on.
     */
    Thread delay = new Thread() {
        public void run() {
            try {
                sleep(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerFinished = true;
                        if (!isRequestingPermissions) startNextActivity();
                    }
                });
            } catch (InterruptedException e) {
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                TCObject app = DB.getFirstObject("app", "id", App.id);
                // Uses the app's stored "bundle" value, or the package name when none is stored.
                TCAnalytics.startSession(Splash.this, app.get("bundle", getPackageName()));
                if (app.has("apptypeid")) {
                    // Passes on the splash's own intent, so extras such as a push "payload" reach
                    // the launched screen.
                    AppLauncherUtil.open(Splash.this, getIntent());
                } else {
                    findViewById(R.id.unable).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing while isEventLoading is true, and moves on only once: a second call from the
     * timer or the broadcast returns at once. When exactly one event exists and it has a
     * "splashscreeniPhone5" image, that image is shown for 3 s before launching.
     */
    public void startNextActivity() {
        // nextActivityStarted is set before any work, so a later call returns at once.
        if (!isEventLoading && !nextActivityStarted) {
            nextActivityStarted = true;
            TCObject eventappearance = DB.getFirstObject("eventappearance", "controlname", "splashscreeniPhone5");
            // Example: with events of size 1 and an eventappearance row holding "value", the image
            // loads into the splash view. isEventLoading blocks further calls, and the message is
            // sent after 3000 ms. Any other case sends it at once.
            if (DB.getSize("events") == 1 && eventappearance.has("value")) {
                isEventLoading = true;
                ImageView splashimg = ((ImageView) findViewById(R.id.splash));
                new FastImageLoader(this).DisplayImage(eventappearance.get("value"), splashimg);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // handler was created on the UI thread, so handleMessage and its view
                        // changes run there, not on this worker thread.
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        }
    }

    /**
     * The flag is cleared whatever the grant results are. A broadcast that arrived during the
     * dialog is then handled as if it had just come in; else a timer that ran out during it moves on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                isRequestingPermissions = false;
                
                if (updateFinished) {
                    // A stored broadcast takes priority over the timer, so its login or
                    // next-screen choice is used.
                    updateListener.onReceive(this, updateIntent);
                } else if (timerFinished) {
                    startNextActivity();
                }

                break;
        }
    }

}
