/*
 * Drives the badge contact download screen: after Bluetooth and fine-location checks it scans for
 * beacons, checks each detected beacon against the user's active linked badge, then reads that
 * badge's contact exchange data and uploads it. Control runs startDetecting, onBeaconDetected,
 * downloadContacts, the badge lookup, startLoadContactExchangeData and uploadContactExchangeData,
 * and each step reports its state to the view. Going offline or a failed badge lookup restarts
 * detection after a one-second delay, while later outcomes end in a retry dialog. attachView must
 * run before detection so that detected beacons reach this presenter, and detachView cancels the
 * three held subscriptions.
 */
package com.melvovio.app.modules.telratix.usersettings.badgecontacts

import android.Manifest
import android.os.Handler
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.model.Badge
import com.telratix.sdk.beacon.ContactExchangeManager
import com.telratix.sdk.beacon.ScanningConfigs
import com.telratix.sdk.beacon.listener.ContactExchangeListener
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

class DownloadBadgeContactsPresenter(private val userService: UserService,
                                     private val rxPermissions: RxPermissions,
                                     private val contactExchangeManager: ContactExchangeManager) : MvpBasePresenter<DownloadBadgeContactsView>(), DetectListener {
    private var getCurrentUserBadgeSubscription: Subscription? = null
    private var uploadContactExchangeSubscription: Subscription? = null
    private var permissionSubscription: Subscription? = null
    /**
     * Shared by every call to startDetecting; the listening step builds its own config that is
     * narrowed to one beacon id.
     */
    private var scanningConfigs: ScanningConfigs = ScanningConfigs(0, -50, null)

    override fun attachView(view: DownloadBadgeContactsView?) {
        super.attachView(view)
        userService.init()
        // Registering the presenter here routes each detected beacon to onBeaconDetected.
        contactExchangeManager.detectingListener = this
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        // Releasing the manager and cancelling the pending requests keeps late results from driving a
        // detached presenter.
        contactExchangeManager.release()
        getCurrentUserBadgeSubscription?.unsubscribe()
        uploadContactExchangeSubscription?.unsubscribe()
        permissionSubscription?.unsubscribe()
    }

    fun startDetecting() {
        view?.showPlaceBadgeView()
        // The checks run in order: missing Bluetooth closes the page, and disabled Bluetooth asks
        // the view to enable it, passing a callback that re-enters startDetecting. Location
        // permission is requested only once both checks pass.
        when {
            !contactExchangeManager.hasBluetooth() -> {
                view?.showToast(messageId = R.string.error_bluetooth_not_supported)
                view?.closePage()
            }
            !contactExchangeManager.isBluetoothEnabled() -> {
                view?.requestEnableBluetooth({ startDetecting() })
            }
            else -> {
                //VERIFIED FINE LOCATION PERMISSION
                permissionSubscription = rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe { granted ->
                    if (granted) {
                        //SET SCAN CONTACT EXCHANGE DATA FILTER
                        contactExchangeManager.startDetecting(scanningConfigs)
                    } else {
                        //FINE LOCATION PERMISSION IS NOT GRANTED, PRESS BACK
                        view?.closePage()
                    }
                }
            }
        }
    }

    fun stopDetecting() {
        contactExchangeManager.stopDetecting()
    }

    override fun onBeaconDetected(beacon: Beacon) {
        Timber.d("onBeaconDetected: ${beacon.address}")
        downloadContacts(beacon)
    }

    private fun downloadContacts(beacon: Beacon) {
        view?.showSyncingView()
        // Comparing with false means a detached view, where the result is null, is not treated as
        // offline, and the badge lookup still runs.
        if (view?.haveInternet() == false) {
            view?.showToast(messageId = R.string.no_internet_please_retry)
            startDetectingWithDelay()
            return
        }

        //LOAD CONTACT EXCHANGE DATA FROM BADGE
        getCurrentUserBadgeAndLoadContactExchangesFromBadge(beacon)
    }

    private fun getCurrentUserBadgeAndLoadContactExchangesFromBadge(beacon: Beacon) {
        getCurrentUserBadgeSubscription = userService.linkedBadgesRx
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Response<Badge>>() {
                    override fun onSuccess(response: Response<Badge>) {
                        // The last active badge in response order counts as the current one. For
                        // example, with active badges [A, B], B is current, so a beacon carrying
                        // A's id gets the not-your-badge dialog.
                        val currentBadge = response.results.data.filter { it.isActive() }.lastOrNull()
                        if (currentBadge != null && currentBadge.badgeId == beacon.id) {
                            // A matching badge that carries no data ends in a dialog instead of a
                            // listening session.
                            if (!beacon.isWithData) {
                                view?.showPositiveRetryAlertDialog(messageId = R.string.no_contact_exchange_data_found)
                            } else {
                                startLoadContactExchangeData(beacon)
                            }
                        } else {
                            view?.showPositiveRetryAlertDialog(messageId = R.string.is_not_your_badge)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Timber.d(e)
                        view?.showToast(message = Error2Message.convertMessage(e))
                        startDetectingWithDelay()
                    }
                })
    }

    private fun startLoadContactExchangeData(beacon: Beacon) {
        // Unlike the detection config, this one filters on the verified beacon's id, so only the
        // badge that passed the ownership check is listened to.
        val scanningConfigs = ScanningConfigs(0, null, beacon.id)
        contactExchangeManager.startListenContactExchange(scanningConfigs, object : ContactExchangeListener {
            override fun onContactExchangeDataReceived(targetBeacon: Beacon, contactExchangeData: List<String>) {
                Timber.d("onContactExchangeDataReceived, size: ${contactExchangeData.size}")
                uploadContactExchangeData(targetBeacon.id, contactExchangeData)
            }
        })
    }

    private fun uploadContactExchangeData(badgeId: String, contactExchangeData: List<String>) {
        uploadContactExchangeSubscription = userService.uploadContactExchangeRx(badgeId, contactExchangeData)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Response<String>>() {
                    override fun onSuccess(response: Response<String>) {
                        // Full success shows the uploaded count. On partial success the count and
                        // per-error summary is only logged, for example "10 contacts exchanged!\n2
                        // failed:" when the results carry 2 data entries, and the dialog shows
                        // response.message instead.
                        if (response.isSucceeded()) {
                            if (response.results.isAllSucceeded()) {
                                Timber.d("uploadContactExchangeData succeeded")
                                view?.showPositiveRetryAlertDialog("${contactExchangeData.size} contacts exchanged!")
                            } else {
                                var errors = "${contactExchangeData.size} contacts exchanged!\n" + "${response.results.data.size} failed:"
                                response.results.errors.forEach { data ->
                                    errors += "\n{${data.message}}"
                                }
                                Timber.d(errors)
                                view?.showPositiveRetryAlertDialog(response.message)
                            }
                        } else {
                            Timber.d(response.message)
                            view?.showPositiveRetryAlertDialog(response.message)
                        }
                    }

                    // Upload errors do not restart detection; the retry dialog is left to the
                    // view.
                    override fun onError(e: Throwable) {
                        Timber.d(e)
                        view?.showPositiveRetryAlertDialog(message = Error2Message.convertMessage(e))
                    }
                })
    }

    fun startDetectingWithDelay() {
        // Handler() binds to the looper of the calling thread. The isViewAttached check drops the
        // retry if the view detached during the wait.
        Handler().postDelayed({
            if (isViewAttached) {
                startDetecting()
            }
        }, RETRY_DELAY)
    }

    companion object {
        /**
         * Delay in milliseconds before startDetectingWithDelay restarts detection.
         */
        private const val RETRY_DELAY = 1000L
    }

}
