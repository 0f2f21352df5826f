package com.melvovio.app.modules.telratix.usersettings.interests

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.R
import com.melvovio.app.modules.telratix.service.UserService
import rx.Subscription
import timber.log.Timber

class InterestsPresenter(private val userService: UserService) : MvpBasePresenter<InterestsView>() {

    private var interests: List<String>? = null
    private var userSubscription: Subscription? = null
    private var updateInterestsSubscription: Subscription? = null

    override fun attachView(view: InterestsView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        userSubscription?.unsubscribe()
        updateInterestsSubscription?.unsubscribe()
    }

    fun bindLayoutWithDb() {
    }

    /**
     * Actions
     */

    fun startEditing() {
        view?.showDoneActionButton()
        view?.showDeleteButtons()
        view?.showInputBar()
    }

    fun finishEditing(inputText: String) {
        view?.showLoadingView()
        // Copies the current list, or starts empty when none is loaded, so new entries are
        // appended after existing ones without changing the stored list. Duplicates are kept.
        val list = ArrayList(interests ?: ArrayList())
        val addedInterests = interestsStringToList(inputText)
        list.addAll(addedInterests)
        updateInterests(list)
    }

    private fun interestsStringToList(interestsStr: String): List<String> {
        // Trailing empty pieces are dropped before trimming. For example "a, b," gives "a", "b",
        // but "a, " gives "a", "" and "a,,b" keeps the empty middle entry.
        val list = interestsStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        return list.map { it.trim { it <= ' ' } }
    }

    private fun updateInterests(interests: ArrayList<String>) {
        view?.showLoadingView()
    }

    /**
     * An index at or beyond the size logs and shows a toast instead of throwing.
     */
    fun deleteInterest(index: Int) {
        val newInterests = ArrayList(interests ?: ArrayList())
        if (index < newInterests.size) {
            newInterests.removeAt(index)
            // Hands the view its own copy, so it never shares the presenter's list.
            view?.setInterests(ArrayList(newInterests))
            view?.showDeleteButtons()
            interests = newInterests
        } else {
            Timber.e("delete index out of bound")
            view?.showToast(text = null, resId = R.string.message_unknown_error)
        }
    }
}
