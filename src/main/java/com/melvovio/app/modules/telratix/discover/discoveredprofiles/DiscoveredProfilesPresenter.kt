/*
 * Builds the attendee list for a discovery screen and pushes it to the view. It combines four
 * database streams (discovered attendees, contacts, sent requests and interests), filters the
 * attendees by keyword, and tags each one with its interests and its contact or request status.
 * attachView initialises the user service, and detachView releases it and ends both subscriptions,
 * so bindLayoutWithDb belongs between the two. The positions passed to sendRequestAsync and
 * goToContactProfile index into the latest list.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles

import android.Manifest
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.model.Contact
import com.telratix.loopdmodules.model.DiscoveredAttendee
import com.telratix.loopdmodules.model.Interest
import com.telratix.loopdmodules.model.SentRequest
import com.telratix.loopdmodules.util.LocationGetter
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.resultdata.SentRequestData
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem
import com.melvovio.app.modules.telratix.service.UserService
import com.tbruyelle.rxpermissions.RxPermissions
import rx.Observable
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class DiscoveredProfilesPresenter(private val keyword: String, private val initPosition: Int, private val userService: UserService, private val rxPermissions: RxPermissions) : MvpBasePresenter<DiscoveredProfilesView>() {

    private var discoveredAttendeesFromDbSubscription: Subscription? = null
    private var discoveredUsersSubscription: Subscription? = null
    /**
     * Last list handed to the view; it stays empty until the combined stream first emits, so
     * position lookups need that emission first.
     */
    private var discoveredAttendeeItems: List<DiscoveredAttendeeItem> = ArrayList()
    /**
     * Lets setCurrentPosition(initPosition) run on the first emission only, so later database
     * updates refresh the data without moving the view's position.
     */
    private var isFirstLoad = true

    override fun attachView(view: DiscoveredProfilesView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        discoveredAttendeesFromDbSubscription?.unsubscribe()
        discoveredUsersSubscription?.unsubscribe()
    }


    fun bindLayoutWithDb() {
        val discoveredAttendeesObservable = userService.discoveredAttendeesFromDbRx
        val contactsObservable = userService.contactsFromDbRx
        val sentRequestsObservable = userService.sentRequestsFromDbRx
        val interestsObservable = userService.interestsFromDbRx
        // combineLatest waits until all four sources have emitted once, then emits again whenever
        // any of them does, pairing that value with the latest value of the others.
        val combineObservable = Observable.combineLatest(discoveredAttendeesObservable, contactsObservable, sentRequestsObservable, interestsObservable, { discoverAttendees, contacts, sentRequests, interests -> CombineData(discoverAttendees, contacts, sentRequests, interests) }) as Observable<CombineData>

        // Stored so detachView can unsubscribe; because observeOn comes first, both the map and
        // subscribe steps run on the main thread.
        discoveredAttendeesFromDbSubscription = combineObservable.observeOn(AndroidSchedulers.mainThread())
                .map { (discoveredAttendees, contacts, sentRequests, interests) ->
                    val attendeeItems = DiscoveredAttendeeItem.convertFromDiscoveredAttendees(discoveredAttendees)
                    // Filtering comes before tagging, so only the items that are kept get interest
                    // and status fields set.
                    val attendeeItemsAfterFilter = filterListBySearchText(attendeeItems, interests, keyword)
                    for (attendeeItem in attendeeItemsAfterFilter) {
                        // An attendee's interests are those whose registrantExternalIdInLong
                        // equals its id; with none, the count is 0, the list is empty and
                        // firstInterest is null.
                        val interestsOfOneAttendee = interests.filter { it.registrantExternalIdInLong == attendeeItem.id }
                        attendeeItem.interestCount = interestsOfOneAttendee.size
                        attendeeItem.interests = interestsOfOneAttendee.map { it.name }
                        attendeeItem.firstInterest = if (interestsOfOneAttendee.isNotEmpty()) interestsOfOneAttendee[0].name else null
                        val contactIdInLongs = contacts.map { it.externalId }
                        // A contact skips the sent-request check via continue, so this loop never
                        // sets isRequestSent on an item that is in contacts.
                        if (contactIdInLongs.contains(attendeeItem.id)) {
                            attendeeItem.isInContacts = true
                            continue
                        }
                        val sentRequestIdInLongs = sentRequests.map { it.etouchesAttendeeIdTo }
                        if (sentRequestIdInLongs.contains(attendeeItem.id)) {
                            attendeeItem.isRequestSent = true
                        }
                    }
                    attendeeItemsAfterFilter
                }
                .subscribe { attendeeItems ->
                    this@DiscoveredProfilesPresenter.discoveredAttendeeItems = attendeeItems
                    view?.setData(attendeeItems)
                    if (isFirstLoad) {
                        isFirstLoad = false
                        view?.setCurrentPosition(initPosition)
                    }
                }
    }

    /**
     * Keeps an item when its full name, company or title contains searchText, or when one of its
     * own interests starts with it, all ignoring case. For example, "dev" keeps an item titled
     * "Senior Developer" and one with the interest "DevOps". An empty searchText keeps every item,
     * while a single space skips the text fields and leaves only the interest check.
     */
    private fun filterListBySearchText(attendeeItems: List<DiscoveredAttendeeItem>, interests: List<Interest>?, searchText: String): List<DiscoveredAttendeeItem> {
        return attendeeItems.filter { attendeeItem ->
            var isFit = false
            if (searchText != " ") {
                val company = attendeeItem.company
                val title = attendeeItem.title
                // fullName is forced non-null here, while a null company or title is simply not
                // matched.
                if (attendeeItem.fullName!!.toLowerCase().contains(searchText.toLowerCase())) {
                    isFit = true
                } else if (null != company && company!!.toLowerCase().contains(searchText.toLowerCase())) {
                    isFit = true
                } else if (null != title && title!!.toLowerCase().contains(searchText.toLowerCase())) {
                    isFit = true
                }
            }

            if (null != interests) {
                for (interest in interests) {
                    if (attendeeItem.id == interest.registrantExternalIdInLong && interest.name.startsWith(searchText, true)) {
                        isFit = true
                        break
                    }
                }
            }
            isFit
        }
    }


    fun onLastItemSelected(position: Int) {

    }

    /**
     * Shows the loading view on every call, including the retry made after a location is stored;
     * the paths below end either in dismissLoadingView or in that retry.
     */
    fun sendRequestAsync(position: Int) {
        view?.showLoadingView()
        val discoveredUserItem = discoveredAttendeeItems[position]
        // With no user location recorded yet, the device's location is fetched and stored first.
        val latestLocation = userService.latestUserLocation
        if (latestLocation == null) {
            // A denied permission only dismisses the loading view, with no message.
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { granted ->
                if (!granted) view?.dismissLoadingView()
                else view?.getDeviceLocation(object : LocationGetter.LocationResult() {
                    override fun gotLocation(location: Location?) {
                        // isViewAttached is checked when the callback arrives; the post moves the
                        // service update, the retry and the view calls onto the main thread.
                        if (isViewAttached) Handler(Looper.getMainLooper()).post {
                            if (location != null) {
                                userService.updateUserLocation(com.telratix.loopdmodules.model.Location(location.latitude, location.longitude))
                                sendRequestAsync(position)
                            } else {
                                view?.showToast(null, R.string.message_failed_to_get_current_location)
                                view?.dismissLoadingView()
                            }
                        }
                    }
                })
            }
            // Nothing is sent on this call; the request goes out only from the retry.
            return
        }

        // Runs the request on the computation scheduler and handles the result on the main thread.
        userService.sendRelationshipRequestRx(discoveredUserItem.id!!, latestLocation.lat, latestLocation.lng)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Response<SentRequestData>>() {
                    // The list is not changed here; isRequestSent is set only when the database
                    // stream emits a sent request for this id.
                    override fun onSuccess(sentRequestDataResponse: Response<SentRequestData>) {
                        view?.dismissLoadingView()
                    }

                    override fun onError(error: Throwable?) {
                        Timber.e(error)
                        // Error2Message turns the throwable into the toast text, which is passed
                        // as the text argument.
                        view?.showToast(Error2Message.convertMessage(error))
                        view?.dismissLoadingView()
                    }
                })
    }

    fun goToContactProfile(position: Int) {
        val selectedDiscoverUserItem = discoveredAttendeeItems[position]
        view?.navigateToContactProfilePage(selectedDiscoverUserItem.id!!)
    }

    /**
     * Destructured in bindLayoutWithDb's map by component order, so the property order must match
     * the combineLatest lambda.
     */
    internal data class CombineData(
            var discoveredAttendees: List<DiscoveredAttendee>,
            var contacts: List<Contact>,
            var sentRequests: List<SentRequest>,
            var interests: List<Interest>)
}
