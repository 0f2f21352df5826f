/*
 * Feeds the note card its content by watching the contact's notes in the database through
 * UserService and showing the first note's message or the empty hint. attachView initializes the
 * service, and detachView releases it and cancels the subscriptions, so loadData should run while
 * a view is attached.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.melvovio.app.modules.telratix.service.UserService

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class NoteCardPresenter(private val contactId: Long, private val userService: UserService): MvpBasePresenter<NoteCardView>() {
    private var noteFromDbSubscription: Subscription? = null
    private var noteSubscription: Subscription? = null

    override fun attachView(view: NoteCardView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        noteFromDbSubscription?.unsubscribe()
        noteSubscription?.unsubscribe()
    }

    fun loadData() {
        bindLayoutWithDb()
    }

    private fun bindLayoutWithDb() {
        // Each emitted list is handled on the main thread, and only the first note counts. An
        // empty list, or a first message that is null or empty, shows the hint; a first message of
        // "Call back" sets that text and hides the hint.
        noteFromDbSubscription = userService.getNotesByContactIdFromDbRx(contactId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    notes ->
                    val message = if (notes.isEmpty()) null else notes[0].message
                    if (message.isNullOrEmpty()) {
                        view?.showNoDataView()
                    }
                    else {
                        view?.setNote(message!!)
                        view?.hideNoDataView()
                    }
                }
    }

    fun onCardClick() {
        view?.openNoteEditDialog(contactId)
    }
}
