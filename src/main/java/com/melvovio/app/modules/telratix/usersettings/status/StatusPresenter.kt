/*
 * Loads and saves the user's status text through UserService and passes results to StatusView.
 * bindLayoutWithDb reads the status for the current user id, and updateStatus sends a new one.
 * Both run on the computation scheduler, deliver on the main thread and use StatusSubscriber,
 * which shows the returned status or an error toast. The service is initialised on attach and
 * released on detach, where pending work is unsubscribed.
 */
package com.melvovio.app.modules.telratix.usersettings.status

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.error2message.Error2Message
import com.melvovio.app.modules.telratix.api.model.resultdata.StatusData
import com.melvovio.app.modules.telratix.service.UserService
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class StatusPresenter (private val userService: UserService): MvpBasePresenter<StatusView>() {

    private var userSubscription: Subscription? = null
    private var updateStatusSubscription: Subscription? = null

    override fun attachView(view: StatusView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        userSubscription?.unsubscribe()
        updateStatusSubscription?.unsubscribe()
    }

    fun bindLayoutWithDb() {
        // This is a one-shot read, delivered once and not updated afterwards.
        userSubscription = userService.getStatusRx(userService.currentEtouchesId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StatusSubscriber(false))
    }

    /**
     * Actions
     */

    fun updateStatus(status: String) {
        view?.showLoadingView()
        // The field holds only the latest save's subscription.
        updateStatusSubscription = userService.updateStatusRx(status)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StatusSubscriber(true))
    }

    /** Shows the status that the server gives, or its error; a save's loading view goes either way. */
    private inner class StatusSubscriber(private val saving: Boolean) : SingleSubscriber<StatusData>() {
        override fun onSuccess(statusData: StatusData) {
            // The initial load never shows a loading view, so only saves dismiss it.
            if (saving) view?.dismissLoadingView()
            // After a save, the field shows the server's returned name rather than the typed text.
            view?.setStatus(statusData.name)
        }

        override fun onError(e: Throwable) {
            Timber.e(e)
            if (saving) view?.dismissLoadingView()
            view?.showToast(text = Error2Message.convertMessage(e))
        }
    }
}
