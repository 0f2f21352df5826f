/*
 * Drives badge pairing: it checks for Bluetooth and location permission, scans for a nearby
 * beacon, asks the user service to sync the badge using that beacon's id, and tells the view which
 * panel to show. The beacon field acts as a guard, so no new scan starts while a detected beacon
 * is held; rescan clears it. attachView registers this presenter as the scan listener, and
 * detachView releases the service, the manager and the pending subscriptions.
 */
package com.melvovio.app.modules.telratix.usersettings.badgesync

import android.os.Handler
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.model.Badge
import com.telratix.sdk.beacon.ContactExchangeManager
import com.telratix.sdk.beacon.ScanningConfigs
import com.telratix.sdk.beacon.listener.DetectListener
import com.telratix.sdk.beacon.model.Beacon
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.service.UserService
import com.tbruyelle.rxpermissions.RxPermissions
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class BadgeSyncPresenter(
        private val userService: UserService,
        private val rxPermissions: RxPermissions,
        private val contactExchangeManager: ContactExchangeManager
) : MvpBasePresenter<BadgeSyncView>(), DetectListener {

    private var badgeSyncSubscription: Subscription? = null
    private var permissionSubscription: Subscription? = null

    internal var beacon: Beacon? = null
    /**
     * Scan settings handed to the manager on every startDetecting call.
     */
    private var scanningConfigs = ScanningConfigs(0, -45, null)

    override fun attachView(view: BadgeSyncView?) {
        super.attachView(view)
        userService.init()
        contactExchangeManager.setDetectingListener(this)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Cancels a sync that is still running and forgets its beacon; if the sync has already
        // finished, beacon keeps its value.
        badgeSyncSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
                beacon = null
            }
        }
        userService.release()
        contactExchangeManager.release()
        permissionSubscription?.unsubscribe()
    }

    fun startDetecting() {
        // Checks in order: with no Bluetooth hardware it shows an error and closes the page; with
        // Bluetooth off it asks the view to enable it and re-enters this method afterwards;
        // otherwise it requests location permission before scanning.
        if (!contactExchangeManager.hasBluetooth()) {
            view?.showToast(resId = com.telratix.loopdmodules.R.string.error_bluetooth_not_supported)
            view?.closePage()
        } else if (!contactExchangeManager.isBluetoothEnabled()) {
            view?.requestEnableBluetooth {
                startDetecting()
            }
        } else {
            permissionSubscription = rxPermissions
                    .request(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { granted ->
                        if (granted) {
                            // Scanning starts only when permission is granted and no beacon is
                            // held; a denial closes the page.
                            if (beacon == null) {
                                contactExchangeManager.startDetecting(scanningConfigs)
                            }
                        } else {
                            view?.closePage()
                        }
                    }
        }
    }

    fun stopDetecting() {
        contactExchangeManager.stopDetecting()
    }

    /**
     * DetectListener callback from the manager; it remembers the beacon, which blocks further
     * scans in startDetecting, and begins the sync.
     */
    override fun onBeaconDetected(beacon: Beacon) {
        Timber.d("onBeaconDetected: ${beacon.address}")
        this.beacon = beacon
        syncBadge(beacon)
    }

    private fun syncBadge(aBeacon: Beacon) {
        view?.showSyncingView()
        // Runs the sync on the computation scheduler and delivers the result on the main thread,
        // because both callbacks update the view.
        badgeSyncSubscription = userService
                .syncBadgeRx(aBeacon.id)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Response<Badge>>() {
                    override fun onSuccess(response: Response<Badge>) {
                        // A response that arrives but reports failure is handled like a thrown
                        // error: its message is shown and a rescan is scheduled.
                        if (response.isSucceeded()) {
                            view?.showSyncCompletedView()
                        } else {
                            Timber.d(response.message)
                            view?.showToast(text = response.message)
                            rescan()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Timber.d(e)
                        view?.showToast(text = Error2Message.convertMessage(e))
                        rescan()
                    }

                    // Resets the detected badge and restarts detection after a delay
                    fun rescan() {
                        // Handler() binds to the current thread's looper, which is the main thread
                        // because observeOn delivers these callbacks there; after RETRY_DELAY, the
                        // isViewAttached check skips the reset if the screen has gone.
                        Handler().postDelayed({
                            if (isViewAttached) {
                                beacon = null
                                view?.showPlaceBadgeView()
                                startDetecting()
                            }
                        }, RETRY_DELAY)
                    }
                })
    }

    companion object {

        /**
         * Wait before a rescan in milliseconds, so 3000 means 3 seconds.
         */
        internal const val RETRY_DELAY = 3000L
    }
}
