/*
 * Base activity for the app's screens. It installs the layout's toolbar as the action bar, locks
 * phones to portrait, and opens the database on create. It also keeps one static PubNub client
 * shared by all activities and bound to the current event id. On resume, when more than five
 * minutes have passed since the last sync, it refetches app data and, with a current event, that
 * event's data on a background thread.
 */
package com.melvovio.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Spinner;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNLogVerbosity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.pubnub.TCSubscribeCallback;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TCActivity extends AppCompatActivity {


    public static PubNub getPubNub() {
        return pubNub;
    }

    /**
     * Shared by every activity; replaced in onCreate whenever the current event id no longer
     * matches pubNubEventId.
     */
    private static PubNub pubNub = null;


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without a colouredtoolbar view keep the default action bar; errors from
        // setSupportActionBar are ignored.
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            try {
                setSupportActionBar(toolbar);
            } catch (Throwable e) {

            }
        }
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.colouredtoolbar);
    }

    public Spinner getToolbarSpinner() {
        // Needs a view with id toolbar in the layout, then finds spinner_nav inside it.
        return (Spinner) findViewById(R.id.toolbar).findViewById(R.id.spinner_nav);
    }

    /**
     * Event id the current client was built for; empty means no client holds that event's keys.
     */
    private static String pubNubEventId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.tablet = getResources().getBoolean(R.bool.tablet);
        if (App.tablet) {
            // Tablets may rotate freely; phones are fixed to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        DB.openDataBase(this);

        String eventid = Event.getInstance().getId();
        // With no current event, equals(null) is false, so any client is destroyed and none is
        // built below.
        if (!pubNubEventId.equals(eventid)) {
            if (pubNub != null) {
                pubNub.destroy();
            }
            pubNub = null;
        }

        if (pubNub == null && !StringUtil.isNullOREmpty(eventid)) {
            TCObject messagingSettings = DB.getFirstObject("messagingsettings", "eventid", eventid);
            pubNubEventId = "";

            PNConfiguration pnConfiguration = new PNConfiguration();

            // Keys are set only when both are stored for the event. A client without them is not
            // kept as the event's, so an activity opened once the event is loaded builds it again.
            if (messagingSettings.has("pubnubsubscribekey") && messagingSettings.has("pubnubpublishkey")) {
                pnConfiguration.setSubscribeKey(messagingSettings.get("pubnubsubscribekey"));
                pnConfiguration.setPublishKey(messagingSettings.get("pubnubpublishkey"));
                pubNubEventId = eventid;
            }
            pnConfiguration.setOrigin(getString(R.string.pubnub_origin));
            pnConfiguration.setSecure(getResources().getBoolean(R.bool.pubnub_secure));
            pnConfiguration.setLogVerbosity(PNLogVerbosity.BODY);
            Context c = getApplicationContext();
            if (c != null) {
                // The device id serves as the PubNub uuid, and its MD5 serves as the auth key.
                String uuid = User.getDeviceId(getApplicationContext());
                pnConfiguration.setUuid(uuid);
                pnConfiguration.setAuthKey(Converter.md5(uuid));
            }
            pubNub = new PubNub(pnConfiguration);
            // The listener gets the application context, which outlives this activity while the
            // static client is kept.
            pubNub.addListener(new TCSubscribeCallback(getApplicationContext()));
        }

    }

    /**
     * Per-instance time of the last sync in ms; 0 means this activity has not resumed yet.
     */
    long prevSync = 0;

    @Override
    protected void onResume() {
        super.onResume();
        App.tablet = getResources().getBoolean(R.bool.tablet);

        long now = System.currentTimeMillis();
        final long interval = 5 * 60 * 1000; // 5 minutes

        // The first resume sets prevSync five minutes ahead, so the first sync needs a resume more
        // than ten minutes later. Example: first resume at t, so prevSync is t+300000; a resume at
        // t+600001 gives 300001 > 300000 and syncs.
        if (prevSync == 0) prevSync = now + interval;
        if (now - prevSync > interval) {
            prevSync = now;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String eventid = Event.getInstance().getId();

                    List<NameValuePair> postparams = new ArrayList<NameValuePair>();
                    postparams.add(new BasicNameValuePair("appid", App.id));
                    postparams.add(new BasicNameValuePair("bundleid", getPackageName()));
                    postparams.add(new BasicNameValuePair("lang", User.getLanguage(TCActivity.this, eventid)));

                    // Kept as a reference so the same list entry can be replaced once parseGetApp
                    // has stored a newer app timestamp.
                    BasicNameValuePair bnvpTime = new BasicNameValuePair("timestamp", DB.getFirstObject("app", "id", App.id).get("timestamp"));
                    postparams.add(bnvpTime);
                    postparams.addAll(UserModule.getUserCredentials(TCActivity.this));

                    String packageName = TCActivity.this.getPackageName();
                    if (packageName != null && packageName.contains(".demoapp")) {
                        postparams.add(new BasicNameValuePair("status", "pre-event"));
                    }
                    AppParser parser = new AppParser(TCActivity.this);
                    InputStream resultStream = Internet.requestInputstream("getApp", postparams, TCActivity.this, true);
                    // Parsing the app response first refreshes the app row whose timestamp is read
                    // again just below.
                    parser.parseGetApp(resultStream, true);
                    if (Event.getInstance().getId() != null) {
                        postparams.add(new BasicNameValuePair("eventid", eventid));
                        // The app timestamp is replaced in place, and the event's own timestamp is
                        // added as a second "timestamp" pair.
                        postparams.set(postparams.indexOf(bnvpTime), new BasicNameValuePair("timestamp", DB.getFirstObject("app", "id", App.id).get("timestamp")));
                        postparams.add(new BasicNameValuePair("timestamp", DB.getFirstObject("events", "id", eventid).get("timestamp")));
                        InputStream resultEventStream = Internet.requestInputstream("getEvent", postparams, TCActivity.this, true);
                        parser.parseGetEvent(resultEventStream, eventid, false);
                    }
                }

            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An intent with "isChildActivity" makes home skip onBackPressed; either way the
                // item goes on to the superclass.
                if (!getIntent().hasExtra("isChildActivity")) {
                    onBackPressed();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
