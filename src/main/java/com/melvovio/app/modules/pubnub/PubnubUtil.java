/*
 * Keeps a local chat store in step with PubNub messaging. Outgoing text, image and payload
 * messages are published as JSON that also carries APNs and GCM push blocks. Incoming message JSON
 * is written to conversationmessage rows, with duplicates dropped and read state set. Channel
 * loading fetches the event's conversations from the server, stores them, subscribes to their
 * channels plus the registrant's personal channel, and registers them for GCM push. A follow-up
 * history task then replays missed messages per channel and refreshes each conversation's summary;
 * static counters shared with its callbacks decide when the final completion broadcast is sent.
 * Progress is reported through local broadcasts whose action is the package name plus "." plus a
 * status constant.
 */
package com.melvovio.app.modules.pubnub;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.builder.SubscribeBuilder;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.ApplicationUtil;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Dateparser;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.pubnub.TCSubscribeCallback;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.GCMIntentService;
import com.melvovio.nbcuus300000594.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubnubUtil implements BackgroundTaskUtil.IBackgroundTask {

    /**
     * Status suffixes, not full actions: sendBroadCast and registerReceiver both prepend the
     * package name and a dot, so both sides must use these same constants.
     */
    public static final String LOADING_CHANNELS_STARTED = "TC.PUBNUB.loading_channels_started";
    public static final String LOADING_CHANNELS_COMPLETED = "TC.PUBNUB.loading_channels_completed";
    public static final String LOADING_CHANNELS_ERROR = "TC.PUBNUB.loading_channels_error";
    public static final String MESSAGE_RECEIVED = "TC.PUBNUB.message_received";

    /**
     * When not null, insertMessage stores every message for this conversation as read ("1"), so an
     * open conversation gains no unread count.
     */
    public static String currentConversationId = null;

    /**
     * Set in getChannelsHistoryTask.onPreExecute and cleared in its onPostExecute; GetChannelsTask
     * checks it before starting another history run, and a second task that sees it set cancels
     * itself.
     */
    protected static boolean historyTaskRunning = false;
    /**
     * Number of channel history requests answered or failed so far; compared against historyMax to
     * decide when LOADING_CHANNELS_COMPLETED is broadcast.
     */
    protected static int historyCounter = 0;
    protected static int historyMax = 0;

    /**
     * Marks image messages, both in push notification bodies and in a conversation's last-message
     * preview.
     */
    private static final String CAMERA_EMOJI = "📷";

    /**
     * Listens for the action built by sendBroadCast; for example, with package "a.b" and status
     * LOADING_CHANNELS_COMPLETED it matches "a.b.TC.PUBNUB.loading_channels_completed". A null
     * context registers nothing, and nothing in this class unregisters the receiver.
     */
    public static void registerReceiver(final Context context, final String status,
                                        BroadcastReceiver broadcastReceiver) {

        if (context != null) {
            String packagename = context.getPackageName();
            IntentFilter intentFilter = new IntentFilter(packagename + "." + status);
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                    intentFilter);
        }

    }
    /**
     * Turns one message JSON into a conversationmessage row and inserts it unless an equal row
     * exists. Being static synchronized, it locks the class, so two history callbacks can't both
     * pass the duplicate check and insert the same message. A missing messageConversationId or
     * messageTimestamp throws JSONException, which is printed and the message dropped.
     */
    public static synchronized void insertMessage(Context context, JsonElement j) {
        try {
            // Only JSON objects are treated as messages; arrays or primitives from a history entry
            // are skipped without error.
            if (j.isJsonObject()) {
                JSONObject msg = new JSONObject(j.toString());

                String conversationId = msg.getString("messageConversationId");

                // Optional fields stay null when absent and are stored as null columns.
                String messageBody = null;
                String messagePayload = null;
                String senderRegistrantId = null;

                if (msg.has("messageSenderId")) {
                    senderRegistrantId = msg.getString("messageSenderId");
                }

                if (msg.has("messageBody")) {
                    messageBody = msg.getString("messageBody");
                }

                if (msg.has("messagePayload")) {
                    messagePayload = msg.getString("messagePayload");
                }

                ContentValues cv = new ContentValues();
                cv.put("messagebody", messageBody);
                cv.put("messagepayload", messagePayload);
                cv.put("senderid", senderRegistrantId);

                // A missing image URL is stored as an empty string, not null.
                if (msg.has("messageImageUrl")) {
                    cv.put("imageurl", msg.getString("messageImageUrl"));
                } else {
                    cv.put("imageurl", "");
                }

                // The event id is copied from the locally stored conversation row; if that row has
                // no event id, the column is left out.
                TCObject conversation = DB.getFirstObject("conversation", "id", conversationId);
                if (conversation.has("eventid")) {
                    cv.put("eventid", conversation.get("eventid"));
                }

                // A message counts as read when the logged-in registrant sent it or when its
                // conversation is the one currently open.
                TCObject reveicer = UserModule.getRegistrant(context);
                // Normalises the timestamp so live and replayed copies compare equal: a sent "100"
                // reads as 100.0, String.valueOf gives "100.0", stripTrailingZeros gives 1E+2 and
                // toPlainString gives "100"; "12.50" likewise becomes "12.5".
                double timestamp = msg.getDouble("messageTimestamp");
                String stringTimestamp = new BigDecimal(String.valueOf(timestamp)).stripTrailingZeros().toPlainString();
                cv.put("timestamp", stringTimestamp);
                cv.put("conversationid", conversationId);

                // mesage read ?
                if (reveicer.get("id","").equals(senderRegistrantId) ||
                        ((currentConversationId != null) && (currentConversationId.equals(conversationId)))) {
                    // mark messages as read
                    cv.put("read", "1");
                } else {
                    cv.put("read", "0");
                }

                // Rows count as the same message when normalised timestamp, sender and
                // conversation all match, which stops a message received live and again through
                // history replay from being stored twice.
                if (!checkMessageExist(stringTimestamp,senderRegistrantId,conversationId)){
                    DB.insert("conversationmessage",cv);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a SELECT with the three values quoted and passed through escapeSql, and reports
     * whether any row came back.
     */
    public static boolean checkMessageExist(String stringTimestamp, String senderRegistrantId, String conversationId){
        List<TCObject> tcObjectList = DB.getQueryFromDb("SELECT * FROM conversationmessage WHERE timestamp = " + "'" + escapeSql(stringTimestamp) + "'" + " AND " +
                "senderid = '" + escapeSql(senderRegistrantId) + "'" + " AND " + "conversationid = '" + escapeSql(conversationId) + "'");
        return tcObjectList.size() > 0 ;
    }

    // doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        // For example it's becomes it''s inside the quotes; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Text-only message: no image URL and no payload are sent.
     */
    public static void sendMessage(TCActivity activity, String conversationId, String message) {
        sendPubnubMessage(activity, message, null, null, conversationId);
    }

    /**
     * Text plus an image URL; the notification body gets the camera prefix.
     */
    public static void sendImage(TCActivity activity, String conversationId, String url, String message) {
        sendPubnubMessage(activity, message, url, null, conversationId);
    }

    /**
     * Payload-only message with no body text, such as a shared launcher item read later by
     * LinkedMessageObject.
     */
    public static void sendPayload(TCActivity activity, String converversationId, String payload){
        sendPubnubMessage(activity, null, null, payload, converversationId);
    }

    /**
     * Builds the message from the conversation row and the logged-in registrant, using the six
     * message fields insertMessage reads back, and publishes it asynchronously on the
     * conversation's pubnubchannelid. The pn_apns and pn_gcm blocks are the keys PubNub uses to
     * send mobile push to devices registered on the channel. Nothing is written to the local
     * database here; a failed publish only shows a toast.
     */
    private static void sendPubnubMessage(TCActivity activity, String messageBody, String imageUrl, String payload, String conversationId) {
        // build pubnub message
        TCObject channel = DB.getFirstObject("conversation", "id", conversationId);
        TCObject sender = UserModule.getRegistrant(activity);
        String senderRegistrantId = sender.get("id");
        // Whole seconds as a string, e.g. 1234567 ms gives 1234 and "1234"; insertMessage later
        // normalises it to the same text.
        Long ctm = System.currentTimeMillis() / 1000;
        String timestamp = ctm.toString();

        // build push notification values
        String notificationTitle = "";
        // One-on-one conversations use the sender's full name; named group conversations append
        // the group, e.g. firstname "First", name "Last", group "Team" gives "First Last @ Team";
        // unnamed groups use the full name alone.
        if (channel.has("one_on_one_registrant_id")) {
            notificationTitle = sender.get("firstname", "") + " " + sender.get("name", "");
        } else {
            if (channel.has("name")) {
                notificationTitle = sender.get("firstname", "") + " " + sender.get("name", "") + " @ " + channel.get("name", "");
            } else {
                notificationTitle = sender.get("firstname", "") + " " + sender.get("name", "");
            }
        }

        String notificationBody = "";
        // Image messages put the camera emoji directly before the text, with no space.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            notificationBody = CAMERA_EMOJI + messageBody;
        } else {
            notificationBody = messageBody;
        }

        JSONObject jo = new JSONObject();
        try {

            // On Android's org.json, put with a null value removes the key, so absent body, image
            // URL or payload are left out of the JSON and insertMessage's has() checks treat them
            // as missing.
            jo.put("messageBody", messageBody);
            jo.put("messageImageUrl", imageUrl);
            jo.put("messagePayload", payload);
            jo.put("messageSenderId",senderRegistrantId);
            jo.put("messageTimestamp",timestamp);
            jo.put("messageConversationId", conversationId);

            // pn_apns Object
            JSONObject pn_apns = new JSONObject();
            JSONObject aps = new JSONObject();
            JSONObject alert = new JSONObject();
            alert.put("title",notificationTitle);
            alert.put("body",notificationBody);
            aps.put("alert",alert);
            JSONObject joPayload = new JSONObject();
            joPayload.put("conversationid", conversationId);
            aps.put("payload",joPayload);
            pn_apns.put("aps",aps);
            jo.put("pn_apns", pn_apns);

            // pn_gcm object
            JSONObject pn_gcm = new JSONObject();
            // The GCM data reuses the same alert object but carries the raw message payload rather
            // than the conversation id.
            JSONObject data = new JSONObject();
            data.put("alert",alert);
            data.put("payload",payload);
            pn_gcm.put("data",data);
            jo.put("pn_gcm",pn_gcm);

        } catch (JSONException e) {
            // A JSON error is only printed; publishing still goes ahead with whatever was built so
            // far.
            e.printStackTrace();
        }

        // Re-parsed into a Gson JsonElement, the same type insertMessage receives from history
        // entries.
        JsonParser parser = new JsonParser();
        JsonElement j = parser.parse(jo.toString());

        // send the message to pubnub
        TCActivity.getPubNub().publish().channel(channel.get("pubnubchannelid")).message(j).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // A successful publish needs no action here.
                if (!status.isError()) {

                } else {
                    // The message was not sent: the sender is told, on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.message_unknown_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops any pending Get_Channel_Task started through the instance method, then loads channels
     * with a GetChannelsTask that has no loading callback. It does nothing unless both the
     * activity and the shared PubNub client exist.
     */
    public static void getChannels(TCActivity activity) {
        if ((activity != null) && (TCActivity.getPubNub() != null)) {
            Context context = activity.getApplicationContext();
            if (context != null) {
                // kill the old task
                if (BackgroundTaskUtil.isOperationGoingOn("Get_Channel_Task")) {
                    BackgroundTaskUtil.stopOperation("Get_Channel_Task");
                }
                new GetChannelsTask(activity, null).execute();
            }
        }
    }

    /**
     * Runs the load through BackgroundTaskUtil under the id "Get_Channel_Task". listener is passed
     * on as performTask's input, where it is treated as a PNMessageResult to process once the
     * channels have loaded.
     */
    public void getChannels(Context context, Object listener) {
        if ((context != null) && (TCActivity.getPubNub() != null)) {
            BackgroundTaskUtil.performOperation(this, "Get_Channel_Task", listener);
        }
    }

    /**
     * Recomputes a conversation's summary columns from its stored messages. The newest message is
     * picked by "timestamp +0 DESC", which sorts the text column numerically, so "100" comes
     * before "99" where a text sort would put "99" first. It then sets the preview text, date,
     * author and unread count, and updates the conversation row with an escaped id.
     */
    public static void updateLastMessages(Context context, final String conversationId) {
        // find last and unread messages in this channnel
        TCObject lastmessage = DB.getFirstObject("conversationmessage", "conversationid", conversationId, "timestamp +0 DESC");
        // The sender of the newest message gives the author name; an unknown sender adds no author
        // column.
        TCObject sender = DB.getFirstObject("registrant", "id", lastmessage.get("senderid"));

        // update conversations db
        ContentValues cv = new ContentValues();

        // set last message
        if (lastmessage.has("timestamp")) {
            String lastMsg = lastmessage.get("messagebody");
            // A message without body text previews as the linked item's title; if the payload is
            // not in launcher/detail form, the title stays null.
            if ((lastMsg == null) || (lastMsg.equals(""))) {
                if (lastmessage.has("messagepayload")) {
                    LinkedMessageObject lmo = new LinkedMessageObject(context, lastMsg, lastmessage.get("messagepayload"));
                    lastMsg = lmo.title; // gets the title.
                }
            }

            // Image messages preview as the emoji alone when there is no text, or as emoji, space
            // and text.
            if (lastmessage.has("imageurl")) {
                if (lastMsg == null) {
                    lastMsg = CAMERA_EMOJI;
                } else {
                    // add emoji text prefix
                    lastMsg = CAMERA_EMOJI + " " + lastMsg;
                }
            }
            cv.put("lastmessage", lastMsg);
            // The stored timestamp string is what getChannelsHistoryTask later reads to decide
            // where history replay starts.
            cv.put("lastmessagedate", lastmessage.get("timestamp", "0"));
        }

        // set last message autor
        if (sender.has("firstname")) {
            // Author is "firstname name", set only when the sender row has a first name.
            cv.put("lastmessageauthor", sender.get("firstname") + " " + sender.get("name"));
        }

        // count unread messages
        cv.put("unreadcount", DB.getSize("conversationmessage", "read = '0' AND conversationid", conversationId));

        // update conversation db
        DB.update("conversation", cv, "id = '" + escapeSql(conversationId) + "'");
    }

    /**
     * The BackgroundTaskUtil hooks preTask, postTask and cancelTask are deliberately empty; only
     * performTask does work.
     */
    @Override
    public void preTask(String id) {

    }

    /**
     * Only "Get_Channel_Task" is handled. After a successful channel load, the input is processed
     * as a received PubNub message. It always returns null, so postTask gets null.
     */
    @Override
    public Object performTask(String id, Object input) {
        switch (id) {
            case "Get_Channel_Task":
                // perform get_channels
                if (performGetChannel(getContext(), TCActivity.getPubNub())) {
                    // post the pushed message to the subscribe callback
                    TCSubscribeCallback.processMessage(getContext(), (PNMessageResult) input);
                }
                break;
            default:
                // do nothing
                break;
        }
        return null;
    }

    @Override
    public void postTask(String id, Object output) {

    }

    @Override
    public void cancelTask(String id, Object output) {

    }

    @Override
    public Context getContext() {
        // Uses the application context, so this instance path keeps no reference to an activity.
        return TCApplication.getInstance().getApplicationContext();
    }

    /**
     * Runs performGetChannel off the UI thread. onPreExecute broadcasts STARTED and notifies the
     * optional callback. doInBackground returns false early when the activity, shared client or
     * context is missing. onPostExecute then broadcasts COMPLETED and starts history replay, or
     * broadcasts ERROR.
     */
    public static class GetChannelsTask extends AsyncTask<Void, String, Boolean> {
        TCActivity activity;
        LoadingInterfaces.LoadingCallback loadingCallback;

        public GetChannelsTask(TCActivity activity, LoadingInterfaces.LoadingCallback loadingCallback) {
            this.activity = activity;
            this.loadingCallback = loadingCallback;
        }

        @Override
        protected Boolean doInBackground(Void... point) {

            if (activity == null) {
                return false;
            }

            PubNub pubnub = TCActivity.getPubNub();
            if (pubnub == null) {
                return false;
            }

            Context context = activity.getApplicationContext();
            if (context == null) {
                return false;
            } else {
                // Re-reads the shared client rather than using the local copy; both come from the
                // same getter.
                return performGetChannel(context, TCActivity.getPubNub());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity != null) {
                Context context = activity.getApplicationContext();
                if (context != null) {
                    sendBroadCast(context, LOADING_CHANNELS_STARTED);
                    Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_STARTED");
                }

                if (loadingCallback != null) {
                    loadingCallback.loadingStarted();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean completed) {
            super.onPostExecute(completed);

            // True only when an event id was set and the server response parsed. A non-200 status
            // still counts, because subscribing to locally known conversations goes ahead anyway.
            if (completed) {
                if (activity != null) {
                    Context context = activity.getApplicationContext();
                    if (context != null) {
                        sendBroadCast(context, LOADING_CHANNELS_COMPLETED);
                        Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - getChannels");
                        // History replay starts only when no history task is flagged as running.
                        // It broadcasts LOADING_CHANNELS_COMPLETED again once every channel has
                        // answered, so receivers can get this status twice.
                        if(!historyTaskRunning){
                            new getChannelsHistoryTask(activity).execute();
                        }
                    }

                    if (loadingCallback != null) {
                        loadingCallback.loadingCompleted();
                    }
                }
            } else {
                // Also reached when there is no current event id or the response could not be
                // parsed.
                if (activity != null) {
                    Context context = activity.getApplicationContext();
                    if (context != null) {
                        sendBroadCast(context, LOADING_CHANNELS_ERROR);
                        Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_ERROR");
                    }
                    if (loadingCallback != null) {
                        loadingCallback.loadingError("Something went wrong");
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... types) {
            super.onProgressUpdate(types);
        }
    }

    /**
     * Needs a current event id. It posts the event id and registrant id to conversation/get and
     * stores each returned conversation through Parser. It then subscribes to the pubnubchannelid
     * of every locally stored conversation of the event, plus the registrant's own channel, and
     * registers the same list for GCM push under this device's registration id. It returns true
     * once these requests are issued; the push registration result is ignored.
     */
    private static boolean performGetChannel(Context context, PubNub pubNub) {
        final String eventid = Event.getInstance().getId();

        TCObject registrant = UserModule.getRegistrant(context);
        String registrantId = registrant.get("id");

        if (!StringUtil.isNullOREmpty(eventid)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("eventid", eventid));
            params.add(new BasicNameValuePair("registrantid", registrantId));

            String json = Internet.request("conversation/get", params, context, true);
            Log.v("FRD_PUB", "Conversation/get");
            try {
                JSONObject response = new JSONObject(json);

                // With a missing or non-200 status nothing new is stored, but subscribing still
                // proceeds with conversations already in the database.
                if (response.has("status") && response.getString("status").equals("200")) {
                    // store the received conversations
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject conversation = data.getJSONObject(i);
                        Parser.conversationJSONToDb(conversation, UserModule.getUserRegistrantId(context));
                    }
                }

                // The list comes from the database, not from the response, so conversations stored
                // earlier for this event are subscribed even if this response left them out.
                List<TCObject> melvovioSubscriptions = DB.getListFromDb("conversation", "eventid", eventid);
                List<String> melvovioSubscriptionIds = new ArrayList<>();
                for (TCObject o : melvovioSubscriptions) {
                    melvovioSubscriptionIds.add(o.get("pubnubchannelid"));
                }

                // add personal pubnub id
                if (registrant.has("pubnubchannelid")) {
                    melvovioSubscriptionIds.add(registrant.get("pubnubchannelid"));
                }
                SubscribeBuilder builder = pubNub.subscribe();
                builder.channels(melvovioSubscriptionIds);
                builder.execute();

                // The GCM registration id identifies this device for push; with it, PubNub
                // delivers each channel's pn_gcm block to the device.
                final String regId = GCMIntentService.getRegid(context);

                pubNub.addPushNotificationsOnChannels()
                        .channels(melvovioSubscriptionIds)
                        .pushType(PNPushType.GCM)
                        .deviceId(regId)
                        .async(new PNCallback<PNPushAddChannelResult>() {
                            @Override
                            public void onResponse(PNPushAddChannelResult result, PNStatus status) {
                            }
                        });

                return true;

            } catch (JSONException e) {
                // A parse failure is logged and the method falls through to return false, so
                // GetChannelsTask reports LOADING_CHANNELS_ERROR.
                App.Dev.log("Pubnub", "Error while getting channels : " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Sends the package-prefixed action that registerReceiver listens for, with the package name
     * also placed in the "package" extra.
     */
    private static void sendBroadCast(Context context, String status) {
        if (context != null) {
            String packagename = context.getPackageName();
            Intent broadcast = new Intent(packagename + "." + status);
            broadcast.putExtra("package", packagename);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }

    /**
     * Subscribes to one channel and registers it for GCM push, as performGetChannel does for the
     * full list; a null channel id does nothing. CreateNewOneOnOneChatTask uses it so a new
     * conversation is live without a full reload.
     */
    public static void subscribeToASingleChannel(TCActivity tcActivity, String pubnubChannelId) {
        if (pubnubChannelId != null) {
            List<String> melvovioSubscriptionIds = new ArrayList<>();
            melvovioSubscriptionIds.add(pubnubChannelId);

            SubscribeBuilder builder = TCActivity.getPubNub().subscribe();
            builder.channels(melvovioSubscriptionIds);
            builder.execute();

            final String regId = GCMIntentService.getRegid(tcActivity);
            TCActivity.getPubNub().addPushNotificationsOnChannels()
                    .channels(melvovioSubscriptionIds)
                    .pushType(PNPushType.GCM)
                    .deviceId(regId)
                    .async(new PNCallback<PNPushAddChannelResult>() {
                        @Override
                        public void onResponse(PNPushAddChannelResult result, PNStatus status) {
                        }
                    });
        }
    }

    /**
     * Creates a conversation on the server, stores it, and subscribes to its channel.
     * onPostExecute reports success only through newConversationId: loadingCompleted with that id
     * when it was set, otherwise loadingError.
     */
    public static class CreateNewOneOnOneChatTask extends AsyncTask<Void, String, String> {
        TCActivity activity;
        String newConversationId = null;
        String registrantId;
        LoadingInterfaces.CreateConversationCallback loadingCallback;

        public CreateNewOneOnOneChatTask(TCActivity activity,
                                         String registrantId,
                                         LoadingInterfaces.CreateConversationCallback loadingCallback) {
            this.activity = activity;
            this.registrantId = registrantId;
            this.loadingCallback = loadingCallback;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            if (activity != null) {
                UserModule.getRegistrant(activity);
                // The registrant id is sent as array text, e.g. "42" becomes "[42]".
                String registrants = "[" + this.registrantId + "]";

                List<NameValuePair> paramsX = new ArrayList<>();
                paramsX.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));

                // A new random UUID string is proposed as the conversation's PubNub channel id.
                UUID uuid = UUID.randomUUID();
                String getPubNubUuid = uuid.toString();
                paramsX.add(new BasicNameValuePair("pubnubchannelid", getPubNubUuid));

                paramsX.add(new BasicNameValuePair("registrants", registrants));
                String json = Internet.request("conversation/add", paramsX, activity);

                try {
                    JSONObject response = new JSONObject(json);

                    if (response.has("status") && response.getString("status").equals("200")) {
                        JSONObject data = response.getJSONObject("data");
                        Parser.conversationJSONToDb(data, UserModule.getUserRegistrantId(activity));
                        String pubnubChannelId = null;
                        if (data.has("id")) {
                            // The numeric id is turned into text, e.g. 57 becomes "57", matching
                            // the string ids used for lookups elsewhere.
                            newConversationId = "" + data.getInt("id");
                        }

                        if (data.has("pubnubchannelid")) {
                            pubnubChannelId = data.getString("pubnubchannelid");
                        }

                        // Subscribes to the channel id the server returned; when the response has
                        // none, the id is null and nothing is subscribed.
                        subscribeToASingleChannel(activity, pubnubChannelId);
                    }

                } catch (JSONException e) {
                    // A parse failure leaves newConversationId null, which onPostExecute reports
                    // through loadingError.
                    result = "Something went wrong";
                }

                if (newConversationId == null) {
                } else {

                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The callback is told before the network request starts, so the caller can show a
            // loading state.
            if (loadingCallback != null) {
                loadingCallback.loadingStarted();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (loadingCallback != null) {
                if (newConversationId != null) {
                    loadingCallback.loadingCompleted(newConversationId);
                } else {
                    loadingCallback.loadingError("Something went wrong, this should not happen");
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... types) {
            super.onProgressUpdate(types);
        }
    }


    /**
     * Replays missed messages for every stored conversation plus the personal channel.
     * doInBackground only issues asynchronous history requests and returns, so onPostExecute
     * clears historyTaskRunning while answers may still be arriving. Each answer inserts its
     * messages, refreshes that conversation's summary, counts toward historyMax and asks launchers
     * to refresh badge counts.
     */
    private static class getChannelsHistoryTask extends AsyncTask<Void, String, Boolean>{
        TCActivity activity;

        public getChannelsHistoryTask(TCActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... point) {

            if (activity == null) {
                // With no activity or client nothing is requested; returning still lets
                // onPostExecute clear historyTaskRunning.
                return true;
            }

            PubNub pubnub = TCActivity.getPubNub();
            if (pubnub == null) {
                return true;
            }

            // Every stored conversation row is replayed, not only the current event's.
            List<TCObject> conversations = DB.getListFromDb("conversation");

            // A built entry for the personal channel; its start date comes from the registrant's
            // pubnubchannellastmessagedate and it has no "id" value.
            TCObject tco = new TCObject();
            TCObject registrant = UserModule.getRegistrant(activity);

            tco.vars.put("name", "personal channel");
            tco.vars.put("lastmessagedate", registrant.get("pubnubchannellastmessagedate"));
            tco.vars.put("pubnubchannelid", registrant.get("pubnubchannelid"));
            conversations.add(tco);

            // get history for each channel
            Log.v("FRD_REF", "history counter = 0");
            // One request per entry, e.g. three conversations plus the personal channel gives
            // historyMax 4, and COMPLETED is sent when the fourth one is counted.
            historyMax = conversations.size();
            historyCounter = 0;

            for (final TCObject conversation : conversations) {

                try {

                    long lastMessageTimestamp = 0;

                    // Converts stored seconds to PubNub's timetoken scale of seconds times
                    // 10,000,000: "1234" gives 12340000000, "12.5" gives 125000000, and a missing
                    // date gives 0. A text that can't be parsed throws and is handled by the catch
                    // below.
                    String ss = conversation.get("lastmessagedate");
                    if (ss == null) {
                        lastMessageTimestamp = 0;
                    } else {
                        double d = Double.valueOf(ss);
                        d = d * 10000000;
                        lastMessageTimestamp = new Double(d).longValue();
                    }

                    // Asks history only from the last stored message date onward (end; start would
                    // give the messages before it), oldest first, so messages are inserted in order.
                    TCActivity.getPubNub().history().channel(conversation.get("pubnubchannelid")).end(
                            lastMessageTimestamp
                    ).reverse(true).async(new PNCallback<PNHistoryResult>() {
                        @Override
                        public void onResponse(final PNHistoryResult result, PNStatus status) {
                            // Only a non-null result is processed.
                            if (result != null) {
                                try {
                                    Log.v("FRD_PUB_LIFE", "Async loop iteration: " + historyCounter + " / " + historyMax);
                                    List<PNHistoryItemResult> messages = result.getMessages();
                                    for (PNHistoryItemResult message : messages) {
                                        // Each entry goes through insertMessage, which skips
                                        // messages already stored from live delivery.
                                        insertMessage(activity, message.getEntry());
                                    }
                                } catch (Exception e) {
                                    // A failing entry stops the rest of this channel's entries,
                                    // but the summary refresh and counter below still run.
                                    e.printStackTrace();
                                }

                                // update last messages in conversations
                                try {
                                    updateLastMessages(activity, conversation.get("id"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Each answered channel counts once; the completion broadcast goes
                                // out when the count reaches historyMax.
                                historyCounter++;
                                if (historyCounter >= historyMax) {
                                    sendBroadCast(activity, LOADING_CHANNELS_COMPLETED);
                                    Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history");
                                }

                                // notify launchers about messages badgecounts
                                Bundle extra = new Bundle();
                                // Per-channel badge refresh; its action is the package name
                                // directly followed by "ACTION_UPDATE_LAUNCHER", with no dot,
                                // unlike sendBroadCast.
                                extra.putString("MODULE_TYPE_ID", "101");
                                ApplicationUtil.sendLocalBroadCast(activity.getApplicationContext(), activity.getPackageName() + "ACTION_UPDATE_LAUNCHER", extra);
                            }
                        }
                    });

                    if (historyCounter >= historyMax) {

                    }
                } catch (Exception e) {
                    // When a request can't even be set up, such as a bad lastmessagedate, the
                    // channel is still summarised and counted, so the completion broadcast is not
                    // held back.
                    Log.v("FRD_PUB_LIFE", "Async loop iteration: " + historyCounter + " / " + historyMax + " THREW ERROR");
                    e.printStackTrace();

                    updateLastMessages(activity, conversation.get("id"));

                    historyCounter++;
                    if (historyCounter >= historyMax) {
                        sendBroadCast(activity, LOADING_CHANNELS_COMPLETED);
                        Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history with error");
                    }
                } // end of try catch

            } // end of conversation loop

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a duplicate run
            // stops here without clearing the flag that belongs to the running task.
            if(historyTaskRunning){
                this.cancel(true);
            }else{
                historyTaskRunning = true;
            }

        }

        @Override
        protected void onPostExecute(Boolean completed) {
            super.onPostExecute(completed);
            // Clears the flag once the requests are issued, not when their answers arrive.
            historyTaskRunning = false;
        }

        @Override
        protected void onProgressUpdate(String... types) {
            super.onProgressUpdate(types);
        }
    }

    /**
     * Resolves a shared-item payload into display fields. For example,
     * "path:launcherId:12/detailId:34" is stripped to "12/34", giving launcher 12 and detail 34.
     * Any other shape leaves every field unset, and the module type empty.
     */
    public static class LinkedMessageObject {
        /**
         * Empty when the payload is malformed or the launcher is unknown; otherwise it is compared
         * against ModuleUtil.typeid entries.
         */
        public String moduleTypeId = "";
        public String title;
        public String subtitle;
        public String imageurl;
        @DrawableRes
        public int iconId;
        /**
         * Null unless a non-empty title was resolved.
         */
        public String initials;

        public LinkedMessageObject(Context context, String msgBody, String payload) {
            // payload must be non-null; updateLastMessages calls this only when the message has a
            // payload.
            payload = payload.replace("path:launcherId:", "");
            payload = payload.replace("detailId:", "");

            String[] parts = payload.split("/");
            // Exactly two parts are needed; "12" or "12/34/56" leaves every field unset.
            if (parts.length == 2) {
                String launcherId = parts[0];
                String detailId = parts[1];

                TCObject o = DB.getFirstObject("launchers", "id", launcherId);
                // The launcher row gives the module type, and that type chooses which table
                // detailId is read from.
                moduleTypeId = o.get("moduletypeid", "");

                if (moduleTypeId.equals(ModuleUtil.typeid.get(ModuleUtil.TABLE_EXHIBITORS))) {
                    o = DB.getFirstObject(ModuleUtil.TABLE_EXHIBITORS, "id", detailId);
                    title = o.get("name");
                    subtitle = o.get("booth");
                    imageurl = o.get("imageurl");
                    iconId = R.drawable.icon_share_exhibitor;
                } else if (moduleTypeId.equals(ModuleUtil.typeid.get(ModuleUtil.TABLE_SESSIONS))) {
                    o = DB.getFirstObject(ModuleUtil.TABLE_SESSIONS, "id", detailId);
                    title = o.get("name");
                    // For example a session row gives "date starttime - endtime", with the date
                    // formatted as dd/MM/yyyy.
                    subtitle = Dateparser.toDate(context, o.get("date"), "dd/MM/yyyy") + " " + o.get("starttime") + " - " + o.get("endtime");
                    imageurl = o.get("imageurl");
                    iconId = R.drawable.icon_share_session;
                } else if (moduleTypeId.equals(ModuleUtil.typeid.get(ModuleUtil.TABLE_SPEAKERS))) {
                    o = DB.getFirstObject(ModuleUtil.TABLE_SPEAKERS, "id", detailId);
                    title = o.get("name");
                    subtitle = o.get("company");
                    imageurl = o.get("imageurl");
                    iconId = R.drawable.icon_share_speaker;
                } else if (moduleTypeId.equals(ModuleUtil.typeid.get(ModuleUtil.TABLE_SPONSORS))) {
                    o = DB.getFirstObject(ModuleUtil.TABLE_SPONSORS, "id", detailId);
                    title = o.get("name");
                    imageurl = o.get("imageurl");
                    iconId = R.drawable.icon_share_sponsor;
                } else if (moduleTypeId.equals(ModuleUtil.typeid.get(ModuleUtil.TABLE_ATTENDEES))) {
                    o = DB.getFirstObject(ModuleUtil.TABLE_ATTENDEES, "id", detailId);
                    title = o.get("firstname") + " " + o.get("name");
                    subtitle = o.get("company");
                    imageurl = o.get("imageurl");
                    iconId = R.drawable.icon_share_contact;
                } else if (moduleTypeId.equals(ModuleUtil.typeid.get(ModuleUtil.TABLE_PLACES))) {
                    o = DB.getFirstObject(ModuleUtil.TABLE_PLACES, "id", detailId);
                    title = o.get("title");
                    imageurl = o.get("imageurl");
                    iconId = R.drawable.icon_share_places;
                } else if (moduleTypeId.equals("102")) {
                    // linked message on registrant who is not granted access to chat
                    iconId = R.drawable.icon_acces_denied;
                    // This branch sets no title, so no initials are computed; the subtitle is the
                    // message text that was passed in.
                    subtitle = msgBody;
                }

                if (!StringUtil.isNullOREmpty(title)) {
                    // calculate initials
                    String[] words = title.split(" ");
                    initials = "";
                    for (String word : words) {
                        if ((initials.length() < 3) && (word.length() > 0)) {
                            initials = initials + word.charAt(0);
                        }
                    }
                    initials = initials.toUpperCase();
                }
            }
        }
    }

    /**
     * Looks in the local database for an unnamed conversation in which the given registrant has
     * joined. If one exists it opens it, titled with that registrant's name. Otherwise, only when
     * the activity is a TCActivity, it creates one with CreateNewOneOnOneChatTask, shows and
     * dismisses the optional dialog, and opens the new conversation. fragmentToClose is finished
     * before any navigation.
     */
    public static void openOrCreateOneOnOneMessage(@android.support.annotation.NonNull FragmentActivity activity,
                                                   @android.support.annotation.NonNull final String registrantId,
                                                   @android.support.annotation.Nullable final ProgressDialog loading,
                                                   @Nullable final Fragment fragmentToClose) {


        String conversationId = null;
        // Because the registrant joined here equals registrantId, the "!= current user" condition
        // finds nothing when registrantId is the user's own id, which leads to the creation path.
        String query = "SELECT Conversation.* FROM Conversation INNER JOIN ConversationParticipant ON Conversation.id = ConversationParticipant.conversationid INNER JOIN Registrant ON Registrant.id = ConversationParticipant.registrantid WHERE Registrant.id != '" + escapeSql(UserModule.getUserRegistrantId(activity.getApplicationContext())) + "' AND (Conversation.name IS NULL OR Conversation.name = '') AND ConversationParticipant.status = 'joined' AND ConversationParticipant.registrantid = '" + escapeSql(registrantId) + "' LIMIT 1";
        List<TCObject> conversationParticipants = DB.getQueryFromDb(query);

        for (TCObject cp : conversationParticipants) {
            String cId = cp.get("id");
            // Keeps a row only if it has an id and no name; LIMIT 1 means at most one row is
            // checked.
            if (cp.has("id") && !cp.has("name")) {
                conversationId = cId;
            }
        }

        if (activity != null) {
            if (conversationId == null) {
                // there is only one registrant id, so start a new chat
                if (activity instanceof TCActivity) {
                    new CreateNewOneOnOneChatTask((TCActivity) activity, registrantId, new LoadingInterfaces.CreateConversationCallback() {
                        @Override
                        public void loadingStarted() {
                            if (loading != null && !loading.isShowing()) {
                                loading.show();
                            }
                        }

                        @Override
                        public void loadingCompleted(String conversationid) {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }

                            // The task stored this conversation through Parser before reporting
                            // completion, so its name can be read for the title.
                            TCObject conversation = DB.getFirstObject("conversation", "id", conversationid);
                            Intent intent = new Intent();
                            intent.putExtra("id", conversationid);
                            if (fragmentToClose != null) {
                                Navigation.finish(fragmentToClose);
                            }
                            Navigation.open(activity, intent, Navigation.MESSAGING_CONVERSATION, StringUtil.getConversationName(conversation));
                        }

                        @Override
                        public void loadingError(String str) {
                            // Errors only dismiss the dialog; no message is shown.
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    }).execute();
                }
            } else {
                // open chat using conversationId
                TCObject registrant = DB.getFirstObject("registrant", "id", registrantId);
                // Missing name parts become empty strings in the title.
                String title = registrant.get("firstname", "") + " " + registrant.get("name", "");
                Intent intent = new Intent();
                intent.putExtra("id", conversationId);
                if (fragmentToClose != null) {
                    // The fragment is closed first, then the conversation screen is opened.
                    Navigation.finish(fragmentToClose);
                }
                Navigation.open(activity, intent, Navigation.MESSAGING_CONVERSATION, title);
            }
        }
    }
}
