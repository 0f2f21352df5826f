package com.melvovio.app.modules.telratix.usersettings.status

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.melvovio.app.modules.telratix.service.UserService
import rx.Subscription

class StatusPresenter (private val userService: UserService): MvpBasePresenter<StatusView>() {

    private var userSubscription: Subscription? = null
    private var updateStatusSubscription: Subscription? = null

    override fun attachView(view: StatusView?) {
        super.attachView(view)
        // Pairs with release in detachView, so each attach must be matched by a detach.
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        // The subscriptions stay null until one is made, hence the safe calls.
        userSubscription?.unsubscribe()
        updateStatusSubscription?.unsubscribe()
    }

    fun bindLayoutWithDb() {
    }

    /**
     * Actions
     */

    fun updateStatus(status: String) {
        view?.showLoadingView()
    }
}
