package com.melvovio.app.utils

import android.content.Context
import android.util.Log

import com.melvovio.app.utils.usermodule.UserModule

/**
 * Stand-in for the Mixpanel analytics client: the page views and actions the app tracks are kept
 * in memory and written to the log, with the super properties and user identity registered for
 * the current app and event. Nothing is sent to any outside service.
 */
object MixpanelHandler {

    private const val TAG = "FRD_MIXPANEL"

    /** One tracked call: its name ("pageview" or "action") and properties. */
    class TrackedEvent(val name: String, val properties: Map<String, String?>)

    private var context: Context? = null
    private var distinctId: String? = null
    private val superProperties = LinkedHashMap<String, String?>()
    private val tracked = ArrayList<TrackedEvent>()

    /** What has been tracked so far, oldest first. */
    val trackedEvents: List<TrackedEvent>
        get() = synchronized(tracked) { ArrayList(tracked) }

    fun init(context: Context?) {
        this.context = context?.applicationContext
    }

    /** Properties sent with every call: the app, the event and the user's language. */
    fun registerSuperProperties() {
        val eventId = Event.getInstance().id
        synchronized(superProperties) {
            superProperties["appid"] = App.id
            superProperties["eventid"] = eventId
            context?.let { superProperties["language"] = User.getLanguage(it, eventId) }
        }
    }

    /** Who the calls are from: the logged-in user, else this device. */
    fun registerUserIdentities() {
        val c = context ?: return
        val userId = UserModule.getUserId(c)
        distinctId = if (userId.isNullOrEmpty() || userId == "0") User.getDeviceId(c) else userId
        synchronized(superProperties) {
            superProperties["registrantid"] = UserModule.getUserRegistrantId(c)
        }
    }

    @JvmOverloads
    fun trackPageView(type: String?, id: String?, name: String? = null) {
        track("pageview", linkedMapOf("type" to type, "id" to id, "name" to name))
    }

    @JvmOverloads
    fun trackAction(action: String?, type: String?, id: String?, value: String? = null) {
        track("action", linkedMapOf("action" to action, "type" to type, "id" to id, "value" to value))
    }

    private fun track(name: String, properties: Map<String, String?>) {
        val all = LinkedHashMap<String, String?>()
        synchronized(superProperties) { all.putAll(superProperties) }
        all["distinct_id"] = distinctId
        all.putAll(properties.filterValues { it != null })
        synchronized(tracked) { tracked.add(TrackedEvent(name, all)) }
        Log.d(TAG, "$name $all")
    }
}
