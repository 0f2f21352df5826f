/*
 * Shows a splash image, loads app data for every app tied to the current event, then opens the
 * event or the event timeline. In onCreate, intent extras set the source flags, whether data is
 * already loaded, and the current event. When data is not loaded, a background task starts
 * loadNextApp, which fetches one unloaded app id at a time and calls itself from each success
 * callback until none remain, then calls openNextScreen. If a request needs a login, the login
 * screen's credentials come back through onActivityResult, which restarts the loading loop with
 * them; loadedAppIds is kept, so apps already fetched are skipped.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.RequestBuilders.AppGetRequestBuilder;
import com.melvovio.app.utils.RequestBuilders.GetEventRequestBuilder;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class TelratixSplashActivity extends TCActivity {
	
	//check if opened from event list / selector or from first startup screen

    /** Extra for splash screen */
    public static String FROM_EVENT_LIST = "from_event_list";
    public static String FROM_NAVBAR = "from_navbar";

    /**
     * Both this and passhashFromLogin must be non-null for loadNextApp to send them; if only one
     * extra came back, requests keep the stored credentials.
     */
    private String usernameFromLogin = null;
    private String passhashFromLogin = null;

	/**
	 * Only set from the FROM_EVENT_LIST or FROM_NAVBAR extras; true skips loading and goes
	 * straight to openNextScreen.
	 */
	boolean appDataAlreadyLoaded = false;
	boolean fromEventList = false;
    boolean fromNavbar = false;

    /**
     * Grows by one id for each successful app request; the loop in loadNextApp ends once every id
     * returned by its query is in this list.
     */
    private ArrayList<String> loadedAppIds = new ArrayList<>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Picks the splash again for the new orientation; only the bundled tablet images depend on
        // it, while a remote splash URL loads the same either way.
        setCorrectSplash();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Credentials entered in TelratixLoginActivity are kept in fields. They are sent with every
        // later app request in place of the stored user credentials.
        if(requestCode == TelratixLoginActivity.RESULT_GET_LOGIN_AND_PASSHASH && resultCode == RESULT_OK){

            if(data != null){
                if(data.hasExtra("login")){
                    usernameFromLogin = data.getStringExtra("login");
                }

                if(data.hasExtra("passhash")){
                    passhashFromLogin = data.getStringExtra("passhash");
                }
            }

            // Restarts the loading loop with the new credentials; ids already in loadedAppIds are
            // not requested again.
            new LoadAllAppDataAsyncTask().execute();
        }

    }

	/**
	 * A splash URL from LO takes priority and is loaded with Glide; otherwise a bundled drawable
	 * is chosen by the tablet check and, for tablets, by the current orientation.
	 */
	public void setCorrectSplash(){
        Log.v("FRD_SPLASH", "setCorrectSplash");

        String splashScreenUrl;
        ImageView splashimg = (ImageView) findViewById(R.id.splash);
        splashScreenUrl = LO.getLoUrl("splashscreeniPhone5");
        if (splashScreenUrl == null){
		    if (Check.useTabletSplash(getApplicationContext())) {
			    // rotate splash for tablets
			    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				    splashimg.setImageResource(R.drawable.splash_tablet_landscape);
			    } else {
				    splashimg.setImageResource(R.drawable.splash_tablet_portrait);
			    }
		    } else {
			    splashimg.setImageResource(R.drawable.splash);
		    }
        } else {
            Glide.with(getApplicationContext()).load(splashScreenUrl).into(splashimg);
        }
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {


        Intent intent = getIntent();

        if(intent != null){
            if(intent.hasExtra(FROM_EVENT_LIST)){
                fromEventList = true;

                //the extra tells whether the app data is already loaded
                appDataAlreadyLoaded = intent.getBooleanExtra(FROM_EVENT_LIST, false);
            }

            // Checked after FROM_EVENT_LIST, so when both extras are present the FROM_NAVBAR value
            // decides appDataAlreadyLoaded; for example FROM_EVENT_LIST true with FROM_NAVBAR
            // false leaves it false and loading runs.
            if(intent.hasExtra(FROM_NAVBAR)){
                fromNavbar = true;

                //the extra tells whether the app data is already loaded
                appDataAlreadyLoaded = intent.getBooleanExtra(FROM_NAVBAR, false);
            }


            //if eventId is given make it the current event
            if(intent.hasExtra("eventid")){
                String eventId = intent.getStringExtra("eventid");
                if(eventId != null){
                    com.melvovio.app.utils.Event.getInstance().setId(TelratixSplashActivity.this, eventId);
                }
            }
        }


		// The layout must be set before setCorrectSplash, which looks up R.id.splash in it.
		setContentView(R.layout.splash);

        setCorrectSplash();


		super.onCreate(savedInstanceState);

        UI.setSplashLoadingBarColors(this);

		if (appDataAlreadyLoaded) { // event selected so open direct
			openNextScreen();
		} else {

            new LoadAllAppDataAsyncTask().execute();

		}
	}



    /**
     * Each call does one database query and at most one network request; the next call comes from
     * appLoaded, so apps are fetched one after another, not in parallel.
     */
    @WorkerThread
    private void loadNextApp(){
        String eventId = com.melvovio.app.utils.Event.getInstance().getId();

        List<TCObject> appIds;
        String queryToLoadAppIds;

        //load app ids
        if(eventId != null) {
            // The self-join on accesscode selects every app id that shares an access code with any
            // row of the current event, and GROUP BY removes duplicates; sqlEscapeString quotes
            // the event id.
            queryToLoadAppIds = String.format("SELECT sameAccessCode.tcappid FROM %1$s AS ac INNER JOIN %1$s AS sameAccessCode ON ac.accesscode = sameAccessCode.accesscode WHERE ac.tceventid = %2$s GROUP BY sameAccessCode.tcappid", "appcontainer", DatabaseUtils.sqlEscapeString(eventId));
        } else {
            // With no current event, every distinct app id in appcontainer is a candidate.
            queryToLoadAppIds = String.format("SELECT tcappid FROM %1$s GROUP BY tcappid", "appcontainer");
        }

        appIds = DB.getQueryFromDb(queryToLoadAppIds);


        //load an appId that is not loaded yet
        String appIdToLoad = null;
        // The loop does not break, so the last unloaded id in query order is chosen; with ids A,
        // B, C and only A loaded, C is requested.
        for(TCObject appId : appIds){
            if(!loadedAppIds.contains(appId.get("tcappid"))){
                Log.v("FRD_Load", "Appid: " + appId.get("tcappid"));
                appIdToLoad = appId.get("tcappid");
            }
        }

        // An empty query result, or every id already loaded, ends the loop.
        if(appIdToLoad == null){
            openNextScreen();
        } else {

            RequestBuilder builder = new AppGetRequestBuilder(this, appIdToLoad).disableErrorDialog().setCallback(new AppGetRequestBuilder.AppGetRequestCallback(this) {
                @Override
                public void appLoaded(String appid) {


                    loadedAppIds.add(appid);
                    loadNextApp();
                }

                @Override
                public void loginRequired(){
                    // A login parameter on the request means credentials were sent and rejected,
                    // so the user is told before the login screen opens.
                    if(getParentBuilder().getParameter("login")!=null ){
                        Toast.makeText(TelratixSplashActivity.this, Localization.getStringByName(TelratixSplashActivity.this, "login_alert_message_incorrect_credentials"), Toast.LENGTH_LONG).show();
                    }

                    Intent intent = new Intent(TelratixSplashActivity.this, TelratixLoginActivity.class);
                    // The result comes back in onActivityResult, which resumes loading.
                    startActivityForResult(intent, TelratixLoginActivity.RESULT_GET_LOGIN_AND_PASSHASH);
                }
            });

            // Replaces the stored credentials with the ones from the login screen for this
            // request.
            if(usernameFromLogin != null && passhashFromLogin != null){
                builder.doNotAddUserCredentials();
                builder.addAllParameter(UserModule.getUserCredentialsByLoginAndHash(TelratixSplashActivity.this, usernameFromLogin, passhashFromLogin));
            }

            builder.execute();

        }
    }


	/**
	 * Settles App.id and the current event, then either fetches the event and opens it or goes to
	 * the event timeline.
	 */
	private void openNextScreen(){
		if(!appDataAlreadyLoaded){
            // With exactly one container row, its app and event are used directly; with zero or
            // several rows, App.id and the event keep whatever was set before.
            if(DB.getSize("appcontainer") == 1){
                TCObject appContainer = DB.getFirstObject("appcontainer");
                App.id = appContainer.get("tcappid");
                // An event id passed in the intent, already set in onCreate, wins over the
                // container's.
                if(!getIntent().hasExtra("eventid")){
                    com.melvovio.app.utils.Event.getInstance().setId(this, appContainer.get("tceventid"));
                }
            }
		}

        TCObject app = DB.getFirstObject("app", "id", App.id);
		App.id = app.get("id");

		// Preloaded data, or an app whose initial brand screen is eventdetail, goes through the
		// event request; any other app goes to the timeline.
		if(appDataAlreadyLoaded || app.get("initialbrandscreen", "").equals("eventdetail")){

            String eventId = com.melvovio.app.utils.Event.getInstance().getId();

            new GetEventRequestBuilder(TelratixSplashActivity.this, eventId).setCallback(new GetEventRequestBuilder.GetEventRequestCallback() {
                @Override
                public void openEvent() {

                    boolean showEventList = false;


                    TCObject app = DB.getFirstObject("app", "id", App.id);


                    if(!app.get("initialbrandscreen", "").equals("eventdetail")){
                        showEventList = true;
                    }

                    // Coming from the event list or the navbar always opens the event, even when
                    // the brand screen is not eventdetail.
                    if(TelratixSplashActivity.this.fromEventList || TelratixSplashActivity.this.fromNavbar){
                        showEventList = false;
                    }


                    if(showEventList){
                        Intent intent = new Intent(TelratixSplashActivity.this, TelratixEventTimelineActivity.class);

                        intent.putExtra(TelratixLoginActivity.FROM_TELRATIX_SPLASH_EVENT, true);
                        startActivity(intent);
                        finish();
                    } else {
                        AppLauncherUtil.openEvent(TelratixSplashActivity.this, getIntent(), com.melvovio.app.utils.Event.getInstance().getId());
                    }

                }

                @Override
                public void loginRequired() {

                    if(getParentBuilder().getParameter("login")!=null ){
                        Toast.makeText(TelratixSplashActivity.this,Localization.getStringByName(TelratixSplashActivity.this, "login_alert_message_incorrect_credentials"),Toast.LENGTH_LONG).show();
                    }



                    // Unlike the app request, this login is started without a result and the
                    // splash finishes, so loading does not resume here.
                    Intent intent = new Intent(TelratixSplashActivity.this, TelratixLoginActivity.class);

                    intent.putExtra(TelratixLoginActivity.FROM_TELRATIX_SPLASH_EVENT, true);

                    startActivity(intent);
                    finish();
                }
            }).execute();

		} else {
			Intent intent = new Intent(this, TelratixEventTimelineActivity.class);
			startActivity(intent);
			finish();
		}
	}

    /**
     * Runs only the first loadNextApp off the main thread; later steps continue from the request
     * callbacks.
     */
    private class LoadAllAppDataAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			loadNextApp();
	
			return null;
		}

	}
    
    
}
