/*
 * Runs the discovery panel's flow: it asks for coarse location permission, reads the device
 * location, saves it through the user service and then finds attendees either from the service (by
 * event) or by ranging nearby badge beacons for a fixed window and looking their ids up. Found
 * attendees are written to the database, up to three avatar bitmaps are loaded on a worker thread
 * and handed to the view on the main thread, and the panel then closes and opens the discover
 * page. The ranging callback and the scan timer share the discoveredBadges set. attachView must
 * run before loadData so the service is initialised and beacon callbacks reach this presenter, and
 * detachView releases both and cancels open requests.
 */
package com.melvovio.app.modules.telratix.discover.discoverpanel

import android.Manifest
import android.location.Location
import android.os.Handler
import android.os.Looper

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.model.DiscoveredAttendee
import com.telratix.loopdmodules.util.LocationGetter
import com.telratix.sdk.beacon.BeaconManager
import com.telratix.sdk.beacon.ScanningConfigs
import com.telratix.sdk.beacon.listener.RangingListener
import com.telratix.sdk.beacon.model.Beacon
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeData
import com.melvovio.app.modules.telratix.service.UserService
import com.tbruyelle.rxpermissions.RxPermissions

import kotlin.concurrent.thread

import rx.Subscription
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class DiscoverPanelPresenter(
        private val userService: UserService,
        private val rxPermissions: RxPermissions,
        private val beaconManager: BeaconManager
) : MvpBasePresenter<DiscoverPanelView>(), RangingListener {

    /**
     * Both subscriptions are kept only so detachView can unsubscribe them if the view leaves while
     * a request is in flight.
     */
    private var discoverableAttendeesSubscription: Subscription? = null
    private var discoverByBadgesSubscription: Subscription? = null

    companion object {
        /**
         * Length of the badge ranging window in milliseconds, passed to postDelayed.
         */
        private const val BADGE_SCANNING_DURATION = 5000L
        /**
         * Also sets when the panel closes: loadAvatars waits one of these per shown avatar plus
         * one more.
         */
        internal const val PUTTING_AVATAR_DELAY = 600L // ms
        /**
         * Passed unchanged as the timeout argument of the view's loadBitmap.
         */
        internal const val LOAD_AVATAR_BITMAP_TIMEOUT = 3L
        internal const val LOAD_AVATAR_BITMAP_SIZE = 200
    }

    /**
     * Registering this presenter as the ranging listener is what routes beacons to
     * onBeaconDiscovered and so fills discoveredBadges.
     */
    override fun attachView(view: DiscoverPanelView?) {
        super.attachView(view)
        userService.init()
        beaconManager.setRangingListener(this)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        beaconManager.release()
        discoverableAttendeesSubscription?.unsubscribe()
        discoverByBadgesSubscription?.unsubscribe()
    }

    /**
     * Entry point: a denied permission closes the panel at once, otherwise the location step runs.
     */
    fun loadData() {
        checkCoarseLocationPermission { granted ->
            if (!granted) view?.closePanel()
            else updateLocationNotNullThenDiscover()
        }
    }

    fun updateLocationNotNullThenDiscover() {
        view?.getDeviceLocation(object : LocationGetter.LocationResult() {
            override fun gotLocation(location: Location?) {
                // The attached check runs on the thread that delivers the location, and the work
                // is posted to the main looper so service and view calls happen on the main thread
                // whatever thread called back.
                if (isViewAttached)
                Handler(Looper.getMainLooper()).post {
                    // A missing location ends the flow with a toast, so discovery never runs
                    // without a stored user location.
                    if (location != null) {
                        userService.updateUserLocation(com.telratix.loopdmodules.model.Location(location.latitude, location.longitude))
                        discover()
                    } else {
                        view?.showToast(null, R.string.message_failed_to_get_current_location)
                        view?.closePanel()
                    }
                }
            }
        })
    }

    /**
     * The user's local setting chooses the source; anything other than by-event falls back to
     * badge scanning.
     */
    fun discover() {
        if (userService.getUserLocalSettings().isDiscoverByEvent) discoverByEvent()
        else discoverByBadges()
    }

    fun discoverByEvent() {
        discoverableAttendeesSubscription = userService.getDiscoverableAttendeesRx()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<DiscoveredAttendee>>() {
                    // Results are saved before the empty check, so an empty result still
                    // overwrites the stored list.
                    override fun onSuccess(discoveredAttendees: List<DiscoveredAttendee>) {
                        userService.updateDiscoveredAttendeesToDb(discoveredAttendees)
                        Timber.d("getAttendeesExcludeCurrentUser size: ${discoveredAttendees.size}")
                        if (discoveredAttendees.isEmpty()) {
                            view?.showToast(null, R.string.discover_no_results_found)
                            view?.closePanel()
                        } else
                            loadFirstThreeAvatars(discoveredAttendees)
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        view?.showToast(Error2Message.convertMessage(e))
                        view?.closePanel()
                    }
                })
    }

    /**
     * Beacons reported repeatedly during one window collapse to one entry by Beacon equality;
     * filled by onBeaconDiscovered and emptied after each window.
     */
    private val discoveredBadges = HashSet<Beacon>()

    fun discoverByBadges() {
        if (!beaconManager.hasBluetooth()) {
            view?.showToast(null, R.string.error_bluetooth_not_supported)
            view?.closePanel()
        } else if (!beaconManager.isBluetoothEnabled) {
            // After the user enables Bluetooth the method calls itself again, so the checks above
            // run once more before ranging starts.
            view?.requestEnableBluetooth { granted ->
                if (granted) discoverByBadges() else view?.closePanel()
            }
        } else {
            beaconManager.startRanging(ScanningConfigs(0, null, null))
            // Handler() binds to the calling thread's looper, so this method must be called from a
            // thread that has one.
            Handler().postDelayed({
                beaconManager.stopRanging()
                Timber.d("discovered attendee size: ${discoveredBadges.size}")
                val badgeIds = discoveredBadges.map { it.id }

                if (badgeIds.isNotEmpty()) {
                    discoverByBadgesSubscription = userService.getAttendeesByBadgesRx(badgeIds)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : SingleSubscriber<Response<AttendeeData>>() {

                                override fun onSuccess(attendeeDataResponse: Response<AttendeeData>) {
                                    // Server ids are converted to Long so they can be compared
                                    // with each local attendee's externalId.
                                    val discoveredEtouchesAttendeeIds = attendeeDataResponse.results.data.map { it.etouchesAttendeeId.toLong() }
                                    // Only attendees already stored locally, other than the
                                    // current user, can appear; ids the server returns with no
                                    // local match are dropped.
                                    val attendeesExcludeCurrentUser =
                                            userService.getAttendeesExcludeCurrentUser()
                                                    .map { it.toDiscoveredAttendee() }
                                    val
                                            discoveredAttendees = attendeesExcludeCurrentUser
                                            .filter { discoveredEtouchesAttendeeIds.contains(it.externalId) }

                                    userService.updateDiscoveredAttendeesToDb(discoveredAttendees)
                                    loadFirstThreeAvatars(discoveredAttendees)
                                }

                                override fun onError(e: Throwable) {
                                    Timber.e(e)
                                    view?.showToast(Error2Message.convertMessage(e))
                                    view?.closePanel()
                                }
                            })
                } else {
                    // With no badges seen, the stored list is cleared and the avatar step runs
                    // with nothing, so the panel closes after a single delay and shows no toast.
                    userService.updateDiscoveredAttendeesToDb(emptyList())
                    loadFirstThreeAvatars(emptyList())
                }
                // Runs right after the request is started; badgeIds was already copied, so
                // clearing here only readies the set for the next scan.
                discoveredBadges.clear()
            }, BADGE_SCANNING_DURATION)
        }
    }

    fun loadFirstThreeAvatars(discoveredAttendees: List<DiscoveredAttendee>) {
        // Example: urls [null, "a", "", "b", "c", "d"] give ["a", "b", "c"]; filterNotNull removes
        // nothing here and only narrows the type to String.
        val threeAvatars = discoveredAttendees
                .map { it.imageurl }
                .filter { !it.isNullOrEmpty() }
                .take(3)
                .filterNotNull()

        loadAvatars(threeAvatars)
    }

    fun loadAvatars(threeAvatarUrls: List<String>) {
        // Bitmap loading runs on a plain background thread so the main thread is not held while
        // images load.
        thread {
            // Failed or detached loads yield null and are removed, so bitmaps may hold fewer
            // entries than the URLs.
            val bitmaps = threeAvatarUrls
                    .map { view?.loadBitmap(
                            url = it,
                            width = LOAD_AVATAR_BITMAP_SIZE,
                            height = LOAD_AVATAR_BITMAP_SIZE,
                            timeout = LOAD_AVATAR_BITMAP_TIMEOUT) }
                    .filterNotNull()
            Timber.d("discoverNearbyUsers avatar bitmaps success, size: ${bitmaps.size}")


            Handler(Looper.getMainLooper()).post {
                view
                        ?.putAvatarsToScreen(
                        bitmaps,
                        PUTTING_AVATAR_DELAY)
            }

            // Example: 2 bitmaps give a factor of 3, so close and navigate fire 3 × 600 = 1800 ms
            // after posting, leaving time for each avatar's delay and one more.
            val delayToCloseFactor = bitmaps.size + 1
            Handler(Looper.getMainLooper()).postDelayed({
                view?.closePanel()
                view?.navigateToDiscoverPage()
            }, delayToCloseFactor * PUTTING_AVATAR_DELAY)
        }
    }

    /**
     * The task runs once for each emitted result, receiving whether the permission was granted.
     */
    private fun checkCoarseLocationPermission(task: (Boolean) -> Unit) {
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { granted ->
                    task(granted)
                }
    }

    /**
     * Called by the beacon manager while ranging; beacons seen outside a scan window stay in the
     * set until the next window's clear.
     */
    override fun onBeaconDiscovered(beacon: Beacon) {
        discoveredBadges.add(beacon)
    }
}
