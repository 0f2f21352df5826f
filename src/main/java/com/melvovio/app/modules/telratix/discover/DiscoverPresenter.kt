/*
 * Presenter for a discover screen that lists other attendees, found either through a server list
 * for the event or through nearby badges scanned over Bluetooth. Neither discovery path hands
 * results to the view directly. Each path writes attendees into the local database through
 * userService. bindLayoutWithDb listens to that table, together with contacts, sent requests,
 * interests and the debounced search text, and rebuilds the list the view shows. A local settings
 * stream records which discovery mode is active, and later changes to it start the matching
 * discovery. Every subscription and the pending scan callback are stored in fields so detachView
 * can cancel them.
 */
package com.melvovio.app.modules.telratix.discover

import android.Manifest
import android.os.Handler
import android.os.Looper
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.model.Contact
import com.telratix.loopdmodules.model.DiscoveredAttendee
import com.telratix.loopdmodules.model.Interest
import com.telratix.loopdmodules.model.SentRequest
import com.telratix.sdk.beacon.BeaconManager
import com.telratix.sdk.beacon.ScanningConfigs
import com.telratix.sdk.beacon.listener.RangingListener
import com.telratix.sdk.beacon.model.Beacon
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeConfigData
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeData
import com.melvovio.app.modules.telratix.api.model.resultdata.SentRequestData
import com.melvovio.app.modules.telratix.api.model.resultdata.UpdateAttendeeConfigData
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem
import com.melvovio.app.modules.telratix.service.UserService
import com.tbruyelle.rxpermissions.RxPermissions
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import timber.log.Timber

