/*
 * Listens for PubNub events; only the message callback acts, handing each message to
 * processMessage. That method parses the payload as JSON, takes the title and body from
 * pn_apns.aps.alert, and looks up the conversation and sender in the local database. For an
 * unknown conversation it asks PubnubUtil to refresh the channels. For a known one it shows a
 * notification unless the conversation is muted or the sender is the current user. In either of
 * those cases it still stores the message, updates the last messages and sends two local
 * broadcasts. Any exception is printed and the message is dropped.
 */
package com.melvovio.app.utils.pubnub;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.pubnub.PubnubUtil;
import com.melvovio.app.utils.ApplicationUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.json.JSONObject;

public class TCSubscribeCallback extends SubscribeCallback{

    private Context context;

    public TCSubscribeCallback(Context c){
        context=c;
    }

    @Override
    public void status(PubNub pubnub, PNStatus pnStatus) {
        if (pnStatus.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
            // This event happens when radio / connectivity is lost
        } else if (pnStatus.getCategory() == PNStatusCategory.PNConnectedCategory) {
            if (pnStatus.getCategory() == PNStatusCategory.PNConnectedCategory) {

            }
        } else if (pnStatus.getCategory() != PNStatusCategory.PNReconnectedCategory
                && pnStatus.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {

        }
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult message) {

        processMessage(context, message);
    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult message) {

    }

    public static void processMessage(Context context, PNMessageResult message){
        try {
            JsonElement element = message.getMessage();

            // The Gson element is converted to text and parsed again with org.json; a payload that
            // is not a JSON object throws and is caught below.
            JSONObject msg = new JSONObject(element.toString());
            String notificationTitle = null;
            String notificationBody = null;

            if(msg.has("pn_apns")){
                JSONObject apns = msg.getJSONObject("pn_apns");
                if(apns.has("aps")) {
                    JSONObject aps = apns.getJSONObject("aps");
                    if(aps.has("alert")) {
                        // alert may be an object with title and body, or a plain string that is
                        // used as the body.
                        JSONObject alert = aps.optJSONObject("alert");
                        // optJSONObject gives null when alert is a plain string. That string
                        // becomes the body, and an empty object keeps the title and body checks
                        // below from failing. Example: {"aps":{"alert":"Hi"}} gives body "Hi" and
                        // title null.
                        if (alert == null) {
                            notificationBody = aps.getString("alert");
                            alert = new JSONObject();
                        }
                        if (alert.has("title")){
                            notificationTitle = alert.getString("title");
                        }
                        if (alert.has("body")){
                            notificationBody = alert.getString("body");
                        }
                    }
                }
            }

            // optString gives "" for missing keys, so a message without these fields is looked up
            // with empty ids.
            String conversationId = msg.optString("messageConversationId");
            String registrantIdSender = msg.optString("messageSenderId");
            String messageBody = msg.optString("messageBody");

            TCObject o = DB.getFirstObject("conversation", "id", conversationId);
            TCObject o2 = DB.getFirstObject("registrant", "id", registrantIdSender);

            if(!o.has("id")) {
                // Unknown conversation: refresh the channel list
                new PubnubUtil().getChannels(context.getApplicationContext(), message);
            } else {
                int i = Integer.parseInt(o.get("unreadcount", "0"));
                i++;

                // A non-numeric conversation id throws NumberFormatException, which the outer
                // catch handles, so nothing is shown or stored. The id is also used as the
                // notification id, so a newer message in the same conversation replaces the older
                // notification.
                final int intConversationId = Integer.parseInt(conversationId);

                String myUserRegistrantId;
                boolean messageFromSelf = false;
                if (registrantIdSender != null) {
                    // Messages sent by the current user are never notified, but they are still
                    // stored below.
                    myUserRegistrantId = UserModule.getUserRegistrantId(context);
                    messageFromSelf = registrantIdSender.equals(myUserRegistrantId);
                }

                if (o.has("id") && o.get("muted", "0").equals("0") && !messageFromSelf) {

                    Intent clickIntent = new Intent(context, SplashPicker.class);
                    // A fixed request code with FLAG_UPDATE_CURRENT means all chat notifications
                    // share one PendingIntent that opens SplashPicker.
                    PendingIntent pendngClickIntent = PendingIntent.getActivity(context,777, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // A notification is shown only when a body was found; the title may be null.
                    if(notificationBody != null) {
                        Intent resultIntent = new Intent(context, SplashPicker.class);

                        NotificationCompat.Builder mBuilder;
                        mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.icon_chat)
                                .setContentTitle(notificationTitle)
                                .setContentText(notificationBody)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(pendngClickIntent);

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                        final Notification notification = mBuilder.build();
                        // Auto-cancel removes the notification once it is tapped.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(intConversationId, notification);
                    }

                }

                // Storing and broadcasting happen for muted and self-sent messages too, so open
                // screens stay current without a notification.
                if(o.has("id")) {
                    PubnubUtil.insertMessage(context, message.getMessage());
                    PubnubUtil.updateLastMessages(context, conversationId);

                    Bundle b = new Bundle();
                    b.putString("conversationid", conversationId);
                    // The action becomes the package name + ".TC.PUBNUB.message_received", with
                    // the conversation id and package in the extras.
                    TCSubscribeCallback.sendBroadCast(context, "TC.PUBNUB.message_received", b);

                    Bundle extra = new Bundle();
                    extra.putString("MODULE_TYPE_ID", "101");
                    ApplicationUtil.sendLocalBroadCast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", extra);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action as package name + "." + status and sends it only through
     * LocalBroadcastManager, so only receivers in this app get it; a null context sends nothing.
     */
    private static void sendBroadCast(Context context, String status, Bundle extras){
        if (null != context) {
            Intent broadcast = new Intent(context.getPackageName() + "." + status);
            if (extras != null) {
                broadcast.putExtras(extras);
            }
            broadcast.putExtra("package", context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }

}
