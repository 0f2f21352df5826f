/*
 * Singleton that owns one PubNub client and bridges it to RxJava. Incoming subscribe callbacks are
 * pushed onto three PublishSubjects for messages, presence and status. Outgoing calls subscribe
 * to, publish on, or register push for per-user "networking_<id>" channels. The client is built on
 * first access to the object, with origin and TLS settings read from app resources, and the
 * listener is attached before any subscription. At most one networking channel is tracked as
 * subscribed. Published messages are JSON strings wrapped in a one-element array, and the
 * receiving side unwraps them before converting to InstantMessage.
 */
package com.telratix.loopdmodules.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.melvovio.app.TCApplication
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.model.InstantMessage
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNPushType
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult

import rx.subjects.PublishSubject

import timber.log.Timber

object PubnubHandler {

    /**
     * Hot subjects: observers get only events emitted after they subscribe, and nothing is
     * replayed. Events arrive on whatever thread PubNub uses for its callbacks.
     */
    val networkingMessageSubject = PublishSubject.create<InstantMessage>()
    val networkingPresenceSubject = PublishSubject.create<PNPresenceEventResult>()
    val networkingStatusSubject = PublishSubject.create<PNStatus>()

    private val networkingCallback = object : SubscribeCallback() {
        override fun status(pubnub: PubNub, status: PNStatus) {
            networkingStatusSubject.onNext(status)
        }

        override fun message(pubnub: PubNub, message: PNMessageResult) {
            Timber.d("pubnub channel: ${message.channel}, message: ${message.message}")
            // The payload is unwrapped before conversion, so both the array form sent by
            // sentMessage and a bare JSON object are accepted.
            networkingMessageSubject.onNext(InstantMessage.fromJsonElement(unwrapMessage(message.message)))
        }

        override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {
            networkingPresenceSubject.onNext(presence)
        }
    }

    /**
     * A one-element array holding a string, e.g. ["{"a":1}"], is parsed again into {"a":1}, and a
     * string that is not valid JSON makes JsonParser throw. A one-element array holding an object
     * yields that object. Anything else, including longer arrays, is returned unchanged.
     */
    private fun unwrapMessage(element: JsonElement): JsonElement {
        if (element.isJsonArray && element.asJsonArray.size() == 1) {
            val first = element.asJsonArray.get(0)
            if (first.isJsonPrimitive && first.asJsonPrimitive.isString) return JsonParser().parse(first.asString)
            return first
        }
        return element
    }

    private val pubnub: PubNub
    init {
        val pnConfiguration = PNConfiguration()
        pnConfiguration.publishKey = "YOUR_PUBNUB_PUBLISH_KEY"
        pnConfiguration.subscribeKey = "YOUR_PUBNUB_SUBSCRIBE_KEY"
        // Resources come from the application singleton, so TCApplication must exist before this
        // object is first accessed.
        val settings = TCApplication.getInstance().resources
        pnConfiguration.origin = settings.getString(R.string.pubnub_origin)
        pnConfiguration.isSecure = settings.getBoolean(R.bool.pubnub_secure)

        pubnub = PubNub(pnConfiguration)
        // The listener is attached in init, before any subscribe call, so no callback from a later
        // subscription is lost.
        pubnub.addListener(networkingCallback)
    }

    /**
     * Name of the one networking channel believed to be subscribed, or null.
     * subscribeNetworkingChannel sets it and unsubscribeNetworkingChannel clears it.
     */
    private var subscribedNetworkingChannel: String? = null

    private fun subscribeChannel(channel:String){
        Timber.d("subscribeChannel channel: $channel")
        pubnub.subscribe().channels( listOf(channel)).execute()
    }

    private fun unsubscribeChannel(channel:String){
        Timber.d("unsubscribeChannel channel: $channel")
        pubnub.unsubscribe().channels(listOf(channel)).execute()
    }