class DiscoverPresenter (private val userService: UserService,
                         private val rxPermissions: RxPermissions,
                         private val beaconManager: BeaconManager)
    : MvpBasePresenter<DiscoverView>(), RangingListener {
    companion object {
        /**
         * Length of one badge scan in milliseconds; ranging stops 5000 ms after it starts.
         */
        private const val BADGE_SCANNING_DURATION = 5000L
    }

    /**
     * Holds one emission of the combineLatest in bindLayoutWithDb, so the five source values can
     * pass to the mapping step as one object.
     */
    private data class CombineData(var discoveredAttendees: List<DiscoveredAttendee>,
                                   var contacts: List<Contact>,
                                   var sentRequests: List<SentRequest>,
                                   var interests: List<Interest>,
                                   var searchText: String)

    /**
     * Each subscription is kept only so detachView can unsubscribe it; starting the same action
     * again overwrites the field.
     */
    private var discoveredUsersFromDbSubscription: Subscription? = null
    private var discoveredUsersSubscription: Subscription? = null
    private var discoverableAttendeesSubscription: Subscription? = null
    private var updateDiscoverableSubscription: Subscription? = null
    private var getCurrentUserFromDbSubscription: Subscription? = null
    private var discoverByBadgesSubscription: Subscription? = null
    private var getUserLocalSettingsFromDbSubscription: Subscription? = null

    /**
     * Receives raw search text from filterDiscoveredAttendees; it is debounced before it reaches
     * the list pipeline.
     */
    private val onSearchTextChangedSubject: PublishSubject<String> = PublishSubject.create()

    /**
     * Filled by onBeaconDiscovered while a scan runs, then read and cleared when the scan timer
     * fires.
     */
    private val discoveredBadges: HashSet<Beacon> = HashSet()
    /**
     * Last search text that passed the debounce; onDiscoveredUserItemClick sends it along with the
     * clicked position.
     */
    private var keyword = ""
    /**
     * Mirrors the latest local setting and decides which no-data view to show for an empty list.
     */
    private var isDiscoverByEvent = true
    private var loadDataSubscription: Subscription? = null
    private var permissionSubscription: Subscription? = null
    /**
     * Bound to the main looper, so the scan-end callback runs on the main thread; detachView
     * removes any callback still pending.
     */
    private val badgeScanHandler = Handler(Looper.getMainLooper())

    /**
     * Registers the presenter as the ranging listener, so beacons found during a scan reach
     * onBeaconDiscovered.
     */
    override fun attachView(view: DiscoverView?) {
        super.attachView(view)
        userService.init()
        beaconManager.rangingListener = this
    }

    /**
     * Stops the services and cancels all stored work, so no callback touches the view after it is
     * detached.
     */
    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        beaconManager.release()
        discoveredUsersFromDbSubscription?.unsubscribe()
        discoveredUsersSubscription?.unsubscribe()
        discoverableAttendeesSubscription?.unsubscribe()
        updateDiscoverableSubscription?.unsubscribe()
        getCurrentUserFromDbSubscription?.unsubscribe()
        discoverByBadgesSubscription?.unsubscribe()
        getUserLocalSettingsFromDbSubscription?.unsubscribe()
        loadDataSubscription?.unsubscribe()
        badgeScanHandler.removeCallbacksAndMessages(null)
        permissionSubscription?.unsubscribe()
    }

    /**
     * Sets up two long-lived pipelines: one for the discovery-mode setting and one that rebuilds
     * the attendee list from database streams.
     */
    fun bindLayoutWithDb() {
        getUserLocalSettingsFromDbSubscription =
            userService.getUserLocalSettingsRx()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext{
                    // Runs for every settings emission, including the first, so the distance
                    // control and isDiscoverByEvent always match the stored setting.
                    view?.setDistance(it.isDiscoverByEvent)
                    isDiscoverByEvent = it.isDiscoverByEvent
                }
                .skip(1)
                .subscribe {
                    // Because of skip(1), only changes after the first value start a discovery;
                    // the initial value only syncs the UI.
                    if (it.isDiscoverByEvent) discoverByEvent()
                    else discoverByBadges()
                }

        val discoveredAttendeesObservable = userService.getDiscoveredAttendeesFromDbRx()
        val contactsObservable = userService.getContactsFromDbRx()
        val sentRequestsObservable = userService.getSentRequestsFromDbRx()
        val interestsObservable = userService.getInterestsFromDbRx()

        // A burst of typing within 100 ms, such as "a", "an", "ann", passes on only "ann".
        // startWith gives combineLatest a search value before the user types, since it emits
        // nothing until every source has emitted.
        val searchObservable = onSearchTextChangedSubject
                .debounce(100, TimeUnit.MILLISECONDS,
                        Schedulers.computation())
                .startWith("")
                .doOnNext { keyword = it }

        // Any new emission from a table or from the search text rebuilds the whole list from the
        // latest value of every source.
        discoveredUsersFromDbSubscription = Observable.combineLatest(
            discoveredAttendeesObservable,
            contactsObservable,
            sentRequestsObservable,
            interestsObservable,
            searchObservable) { discoveredAttendees, contacts, sentRequests, interests, searchText ->
            CombineData(discoveredAttendees, contacts,
                    sentRequests, interests, searchText)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .map { data ->
                val list = data.discoveredAttendees
                val contacts = data.contacts
                val sentRequests = data.sentRequests
                val interests = data.interests
                val searchText = data.searchText

                // This mapping runs on the main thread, after the observeOn above.
                val attendeeItems = DiscoveredAttendeeItem.convertFromDiscoveredAttendees(list)

                // Items are filtered before they are enriched, so the loop below only touches
                // attendees that remain visible.
                val newList = filterListBySearchText(attendeeItems, interests, searchText)

                for (attendeeItem in newList) {
                    // An interest belongs to an attendee when its registrantExternalIdInLong
                    // equals the item id; count, names and first interest all come from that
                    // subset.
                    val attendeeInterests = interests.filter {
                        attendeeItem.id == it?.registrantExternalIdInLong
                    }
                    attendeeItem.interestCount = attendeeInterests.size
                    attendeeItem.interests = attendeeInterests.map {
                        it.name
                    }

                    val firstInterest = if (attendeeInterests.isNotEmpty()) attendeeInterests[0].name
                                        else null
                    attendeeItem.firstInterest = firstInterest

                    val contactExternalIds = contacts.map {
                        it.externalId
                    }
                    // A contact takes precedence: when the attendee is already a contact,
                    // isRequestSent is never set, even if a request exists.
                    if (contactExternalIds.contains(attendeeItem.id)) {
                        attendeeItem.isInContacts = true
                    } else {
                        val attendeeIds = sentRequests.map {
                            it.etouchesAttendeeIdTo
                        }

                        // A sent request is matched by its etouchesAttendeeIdTo against the item
                        // id.
                        if (attendeeIds.contains(attendeeItem.id)) {
                            attendeeItem.isRequestSent = true
                        }
                    }
                }

                newList
            }
            .subscribe { results ->
                if (results.isEmpty()) {
                    // An empty result shows a no-data view for the active mode; the empty list is
                    // still passed to setData below.
                    if (isDiscoverByEvent) view?.showNoDataEventView()
                    else view?.showNoDataNearbyView()

                } else {
                    view?.hideNoDataView()
                }
                // The view receives a mutable copy of the filtered list.
                view?.setData(results.toMutableList())
            }

    }

    /**
     * Only pushes the text; filtering happens later, in the combineLatest pipeline, after the
     * debounce.
     */
    fun filterDiscoveredAttendees(searchText: String) {
        onSearchTextChangedSubject.onNext(searchText)
    }

    private fun filterListBySearchText(attendeeItems: List<DiscoveredAttendeeItem>,
                                       interests: List<Interest>?,
                                       searchText: String?): List<DiscoveredAttendeeItem> {
        return attendeeItems.filter {
            isFitSearchText(it, interests, searchText)
        }
    }

    /**
     * Two rules can match. Name, company or title may contain the text anywhere, ignoring case. An
     * interest of the attendee may start with the text, ignoring case. For "eng", company "Acme
     * Engines" matches by contains and interest "Engineering" matches by prefix, but interest
     * "Reengineering" does not.
     */
    private fun isFitSearchText(
                    attendeeItem: DiscoveredAttendeeItem,
                    interests: List<Interest>?,
                    searchText: String?): Boolean {
        var isFitSearchText = false
        // Text of exactly one space skips the name, company and title check, so only the interest
        // prefix check below can match it.
        if(searchText != " ") {
            val isContainSearchText = attendeeItem.fullName.toLowerCase().contains(searchText!!.toLowerCase())
                    || (attendeeItem.company != null &&
                    attendeeItem.company!!.toLowerCase().contains(searchText.toLowerCase()))
                    || (attendeeItem.title != null &&
                    attendeeItem.title!!.toLowerCase().contains(searchText.toLowerCase()))

            isFitSearchText = isContainSearchText
        }

        // An interest of the attendee starting with the search text also counts as a match
        if (interests != null) {
            for (interest in interests) {
                // Only interests of this attendee are checked; the loop stops at the first prefix
                // match.
                if (attendeeItem.id == interest?.registrantExternalIdInLong) {
                    if (interest.name.startsWith(searchText!!, true)) {
                        isFitSearchText = true
                        break
                    }
                }
            }
        }

        // False unless one of the two checks above set it.
        return isFitSearchText
    }

    /**
     * Runs both requests in parallel with Single.zip; onSuccess needs both to succeed, and either
     * failure goes to onError instead.
     */
    fun loadData() {
        view?.showLoadingView()

        val getSentRequestsSingle = userService.getSentRequestsCleanAndSaveRx()
            .map {
                // Keeps only the data list from the sent-requests response.
                it.results.data
            }
        val getAttendeeConfigSingle = userService.getCurrentAttendeeConfigRx()

        loadDataSubscription = Single.zip(getSentRequestsSingle,
                getAttendeeConfigSingle,
                { sentRequests, attendeeConfig ->
                    Pair(sentRequests, attendeeConfig)
                })
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<Pair<List<SentRequestData>, AttendeeConfigData>>() {
                override fun onSuccess(value: Pair<List<SentRequestData>, AttendeeConfigData>) {
                    val attendeeConfig = value.second

                    // The privacy switch shows the inverse of isDiscoverable; only the config half
                    // of the pair is read here.
                    view?.setPrivacy(!attendeeConfig.isDiscoverable)

                    view?.dismissLoadingView()
                }

                override fun onError(error: Throwable) {
                    Timber.d(error)
                    view?.dismissLoadingView()
                    view?.showToast(Error2Message.convertMessage(error))
                }

            })
    }

    /**
     * Fetches the attendees for the event and writes them to the database; the view gets them
     * later, through the bindLayoutWithDb pipeline.
     */
    fun discoverByEvent() {
        view?.showLoadingView()

        discoverableAttendeesSubscription = userService.getDiscoverableAttendeesRx()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<DiscoveredAttendee>>() {
                    override fun onError(error: Throwable) {
                        Timber.e(error)
                        view?.showToast(Error2Message.convertMessage(error))
                        view?.dismissLoadingView()
                    }

                    override fun onSuccess(list: List<DiscoveredAttendee>) {
                        // The write is how results reach the screen; the list size is only logged.
                        userService.updateDiscoveredAttendeesToDb(list)

                        Timber.d("getAttendeesExcludeCurrentUser size: ${list.size}")
                        view?.dismissLoadingView()
                    }
                })
    }

    /**
     * Handles three cases in order. Without Bluetooth hardware it falls back to the event setting.
     * With Bluetooth off it asks the view to enable it. Otherwise it checks location permission
     * and scans.
     */
    fun discoverByBadges() {
        if (!beaconManager.hasBluetooth()) {
            view?.showToast(resId = R.string.error_bluetooth_not_supported)
            updateDiscoverDistance(true)
        }
        else if (!beaconManager.isBluetoothEnabled()) {
            // When enabling succeeds, the method calls itself, so the hardware and enabled checks
            // run again before scanning.
            view?.requestEnableBluetooth { enableBluetoothSuccesful ->
                if (enableBluetoothSuccesful)
                    discoverByBadges()
                else {
                    updateDiscoverDistance(true)
                    view?.dismissLoadingView()
                }
            }
        }
        else {
            view?.showLoadingView()
            checkCoarseLocationPermission { granted ->
                if (granted) {
                    // Ranging fills discoveredBadges through onBeaconDiscovered until the delayed
                    // callback below stops it.
                    beaconManager.startRanging(ScanningConfigs(0, null, null))
                    // Scan for badges for a fixed time, then resolve the found badges to attendees
                    badgeScanHandler.postDelayed({
                        beaconManager.stopRanging()

                        Timber.d("discovered attendee size: ${discoveredBadges.size}")
                        // Writing an empty list replaces the stored attendees from the previous
                        // discovery.
                        if (discoveredBadges.isEmpty()) {
                            userService.updateDiscoveredAttendeesToDb(listOf())
                            view?.dismissLoadingView()

                        }
                        else {
                            // The ids are copied here, so clearing the set below does not affect
                            // the request.
                            val discoveredBadgeIds = discoveredBadges.map { it.id }
                            discoverByBadgesSubscription = userService.getAttendeesByBadgesRx(discoveredBadgeIds)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : SingleSubscriber<Response<AttendeeData>>() {
                                    override fun onError(error: Throwable) {
                                        Timber.e(error)
                                        view?.showToast(Error2Message.convertMessage(error))
                                        view?.dismissLoadingView()
                                    }

                                    override fun onSuccess(response: Response<AttendeeData>) {
                                        // Maps badges to attendee ids on the server, then keeps
                                        // those attendees from the local list. For example, server
                                        // ids 12 and 40 with local attendees 12 and 33 store only
                                        // 12.
                                        val discoveredEtouchesAttendeeIds = response.results.data.map { it.etouchesAttendeeId.toLong() }
                                        val discoveredAttendees = userService.getAttendeesExcludeCurrentUser()
                                            .map {
                                                it.toDiscoveredAttendee()
                                            }.filter {
                                                it.externalId in discoveredEtouchesAttendeeIds
                                            }
                                        userService.updateDiscoveredAttendeesToDb(discoveredAttendees)

                                        view?.dismissLoadingView()
                                    }

                                })

                            // Runs right after the request is sent, not after its response, so the
                            // next scan starts with an empty set.
                            discoveredBadges.clear()
                        }
                    }, BADGE_SCANNING_DURATION)
                } else {
                    updateDiscoverDistance(true)
                    view?.dismissLoadingView()
                }
            }
        }
    }

    /**
     * Sets the privacy switch only on success; on failure the switch keeps its previous state and
     * a toast shows the error.
     */
    fun updateDiscoverable(isDiscoverable: Boolean) {
        view?.showLoadingView()
        updateDiscoverableSubscription = userService.updateDiscoverableRx(isDiscoverable)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Response<UpdateAttendeeConfigData>>() {
                    override fun onError(error: Throwable) {
                        Timber.d(error)
                        view?.dismissLoadingView()
                        view?.showToast(Error2Message.convertMessage(error))
                    }

                    override fun onSuccess(response: Response<UpdateAttendeeConfigData>) {
                        view?.setPrivacy(!isDiscoverable)
                        view?.dismissLoadingView()
                    }

                })
    }

    /**
     * Persists the chosen mode through userService; true selects event mode, and every fallback in
     * discoverByBadges passes true.
     */
    fun updateDiscoverDistance(isDiscoverByEvent: Boolean) {
        userService.updateDiscoverDistance(isDiscoverByEvent)
    }

    /**
     * Clicks are ignored while the loading view is showing, so navigation cannot start during a
     * load.
     */
    fun onDiscoveredUserItemClick(position: Int) {
        doIfNotLoading {
            view?.navigateToDiscoveredProfilesPage(keyword, position)
        }
    }

    /**
     * The result reaches task once the permission request emits; the subscription is stored so
     * detachView can cancel a pending request.
     */
    private fun checkCoarseLocationPermission(task: (granted: Boolean) -> Unit) {
        permissionSubscription = rxPermissions
            .request(Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe { granted ->
                task(granted)
            }
    }

    /**
     * Called by beaconManager while ranging.
     */
    override fun onBeaconDiscovered(beacon: Beacon) {
        discoveredBadges.add(beacon)
    }

    private fun doIfNotLoading(task: () -> Unit) {
        // With no view attached, the check counts as not loading and the task runs.
        if (view?.isLoadingViewShowing() ?: false) {
            Timber.d("Is loading... ignore action")
            return
        }

        task()
    }
}
