/*
 * Drives the note edit dialog for one contact: it shows the stored note and saves edited text
 * through UserService. attachView starts the service, and detachView releases it and cancels both
 * subscriptions, so bindLayoutWithDb and updateNote belong between those calls. Results are
 * handled on the Android main thread. updateNote uses the view's loading indicator to refuse a
 * second save while one is running.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.error2message.Error2Message
import com.melvovio.app.modules.telratix.api.model.AddNoteResponse
import com.melvovio.app.modules.telratix.service.UserService
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class NoteEditDialogPresenter(internal val contactId: Long,
                              internal val userService: UserService) : MvpBasePresenter<NoteEditDialogView>() {

    /**
     * Kept so detachView can cancel a save still in flight; each accepted updateNote replaces it.
     */
    internal var noteSubscription: Subscription? = null
    private var noteFromDbSubscription: Subscription? = null

    override fun attachView(view: NoteEditDialogView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        if (noteFromDbSubscription != null) noteFromDbSubscription!!.unsubscribe()
        if (noteSubscription != null) noteSubscription!!.unsubscribe()
    }

    fun bindLayoutWithDb() {
        // Shows the first stored note's message, or an empty string when the list is empty or that
        // first message is null or empty.
        noteFromDbSubscription = userService.getNotesByContactIdFromDbRx(contactId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { notes ->
                    if (!notes.isEmpty() && !notes[0].message.isNullOrEmpty()) {
                        val note = notes[0].message!!
                        view?.setNote(note)
                    } else {
                        view?.setNote("")
                    }
                }
    }

    fun updateNote(nodeText: String) {
        doIfNotLoading {
            view?.showLoadingView()
            //show something to let user know we are working on this
            noteSubscription = userService.
                    addNoteSaveRx(contactId, nodeText)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleSubscriber<AddNoteResponse>() {
                        override fun onSuccess(response: AddNoteResponse) {
                            view?.dismissLoadingView()
                            view?.dismissWithTransition()
                        }

                        // A failed save is logged and shown as a toast, and the dialog then closes
                        // just as on success.
                        override fun onError(e: Throwable) {
                            Timber.e(e)
                            view?.showToast(Error2Message.convertMessage(e))
                            view?.dismissLoadingView()
                            view?.dismissWithTransition()
                        }
                    })
        }
    }

    /**
     * Runs task unless the view reports its loading indicator is showing; with no view attached
     * isLoading is null, so task still runs.
     */
    private fun doIfNotLoading(task: () -> Unit) {
        val isLoading = view?.isLoadingViewShowing()
        if (isLoading != null && isLoading) {
            Timber.d("Is loading... ignore action")
        } else task()
    }
}