    private fun sentMessage(message:String, channel: String){
        // Wrapping the string in a list makes the payload a one-element JSON array, which
        // unwrapMessage reverses on receipt. The outcome is only logged, so callers get no success
        // or failure signal.
        pubnub.publish().message(listOf(message)).channel(channel).async(object:PNCallback<PNPublishResult>(){
            override fun onResponse(result: PNPublishResult, status: PNStatus) {
                if (!status.isError) {
                    Timber.d("sent pubnub succeeded, channel : '$channel', message : '$message'")
                } else {
                    Timber.d("sent pubnub failed: ${status.errorData}, channel : '$channel', message : '$message'")
                }
            }
        })
    }

    private fun enablePushNotificationsOnChannel(regId:String, channel: String){
        pubnub.addPushNotificationsOnChannels().channels(listOf(channel))
                .deviceId(regId)
                .pushType(PNPushType.GCM)
                .async(object : PNCallback<PNPushAddChannelResult>() {
                    override fun onResponse(result: PNPushAddChannelResult?, status: PNStatus?) {
                        // The callback declares nullable parameters; a null status is ignored
                        // without logging.
                        if (status != null) {
                            if (!status.isError) {
                                Timber.d("enablePushNotificationsOnChannel redId: $regId, channel: $channel")
                            } else {
                                Timber.d("enablePushNotificationsOnChannel error: ${status.errorData}, redId: $regId, channel: $channel")
                            }
                        }
                    }
                })
    }

    private fun removePushNotificationsFromChannel(regId:String, channel: String){
        pubnub.removePushNotificationsFromChannels().channels(listOf(channel))
                .deviceId(regId)
                .pushType(PNPushType.GCM)
                .async(object : PNCallback<PNPushRemoveChannelResult>() {
                    override fun onResponse(result: PNPushRemoveChannelResult?, status: PNStatus?) {
                        if (status != null) {
                            if (!status.isError) {
                                Timber.d("removePushNotificationsFromChannel redId: $regId, channel: $channel")
                            } else {
                                Timber.d("removePushNotificationsFromChannel error: ${status.errorData}, redId: $regId, channel: $channel")
                            }
                        }
                    }
                })
    }


    fun enableNetworkingPushNotifications(regId: String?, currentEtouchesId: Long?){
        // Returns without effect when either value is null. Otherwise it registers GCM push for
        // the user's channel, e.g. id 42 gives networking_42.
        if(regId == null || currentEtouchesId == null) return
        enablePushNotificationsOnChannel(regId, "networking_$currentEtouchesId")
    }

    fun disableNetworkingPushNotifications(regId: String?, currentEtouchesId: Long?){
        if(regId == null || currentEtouchesId == null) return
        removePushNotificationsFromChannel(regId,"networking_$currentEtouchesId")
    }

    fun subscribeNetworkingChannel(currentEtouchesId: Long) {
        // Leaving the previous channel first keeps at most one networking channel active. For ids
        // 7 then 9, networking_7 is unsubscribed before networking_9 is subscribed.
        subscribedNetworkingChannel?.let {
            unsubscribeNetworkingChannel(it)
        }

        val channelToSubscribe = "networking_$currentEtouchesId"
        subscribedNetworkingChannel = channelToSubscribe
        subscribeChannel(channelToSubscribe)

    }

    /**
     * The default is evaluated at call time, so a no-argument call leaves the tracked channel.
     * Passing any non-null channel also clears the tracked name, even if that name differs.
     */
    fun unsubscribeNetworkingChannel(channelToUnsubscribe:String?= subscribedNetworkingChannel){
        channelToUnsubscribe?.let {
            unsubscribeChannel(it)
            subscribedNetworkingChannel = null
        }
    }

    fun sentMessage(instantMessage: InstantMessage, channel:String) {
        // A fresh default Gson is used, not the one from GsonModule, so its Date adapter and Realm
        // field exclusion do not shape this JSON.
        val gson = Gson()
        val messageString = gson.toJson(instantMessage)

        sentMessage(messageString, channel)
    }
}
