/*
 * Loads one contact's status through UserService and drives the card's spinner, status text and
 * no-status hint. attachView starts the service, and detachView releases it and cancels the
 * subscriptions, so loadData belongs between those calls. Results are handled on the Android main
 * thread.
 */
package com.melvovio.app.modules.telratix.contactprofile.status

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.melvovio.app.modules.telratix.api.model.resultdata.StatusData
import com.melvovio.app.modules.telratix.service.UserService
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class StatusCardPresenter(private val contactId: Long,
                          private val userService: UserService) : MvpBasePresenter<StatusCardView>() {

    private var contactsSubscription: Subscription? = null
    private var statusSubscription: Subscription? = null

    override fun attachView(view: StatusCardView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        if (contactsSubscription != null) contactsSubscription!!.unsubscribe()
        if (statusSubscription != null) statusSubscription!!.unsubscribe()
    }

    fun loadData() {
        loadStatus()
    }

    /**
     * The spinner is shown before subscribing and hidden on both success and error.
     */
    private fun loadStatus() {
        view?.showLoadingView()
        statusSubscription = userService.getStatusRx(contactId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<StatusData>() {
                    override fun onSuccess(statusData: StatusData) {
                        val status = statusData.name
                        // A status with an empty name is handled like an error: both paths end
                        // with the no-status hint.
                        if (status.isNotEmpty()) {
                            view?.setStatus(status)
                            view?.hideNoDataView()
                        } else {
                            showNoDateView()
                        }
                        view?.hideLoadingView()
                    }

                    override fun onError(e: Throwable) {
                        showNoDateView()
                        view?.hideLoadingView()
                    }

                    // Reads the contact from the local database synchronously, on the main thread
                    // where these callbacks run, to get the first name shown in the hint.
                    private fun showNoDateView() {
                        val contact = userService.getContactByEtouchesIdFromDb(contactId)
                        val firstName = contact.firstname
                        view?.showNoDataView(firstName)
                    }
                })
    }
}
