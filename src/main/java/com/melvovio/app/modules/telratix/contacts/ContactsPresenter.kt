/*
 * Keeps a contacts screen in step with the local database, with the user's search and sort
 * choices, and with the backend. On attach it prepares the user service, joins a PubNub networking
 * channel when a current id exists, and listens for instant messages; each message starts a
 * background sync. loadData sends a logged-out user to login. Otherwise it binds the view to
 * database streams and, when online, starts a sync that writes contacts, requesters, interests and
 * notes into the database. Every long-lived subscription sits in a field so detachView can cancel
 * it, release the service and leave the channel.
 */
package com.melvovio.app.modules.telratix.contacts

import android.Manifest
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.model.Contact
import com.telratix.loopdmodules.model.Interest
import com.telratix.loopdmodules.util.PubnubHandler
import com.melvovio.app.modules.telratix.api.model.SimpleResponse
import com.melvovio.app.modules.telratix.api.model.resultdata.ContactData
import com.melvovio.app.modules.telratix.contacts.ContactsFragment.CONTACTS_SORT_KEY
import com.melvovio.app.modules.telratix.contacts.viewmodel.ContactItem
import com.melvovio.app.modules.telratix.service.UserService
import com.tbruyelle.rxpermissions.RxPermissions
import io.realm.RealmResults
import kotlin.Pair
import rx.Observable
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * rxPermissions is used only for the coarse location request behind the discover flow.
 */
