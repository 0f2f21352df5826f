/*
 * Registers the device's push id with the server for one event, as a TimerTask that keeps retrying
 * on each run until it finishes. Each run reads the event row's registeredforpush flag. While that
 * flag is "0", it posts the registration; on an "ok" reply it sets the flag to "1", reports
 * onSuccess and cancels itself. An error reply only calls onError and leaves the task scheduled,
 * so the next run tries again. An event that is already registered, or a null event id, reports
 * alreadyRegistered and cancels.
 */
package com.melvovio.app.utils.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterForTCNotificationsTask extends TimerTask{

    /**
     * Interval in milliseconds (60000). It is public and not used inside the task itself.
     */
    public static final int PERIOD = 1000 * 60; // 1 minute
    private Context context;
    private String regId;
    private RegisterForTCNotificationsCallback callback;
    private String eventId;

    /**
     * Constructor for the RegisterForTCNotificationsTask.
     * @param context The context.
     * @param regId The generated registration id that should be passed to TC.
     * @param callback The RegisterForTCNotificationsCallback.
     */
    public RegisterForTCNotificationsTask(Context context, String regId, @Nullable RegisterForTCNotificationsCallback callback){
        // The event id is taken from the Event singleton when the task is built, not when it runs.
        this(context, regId, callback, Event.getInstance().getId());
    }

    /**
     * Constructor for the RegisterForTCNotificationsTask.
     * @param context The context.
     * @param regId The generated registration id that should be passed to TC.
     * @param callback The RegisterForTCNotificationsCallback.
     * @param eventId The id of the event to register for.
     */
    public RegisterForTCNotificationsTask(Context context, String regId, @Nullable RegisterForTCNotificationsCallback callback, String eventId){
        this.context = context;
        this.regId = regId;
        this.callback = callback;
        this.eventId = eventId;
    }

    @Override
    public void run() {
        // A null event id gives the caller nothing to register for, so it is reported as
        // alreadyRegistered and the task stops.
        if(eventId != null){
            TCObject event = DB.getFirstObject("events", "id", eventId);

            // A missing registeredforpush value defaults to "0", so such rows are treated as not
            // yet registered.
            if(event.get("registeredforpush", "0").equals("0")){
                String environment = "melvovio_demo";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The key parameter is the MD5 of the fixed prefix joined to the app id, computed
                // again on each run.
                params.add(new BasicNameValuePair("key", Converter.md5("tcadm" + App.id)));
                params.add(new BasicNameValuePair("phoneid", this.regId));
                params.add(new BasicNameValuePair("appid", App.id));
                params.add(new BasicNameValuePair("deviceid", User.getDeviceId(this.context)));
                params.add(new BasicNameValuePair("environment", environment));

                String res = Internet.request("activatePushAndroid", params, this.context);

                // The comparison ignores case, so "OK" also counts as success; any other reply is
                // treated as an error.
                if (res.equalsIgnoreCase("ok")) {
                    ContentValues cv = new ContentValues();
                    cv.put("registeredforpush", "1");
                    // Sets the flag so later runs, and later tasks for the same event, take the
                    // alreadyRegistered branch. The event id is concatenated into the where clause
                    // in quotes.
                    DB.update("events", cv, "id = '" + eventId + "'");
                    if(this.callback != null)
                        this.callback.onSuccess();
                    // cancel stops future runs of this TimerTask; the current run still completes.
                    cancel();
                } else if(this.callback != null)
                    this.callback.onError();
            }
            else{
                if(this.callback != null)
                    this.callback.alreadyRegistered();
                cancel();
            }
        } else {
            if(this.callback != null)
                this.callback.alreadyRegistered();
            cancel();
        }
    }

    public interface RegisterForTCNotificationsCallback{
        void onSuccess();
        void onError();
        void alreadyRegistered();
    }
}
