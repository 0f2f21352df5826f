/*
 * Presents the current user's interests and lets the view edit them. bindLayoutWithDb watches the
 * stored interests and pushes every emission to the view, keeping a copy in `interests`. Edits
 * start from that copy: finishEditing appends comma-separated input and saves the whole list,
 * while deleteInterest only removes an entry locally. The service is initialised on attach and
 * released on detach, where all three subscriptions are also unsubscribed.
 */
package com.melvovio.app.modules.telratix.usersettings.interests

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.error2message.Error2Message
import com.telratix.loopdmodules.model.Interest
import com.melvovio.app.modules.telratix.service.UserService
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class InterestsPresenter(private val userService: UserService) : MvpBasePresenter<InterestsView>() {

    /**
     * Null until the first store emission, which is how bindLayoutWithDb tells "never loaded"
     * apart from "loaded but empty".
     */
    private var interests: List<String>? = null
    private var userSubscription: Subscription? = null
    private var updateInterestsSubscription: Subscription? = null
    private var fetchInterestsSubscription: Subscription? = null

    override fun attachView(view: InterestsView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        // Unsubscribing keeps store updates, saves and fetches from calling back after the view is
        // gone.
        userSubscription?.unsubscribe()
        updateInterestsSubscription?.unsubscribe()
        fetchInterestsSubscription?.unsubscribe()
    }

    /**
     * Shows the user's stored interests, again after each change to the store; when none are stored
     * at first, they are fetched (and stored, which shows them).
     */
    fun bindLayoutWithDb() {
        userSubscription = userService.getInterestsByEtouchesIdFromDbRx(userService.currentEtouchesId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { interestModels ->
                    if (interestModels.isEmpty() && interests == null) {
                        // A fetch happens only when the very first emission is empty, because
                        // `interests` is non-null afterwards. Its result is ignored here and
                        // errors are only logged.
                        fetchInterestsSubscription = userService.getInterestsClearAndSaveRx()
                                .subscribeOn(Schedulers.io())
                                .subscribe({ }, { Timber.e(it) })
                    }
                    // For example, stored models named "music" and "golf" give ["music", "golf"],
                    // replacing any unsaved local deletions.
                    interests = interestModels.map { it.name }
                    // The view gets a copy, so it never shares the presenter's list.
                    view?.setInterests(ArrayList(interests))
                }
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
        // The new items go into a copy, which is empty if nothing has loaded yet, so `interests`
        // changes only when the store emits.
        val list = ArrayList(interests ?: ArrayList())
        val addedInterests = interestsStringToList(inputText)
        list.addAll(addedInterests)
        updateInterests(list)
    }

    private fun interestsStringToList(interestsStr: String): List<String> {
        // For example, "a, b ,," splits into ["a", " b ", "", ""], and the trailing empties are
        // dropped. An empty input gives no items.
        val list = interestsStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        // The trim removes spaces and control characters, so [" b "] becomes ["b"].
        return list.map { it.trim { it <= ' ' } }
    }

    /** The saved interests reach the store, which shows them (bindLayoutWithDb). */
    private fun updateInterests(interests: ArrayList<String>) {
        view?.showLoadingView()
        updateInterestsSubscription = userService.updateInterestsSaveRx(interests)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<Interest>>() {
                    // Only edit mode is left here. The new list reaches the view through the store
                    // observation.
                    override fun onSuccess(saved: List<Interest>) {
                        view?.dismissLoadingView()
                        view?.cleanInputText()
                        view?.hideInputBar()
                        view?.hideDeleteButtons()
                        view?.showEditActionButton()
                    }

                    // Edit mode and the typed text stay in place on failure, so the user can
                    // retry.
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        view?.dismissLoadingView()
                        view?.showToast(text = Error2Message.convertMessage(e))
                    }
                })
    }

    /**
     * The removal is local. It is stored only when finishEditing later saves a list built from
     * `interests`.
     */
    fun deleteInterest(index: Int) {
        val newInterests = ArrayList(interests ?: ArrayList())
        if (index < newInterests.size) {
            newInterests.removeAt(index)
            view?.setInterests(ArrayList(newInterests))
            view?.showDeleteButtons()
            interests = newInterests
        } else {
            // An index past the end logs the error and shows a generic error toast, leaving the
            // list unchanged.
            Timber.e("delete index out of bound")
            view?.showToast(text = null, resId = R.string.message_unknown_error)
        }
    }
}