class ContactsPresenter(
        private var userService: UserService,
        private val rxPermissions: RxPermissions)
    : MvpBasePresenter<ContactsView>() {

    /**
     * Holds the combined contacts, interests, search and sort stream built in bindLayoutWithDb;
     * cancelled in detachView.
     */
    private var contactsSubscription: Subscription? = null
    private var requestersSubscription: Subscription? = null
    /**
     * The backend sync currently running; a new sync cancels it before starting, so at most one
     * runs at a time.
     */
    private var combineSubscription: Subscription? = null
    // Whether the sync that combineSubscription runs is to close the full loading view.
    private var isSyncShowingLoadingView = false
    /**
     * Listens for PubNub networking messages from attach until detach.
     */
    private var networkingMessageSubscription: Subscription? = null

    /**
     * Fed by filterContacts and debounced in bindLayoutWithDb; sortKey subject below works the
     * same way for sortContacts.
     */
    private val onSearchTextChangedSubject = PublishSubject.create<String>()
    private val onSortKeyChangedSubject = PublishSubject.create<CONTACTS_SORT_KEY>()

    override fun attachView(view: ContactsView?) {
        super.attachView(view)

        // Paired with userService.release() in detachView.
        userService.init()

        // Subscribe channel for PubNub
        val etouchesId = userService.getCurrentEtouchesId()
        // With no current id the channel is not joined, though the message subscription below is
        // still made.
        etouchesId?.let { PubnubHandler.subscribeNetworkingChannel(etouchesId) }
        subscribeNetworkingInstantMessage()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        contactsSubscription?.unsubscribe()
        requestersSubscription?.unsubscribe()
        combineSubscription?.unsubscribe()
        // Cleared so a sync started after reattaching does not take on a loading view from the
        // cancelled one.
        isSyncShowingLoadingView = false
        networkingMessageSubscription?.unsubscribe()
        PubnubHandler.unsubscribeNetworkingChannel()
    }

    fun loadData() {
        if (!userService.isLogin()) {
            view?.openLoginPage()
        } else {
            bindLayoutWithDb()

            // Make sure data of Contacts is sync with backend
            if (view?.haveInternet() == true) {
                // A database with 0 contacts yields true, so the sync shows and later closes the
                // full loading view; with any stored contacts it passes false and ends by closing
                // the pull-to-refresh indicator instead.
                val showLoadingAtBottom = (userService.countContactsFromDb() == 0L)
                updateContactsAndRequestersToDb(showLoadingAtBottom)
            }
        }
    }

    private fun bindLayoutWithDb() {
        val obsContacts = userService.getContactsFromDbRx()
        val obsInterests = userService.getInterestsFromDbRx()
        // Quick typing of "a", "ab", "abc" within 100 ms passes only "abc". startWith("") lets
        // combineLatest emit before any typing, and "" is contained in every name, so all contacts
        // show.
        val obsSearchText = onSearchTextChangedSubject
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .startWith("")
        val obsSortKey = onSortKeyChangedSubject
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .startWith(CONTACTS_SORT_KEY.DATE)

        contactsSubscription = Observable.combineLatest<RealmResults<Contact>, List<Interest>, String, CONTACTS_SORT_KEY, CombineData>(
                obsContacts,
                obsInterests,
                obsSearchText,
                obsSortKey,
                { contacts, interests, searchText, sortKey -> CombineData(contacts, interests, searchText, sortKey) })
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val contacts = it.contacts
                    val interests = it.interests
                    val searchText = it.searchText
                    val sortKey = it.sortKey

                    val contactItems = ContactItem.convertFromContactList(contacts)
                    val filteredContacts = filterListBySearchText(contactItems, searchText)
                    val sortedContacts = sortListByKey(filteredContacts, sortKey)

                    // Link interests to contacts
                    sortedContacts.forEach { contactItem ->
                        val itemInterests = interests
                                .filter { it.isValid() }
                                .filter { it.registrantExternalIdInLong == contactItem.id }
                        contactItem.interestCount = (itemInterests.size)
                        contactItem.firstInterest = if (itemInterests.size > 0) itemInterests[0].name else null
                    }

                    sortedContacts
                }
                .subscribe { contactItems ->
                    refreshNoDataLayout(contactItems.size)
                    view?.setData(contactItems)
                }

        // Only the number of requesters reaches the view; errors are logged and shown as a toast.
        requestersSubscription = userService.getRequestersFromDbRx()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ requesters -> view?.setContactRequestCount(requesters.size) }, { e ->
                    Timber.e(e)
                    view?.showToast(Error2Message.convertMessage(e))
                })
    }

    private fun refreshNoDataLayout(contactsCount: Int) {
        if (contactsCount > 0) {
            view?.hideNoDataLayout()
        } else {
            view?.showNoDataLayout()
        }
    }

    private fun filterListBySearchText(contactItems: List<ContactItem>, searchText: String): List<ContactItem> {
        return contactItems.filter { isFitSearchText(it, searchText) }
    }

    private fun isFitSearchText(contactItem: ContactItem, searchText: String): Boolean {
        // A search of exactly one space matches nothing, so the list empties; other whitespace
        // goes through normal matching.
        if (searchText == " ") return false

        val lowerCaseSearchText = searchText.toLowerCase()
        val lowerCaseContactFullName = contactItem.fullName.toLowerCase()

        // Case-insensitive substring match on full name, then company, then title; a null company
        // or title never matches.
        if (lowerCaseContactFullName.contains(lowerCaseSearchText)) return true
        if (contactItem.company?.toLowerCase()?.contains(lowerCaseSearchText) == true) return true
        if (contactItem.title?.toLowerCase()?.contains(lowerCaseSearchText) == true) return true

        return false
    }

    private fun sortListByKey(contactItems: List<ContactItem>, sortKey: CONTACTS_SORT_KEY): List<ContactItem> {
        return when (sortKey) {
            // Newest timeMet first.
            CONTACTS_SORT_KEY.DATE -> contactItems.sortedByDescending { it.timeMet }
            CONTACTS_SORT_KEY.NAME -> contactItems.sortedBy { it.fullName.toLowerCase() }
            // Title and company ordering use compareToWithNullAndEmpty, so contacts with a missing
            // or empty value go last.
            CONTACTS_SORT_KEY.TITLE -> contactItems.sortedWith(Comparator { item1, item2 -> item1.title?.toLowerCase().compareToWithNullAndEmpty(item2.title?.toLowerCase()) })
            CONTACTS_SORT_KEY.COMPANY -> contactItems.sortedWith(Comparator { item1, item2 -> item1.company?.toLowerCase().compareToWithNullAndEmpty(item2.company?.toLowerCase()) })
        }
    }

    fun filterContacts(searchText: String) {
        onSearchTextChangedSubject.onNext(searchText)
    }

    fun sortContacts(sortKey: CONTACTS_SORT_KEY) {
        onSortKeyChangedSubject.onNext(sortKey)
    }

    /**
     * Null is treated as "". Examples: null vs "acme" gives 1 (null sorts after), "acme" vs ""
     * gives -1, two nulls give 0, and "a" vs "b" falls through to normal string comparison.
     */
    private fun String?.compareToWithNullAndEmpty(target: String?): Int {
        val source = this ?: ""
        val dest = target ?: ""
        return when {
            source == dest -> 0
            source.isEmpty() -> 1
            dest.isEmpty() -> -1
            else -> source.compareTo(dest)
        }
    }

    fun updateContactsAndRequestersToDb(isShowLoadingView: Boolean) {
        if (isShowLoadingView) view?.showLoadingView()

        val obsContactsApiResult = userService.getContactsClearAndSaveRx().map { it.results.data }
        val obsRequestersApiResult = userService.getRequestersClearAndSaveRx().map { it.results.data }
        val obsInterests = userService.getInterestsClearAndSaveRx()
        val obsNotes = userService.getNotesCleanAndSave()

        // All four requests must succeed before onSuccess runs, and any single failure goes to
        // onError. The interests and notes results are awaited but then dropped. A sync still
        // running is cancelled, and this one closes the loading view that it showed.
        combineSubscription?.unsubscribe()
        // If a sync started with true is still running when a message starts one with false,
        // closesLoadingView stays true, and the new sync closes the full loading view the
        // cancelled one opened.
        val closesLoadingView = isShowLoadingView || isSyncShowingLoadingView
        isSyncShowingLoadingView = closesLoadingView
        combineSubscription = Single.zip(
                obsContactsApiResult,
                obsRequestersApiResult,
                obsInterests,
                obsNotes,
                { contactsApi, requestersApi, interestsApi, notes ->
                    // Only the contacts and requesters are passed on
                    Pair(contactsApi, requestersApi)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Pair<List<ContactData>, List<com.melvovio.app.modules.telratix.api.model.resultdata.RequesterData>>>() {

                    override fun onSuccess(value: Pair<List<ContactData>, List<com.melvovio.app.modules.telratix.api.model.resultdata.RequesterData>>) {
                        dismissLoadingView()
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        view?.showToast(Error2Message.convertMessage(e))
                        dismissLoadingView()
                    }

                    private fun dismissLoadingView() {
                        // Cleared on success or failure so the next sync starts without an
                        // outstanding full loading view.
                        isSyncShowingLoadingView = false
                        if (closesLoadingView) view?.dismissLoadingView()
                        else view?.dismissPullRefreshLoadingView()
                    }
                })
    }

    private data class CombineData(var contacts: List<Contact>,
                                   var interests: List<Interest>,
                                   var searchText: String,
                                   var sortKey: CONTACTS_SORT_KEY)

    fun deleteContact(deletingAttendeeId: Long) {
        view?.showLoadingView()
        /**
         * The local row is removed only after the backend confirms the delete; on failure the
         * contact stays in the database and a toast is shown.
         */
        userService.deleteContactRx(deletingAttendeeId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<SimpleResponse>() {
                    override fun onSuccess(response: SimpleResponse) {
                        userService.deleteContactByExternalIdFromDb(deletingAttendeeId)
                        view?.dismissLoadingView()
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        view?.showToast(Error2Message.convertMessage(e))
                        view?.dismissLoadingView()
                    }
                })
    }

    /**
     * Denied permission stops discovery. Granted permission either attaches the content view to a
     * discovery already running or starts a new one.
     */
    fun checkLocationPermissionThenAttechDiscoverContentView() {
        checkCoarseLocationPermission { granted ->
            if (!granted) {
                view?.stopDiscover()
            } else {
                view?.let {
                    if (it.isDiscovering()) it.attachDiscoverContentView()
                    else it.startDiscover()
                }
            }
        }
    }

    /**
     * task runs once for each result the permission request emits.
     */
    private fun checkCoarseLocationPermission(task: (Boolean) -> Unit) {
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { granted -> task(granted) }
    }

    private fun subscribeNetworkingInstantMessage() {
        networkingMessageSubscription = PubnubHandler.networkingMessageSubject.asObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Message-driven syncs pass false, so they close the pull-to-refresh indicator
                    // unless they take over a full loading view from a cancelled sync.
                    updateContactsAndRequestersToDb(false)
                }
    }
}
