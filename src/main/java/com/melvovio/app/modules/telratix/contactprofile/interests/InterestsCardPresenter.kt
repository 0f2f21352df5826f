/*
 * Loads a contact's interest names from the database through the user service and pushes them to
 * the card view, or shows a no-data state with the contact's first name when there are none. The
 * service is initialised on attach and released on detach, where the database subscription is also
 * cancelled. The names cached by the last load are what a later card click hands to the dialog.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.melvovio.app.modules.telratix.service.UserService
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class InterestsCardPresenter(private val contactId: Long, private val userService: UserService) : MvpBasePresenter<InterestsCardView>() {
    private var contactsSubscription: Subscription? = null
    private var interests: List<String>? = null

    override fun attachView(view: InterestsCardView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        contactsSubscription?.unsubscribe()
    }

    fun bindLayoutWithDb() {
        contactsSubscription = userService.getInterestsByEtouchesIdFromDbRx(contactId).observeOn(AndroidSchedulers.mainThread()).subscribe { interestModels ->
            interests = interestModels.map { it.name }

            // A null list gives false through the elvis, so null and empty both take the no-data
            // branch.
            if (interests?.isNotEmpty() ?: false) {
                view?.setInterests(interests!!)
                view?.hideNoDataView()
            }
            else {
                // The contact is read synchronously inside the callback, on the main thread chosen
                // by observeOn.
                val contact = userService.getContactByEtouchesIdFromDb(contactId)
                val firstName = contact.firstname
                view?.showNoDataView(firstName)
            }
        }
    }

    fun onCardClick() {
        interests?.apply {
            // Does nothing until a load has set the cache, and copies it because the view needs an
            // ArrayList.
            view?.openInterestsDialog(ArrayList(this))
        }
    }
}
