/*
 * Lets the user enter or scan an access code, resolves it against the global API and then opens
 * the splash screen of the matching event, while also showing a horizontal strip of recent events
 * stored locally. Every onResume picks one of two layouts, depending on whether recent events
 * exist, and then calls init to bind all views, so init must not run before setContentView. A
 * code, whether typed, scanned or passed as an intent extra, is fed through the input field into
 * sendButtonClicked. That method blocks touches, fetches and stores the app container, sets App.id
 * and the Event id, and requests a localization update and the appearance. AppearanceCallback then
 * preloads the splash and navbar title images before showTelratixAccessCodeSplash starts the
 * splash activity and loadingDone restores input.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gcm.GCMRegistrar;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.GCMHelper;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TelratixContainerApp;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.images.ImageDownloadedCallback;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.localization.LocalizationRequest;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity where user can enter an access code.
 */
public class TelratixAccessCodeActivity extends TCActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push registration happens once per creation, not on every resume, so returning from the
        // scanner or the splash screen does not repeat it.
        GCMHelper.registerForGCM(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Any exception from GCMRegistrar cleanup is swallowed so it cannot escape onDestroy.
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) { }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If any row matches STAY_LOGGED_IN with the value "0", the shared Event singleton is
        // cleared on every resume of this screen.
        List<TCObject> usermoduleSettings = DB.getListFromDb("usermodulesettings", Constants.UsermoduleSettings.STAY_LOGGED_IN, "0");
        if (usermoduleSettings.size() > 0) {
            Event.getInstance().clear();
        }

        // events and hasEvents are recomputed on every resume, so events added or removed
        // elsewhere change which layout is inflated below.
        events = getRecentEvents();
        hasEvents = events.size() > 0;

        if (hasEvents) {
            setContentView(R.layout.layout_telratix_login_with_content);
        } else {
            setContentView(R.layout.layout_telratix_login);
        }

        // init looks up views of the layout just set, so it must follow setContentView; because it
        // reruns on each resume, all listeners and the adapter are rebuilt each time.
        init();
    }

    /**
     * Returns only events that have at least one launcher row; GROUP BY collapses the join to one
     * row per event, sorted by start date and then name, so two events with the same datefrom
     * appear alphabetically.
     */
    private List<TCObject> getRecentEvents() {
        return DB.getQueryFromDb("SELECT events.* " +
                "FROM events " +
                "INNER JOIN launchers ON events.id = launchers.eventid " +
                "GROUP BY events.id " +
                "ORDER BY events.datefrom ASC, events.name ASC");
    }

    private boolean hasEvents;
    private TelratixContainerButton scanQrButton;

    /**
     * Localizes labels, wires the buttons, builds the recent-events strip when hasEvents is set,
     * and finally consumes launch extras; it relies on events and hasEvents having been set in
     * onResume.
     */
    public void init() {
        Localization.setText((TextView) findViewById(R.id.access_code_label), "homescreen_label_access_code");
        Localization.setText((TextView) findViewById(R.id.access_code_or), "homescreen_label_or");
        Localization.setText((TelratixContainerButton) findViewById(R.id.access_code_ok), "homescreen_action_go");
        Localization.setText((TextView) findViewById(R.id.access_code_lost), "homescreen_action_lost_access_code");

        scanQrButton = (TelratixContainerButton) findViewById(R.id.access_code_qr);
        scanQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner reports back through onActivityResult under
                // ACCESS_CODE_REQUEST_CODE.
                startActivityForResult(new Intent(getApplicationContext(), TelratixScanAccessCodeActivity.class), TelratixScanAccessCodeFragment.ACCESS_CODE_REQUEST_CODE);
            }
        });

        if (hasEvents) {
            // In the layout with recent events the QR button shows only an icon, so its text is
            // cleared; the other layout gets the localized label instead.
            scanQrButton.setText(null);
            scanQrButton.setImageResource(R.drawable.qr_scan);

            Localization.setText((TextView) findViewById(R.id.access_code_recent_events), "homescreen_label_recent_events");
        } else {
            Localization.setText((TelratixContainerButton) findViewById(R.id.access_code_qr), "homescreen_action_scan_code");
        }

        // Lost access code
        findViewById(R.id.access_code_lost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lostAccessCodeButtonClicked();
            }
        });

        // Send button
        sendButton =  (TelratixContainerButton) findViewById(R.id.access_code_ok);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonClicked();
            }
        });

        // Recent events
        if (hasEvents) {
            rv = (RecyclerView) findViewById(R.id.grid);
            // DeletedListener lets the adapter ask this activity to reload the list after a card
            // is deleted.
            rv.setHasFixedSize(true);

            final LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rv.setLayoutManager(llm);

            adapter = new TelratixRecentEventCardAdapter(this, events, new DeletedListener());
            rv.setAdapter(adapter);

            // Scrolling is skipped when the adapter has no cards; otherwise the strip opens at the
            // position the adapter reports for today.
            if (adapter.getItemCount() > 0) {
                rv.scrollToPosition(adapter.getTodayPosition());
            }

            final TextView editDone = (TextView) findViewById(R.id.access_code_recent_events_gear_done);
            // Only one of the gear and done controls is visible at a time: the gear enters edit
            // mode and hides itself, while done leaves edit mode and brings the gear back.
            editDone.setVisibility(View.GONE);
            Localization.setText(editDone, "general_action_done");

            findViewById(R.id.access_code_recent_events_gear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.access_code_recent_events_gear_done).setVisibility(View.VISIBLE);
                    findViewById(R.id.access_code_recent_events_gear).setVisibility(View.GONE);

                    adapter.setEditMode();
                }
            });

            editDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.access_code_recent_events_gear).setVisibility(View.VISIBLE);
                    findViewById(R.id.access_code_recent_events_gear_done).setVisibility(View.GONE);

                    adapter.unsetEditMode();
                }
            });
        }

        // Handle the extras.
        Intent intent = getIntent();
        // getIntent returns the same intent on every resume, so each extra is removed after use;
        // otherwise every return to this screen would resubmit the code or reopen the event.
        if (intent.hasExtra("accessCode")) {
            openAccessCode(intent.getStringExtra("accessCode"));
            intent.removeExtra("accessCode");
        }
        if (intent.hasExtra("openEventId")) {
            TelratixContainerApp.openEventId(this, intent.getStringExtra("openEventId"));
            intent.removeExtra("openEventId");
        }
    }

    private RecyclerView rv;
    private TelratixRecentEventCardAdapter adapter;
    private List<TCObject> events;

    /**
     * After a deletion, reloads the list from the database rather than relying on the adapter's
     * copy, and hides the whole recent-events block once it is empty; the layout itself is only
     * swapped on the next resume.
     */
    private class DeletedListener implements TelratixRecentEventCardAdapter.RecentEventDeletedListener {
        @Override
        public void recentEventDeleted() {
            events = getRecentEvents();
            adapter.setEvents(events);

            adapter.notifyDataSetChanged();

            if (events.size() == 0) {
                findViewById(R.id.recent_events_wrapper).setVisibility(View.GONE);
            } else {
                findViewById(R.id.recent_events_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the response from TelratixScanAccessCodeFragment.
     *
     * @param requestCode The request code.
     * @param resultCode The result code.
     * @param data The result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked; any returned intent carrying ACCESS_CODE_EXTRA is
        // opened.
        if (requestCode == TelratixScanAccessCodeFragment.ACCESS_CODE_REQUEST_CODE && data != null) {
            if (data.hasExtra(TelratixScanAccessCodeFragment.ACCESS_CODE_EXTRA)) {
                openAccessCode(data.getStringExtra(TelratixScanAccessCodeFragment.ACCESS_CODE_EXTRA));
            }
        }
    }

    /**
     * Given an access code, populates the input field and call the click handler on the button.
     *
     * Will bail if the UI is not present or if the access code is null.
     *
     * @param accessCode The access code to open
     */
    private void openAccessCode(String accessCode) {
        if (accessCode == null) {
            return;
        }

        EditText inputAccessCode = (EditText) findViewById(R.id.access_code_input);

        if (inputAccessCode == null) {
            return;
        }

        // The code goes into the field because sendButtonClicked reads it from there, not from a
        // parameter.
        inputAccessCode.setText(accessCode);
        sendButtonClicked();
    }

    private TelratixContainerButton sendButton;

    private void sendButtonClicked() {
        EditText inputAccessCode = (EditText) findViewById(R.id.access_code_input);
        if (inputAccessCode == null) {
            return;
        }

        // Captured as final so the callbacks below clear and look up rows for the same code even
        // if the field changes during the request.
        final String accessCode = inputAccessCode.getText().toString();

        // The text is appended without checks: typing ABC requests containerapps?accesscode=ABC,
        // and an empty field still sends the request with an empty value.
        String getParams = "?accesscode=" + accessCode;

        new RequestBuilder(this, UrlUtil.telratixGlobalApiUrl(this, "containerapps" + getParams), RequestBuilder.RequestMethod.GET).setCallback(new RequestBuilder.RequestCallback() {
            @Override
            public void start() {
                super.start();

                if (sendButton != null) {
                    sendButton.showProgressBar();
                }
                // Blocks touches on the whole window during the request and the image preloads;
                // the empty response, request error, appearance error and splash launch paths each
                // call loadingDone to lift it.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            protected void receivedJsonArray(JSONArray data) {
                super.receivedJsonArray(data);

                // A null or empty array ends loading without opening anything.
                if (data == null || data.length() == 0) {
                    loadingDone();
                    return;
                }

                // Clear the stored app containers for this access code
                DB.remove("appcontainer", "accesscode", accessCode);

                // Parse and store in DB
                Parser.parseAndStore("appcontainer", data);

                // Get the stored app container for this access code
                TCObject appcontainer = DB.getFirstObject("appcontainer", "accesscode", accessCode);

                // App.id and the Event id are set before the localization update and the
                // appearance request for that same app and event.
                App.id = appcontainer.get("tcappid");
                Event.getInstance().setId(TelratixAccessCodeActivity.this, appcontainer.get("tceventid"));

                LocalizationRequest.update(TelratixAccessCodeActivity.this, appcontainer.get("tceventid"));

                // Continues in AppearanceCallback; loadingDone is not called here because the
                // window stays blocked until the splash opens or the appearance request fails.
                getAppearance(appcontainer.get("tcappid"), appcontainer.get("tceventid"));
            }

            @Override
            public void error(String error) {
                super.error(error);

                loadingDone();
            }
        }).execute();
    }

    /**
     * Undoes start by hiding the button spinner and making the window touchable again; a null
     * sendButton is tolerated.
     */
    private void loadingDone() {
        if (sendButton != null) {
            sendButton.hideProgressBar();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void lostAccessCodeButtonClicked() {
        startActivity(new Intent(getApplicationContext(), TelratixLostAccessCodeActivity.class));
    }

    @WorkerThread
    private void getAppearance(String appid, String eventid) {
        // The ids are handed to the callback because its image lookups need them after the
        // asynchronous response.
        GetAppearanceUtil.getAppearance(this, appid, new AppearanceCallback(this, appid, eventid));
    }

    /**
     * Runs after the appearance arrives: it preloads the splash image, then the navbar title
     * image, then opens the splash screen, and each step moves on whether its image URL exists,
     * loads or fails.
     */
    private class AppearanceCallback extends GetAppearanceUtil.GetAppearanceCallback {
        private Context context;
        private String appid;
        private String eventid;

        public AppearanceCallback(Context context, String appid, String eventid) {
            this.context = context;
            this.appid = appid;
            this.eventid = eventid;
        }

        @Override
        public void error(String error) {
            super.error(error);

            loadingDone();
        }

        @Override
        protected void receivedJsonObject(JSONObject data) throws JSONException {
            super.receivedJsonObject(data);

            preloadSplashScreen();
        }

        private void preloadSplashScreen() {
            // A null URL skips straight to the next image.
            final String splashScreenUrl = LO.getLoUrl("splashscreeniPhone5", appid, eventid);

            if (splashScreenUrl != null) {
                Glide.with(context)
                        .load(splashScreenUrl)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                preloadNavbarTitleImage();
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // A failed load still advances the chain, so a missing splash
                                // image does not leave this screen blocked.
                                preloadNavbarTitleImage();
                            }
                        });

            } else {
                preloadNavbarTitleImage();
            }
        }

        private void preloadNavbarTitleImage() {
            String url = LO.getLoUrl("navbarTitleImage", appid, eventid);

            if (url != null) {
                FastImageLoader
                        .downloadImage(context, url, new ImageDownloadedCallback() {
                            @Override
                            public void downloadCompleted() {
                                // The splash opens once FastImageLoader reports downloadCompleted.
                                showTelratixAccessCodeSplash(eventid);
                            }
                        });
            } else {
                showTelratixAccessCodeSplash(eventid);
            }
        }
    }

    /**
     * Passes eventid to TelratixSplashActivity and then unblocks this screen so it is usable when
     * the user comes back.
     */
    private void showTelratixAccessCodeSplash(String eventid) {
        Intent intent = new Intent(this, TelratixSplashActivity.class);
        intent.putExtra("eventid", eventid);
        startActivity(intent);

        loadingDone();
    }
}
