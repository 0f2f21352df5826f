/*
 * Drives a contact-requests screen: it reads pending requesters once from the local database
 * through userService, keeps them as a list of items and hands them to the view, then accepts or
 * rejects a request by list position. userService is initialised when a view attaches and released
 * when it detaches, so loadData and the actions are meant to run while a view is attached. After
 * the server call to accept or reject succeeds, the requester is deleted from the database and the
 * item is removed from both the cached list and the view. The page closes when the view reports a
 * negative result, and all actions are ignored while the loading view is showing.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests

import android.os.Handler
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.error2message.Error2Message
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.SimpleResponse
import com.melvovio.app.modules.telratix.api.model.resultdata.ContactData
import com.melvovio.app.modules.telratix.contacts.contactrequests.viewmodel.ContactRequestItem
import com.melvovio.app.modules.telratix.service.UserService
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class ContactRequestsPresenter(private val userService: UserService) : MvpBasePresenter<ContactRequestsView>() {

    override fun attachView(view: ContactRequestsView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        // Only the load subscription is cancelled here; the accept, reject and refresh
        // subscriptions are not stored, so their callbacks can still run later and reach the view
        // only through null-safe calls.
        relationshipRequestsSubscription?.let { it.unsubscribe() }
    }

    /**
     * Cached items indexed by the same positions the view uses; it stays null until the first load
     * succeeds, so accept and reject do nothing before then.
     */
    private var mRequestRequestItems: ArrayList<ContactRequestItem>? = null
    private var relationshipRequestsSubscription: Subscription? = null

    fun loadData() {
        loadRelationshipRequests()
    }

    private fun loadRelationshipRequests() {
        // first().toSingle() takes only the first database emission, so later database changes do
        // not reload the list; a stream that ends with no item fails and goes to the toast branch.
        relationshipRequestsSubscription =
                userService.getRequestersFromDbRx().first().toSingle()
                        .map { ContactRequestItem.convertFromRequesterList(it) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Copied into a new ArrayList so later removals do not change the list
                            // object passed to setData.
                            mRequestRequestItems = ArrayList(it)
                            view?.setData(it)
                        }, { e ->
                            Timber.e(e)
                            view?.showToast(Error2Message.convertMessage(e))
                        })
    }

    fun acceptRequest(position: Int) {
        doIfNotLoading {
            // The block runs only once the list is loaded and the item at position is non-null.
            mRequestRequestItems?.get(position)?.let { contactRequest ->//if it's not null
                val requestId = contactRequest.requestId
                view?.showLoadingView()

                // The loading view shown above also blocks further actions through doIfNotLoading
                // until onSuccess or onError dismisses it.
                userService.acceptContactRequestRx(requestId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleSubscriber<SimpleResponse>() {
                            override fun onSuccess(it: SimpleResponse) {
                                userService.deleteRequesterByRequestIdFromDB(requestId)
                                // Starts a separate request whose success is ignored; only its
                                // failure shows a toast, after this item has already been removed.
                                refreshContacts()
                                mRequestRequestItems?.remove(contactRequest)
                                // removeItem returns an Int, and a negative value closes the page;
                                // if the view is null, both steps are skipped.
                                view?.removeItem(position)?.let {
                                    if (it < 0) {
                                        view?.closePage()
                                    }
                                }

                                //Dismiss the loading view after a 100ms delay
                                Handler().postDelayed(Runnable { view?.dismissLoadingView() }, 100)
                            }

                            override fun onError(e: Throwable) {
                                Timber.e(e)
                                view?.showToast(Error2Message.convertMessage(e))
                                view?.dismissLoadingView()
                            }
                        })
            }
        }
    }

    fun rejectRequest(position: Int) {
        doIfNotLoading {
            mRequestRequestItems?.get(position)?.let { contactRequest ->//if it's not null
                val requestId = contactRequest.requestId
                view?.showLoadingView()

                userService.rejectContactRequestRx(requestId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleSubscriber<SimpleResponse>() {
                            override fun onSuccess(it: SimpleResponse) {
                                userService.deleteRequesterByRequestIdFromDB(requestId)
                                // Same steps as the accept path, except that contacts are not
                                // refreshed.
                                mRequestRequestItems?.remove(contactRequest)
                                view?.removeItem(position)?.let {
                                    if (it < 0) {
                                        view?.closePage()
                                    }
                                }

                                //Dismiss the loading view after a 100ms delay
                                Handler().postDelayed(Runnable { view?.dismissLoadingView() }, 100)
                            }

                            override fun onError(e: Throwable) {
                                Timber.e(e)
                                view?.showToast(Error2Message.convertMessage(e))
                                view?.dismissLoadingView()
                            }
                        })
            }
        }
    }

    private fun refreshContacts() {
        userService.getContactsClearAndSaveRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Response<ContactData>>() {
                    override fun onSuccess(it: Response<ContactData>) {}
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        view?.showToast(Error2Message.convertMessage(e))
                    }
                })
    }

    fun onAvatarItemClick(position: Int) {
        doIfNotLoading {
            view?.setCurrentItem(position)
        }
    }

    private fun doIfNotLoading(task: () -> Unit) {
        // Comparing with true makes a detached (null) view count as not loading, so the task still
        // runs.
        if (view?.isLoadingViewShowing() == true) {
            Timber.d("Is loading... ignore action")
        } else {
            task()
        }
    }
}
