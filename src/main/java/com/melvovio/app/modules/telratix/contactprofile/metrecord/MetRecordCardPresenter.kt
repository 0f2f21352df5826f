/*
 * Loads one contact by id from the local database through UserService and pushes its formatted met
 * time and location to the view on the main thread. attachView initialises the service, and
 * detachView releases it and cancels the load. onCardClick does nothing until bindLayoutWithDb has
 * cached a contact.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.telratix.loopdmodules.model.Contact
import com.melvovio.app.modules.telratix.service.UserService
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class MetRecordCardPresenter(private val contactId: Long, private val userService: UserService)
    : MvpBasePresenter<MetRecordCardView>() {

    /**
     * Held so detachView can cancel a pending load.
     */
    private var contactsSubscription: Subscription? = null
    /**
     * Last contact emitted by the database query; null until the first emission.
     */
    private var contact: Contact? = null

    override fun attachView(view: MetRecordCardView?) {
        super.attachView(view)
        userService.init()

    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        contactsSubscription?.unsubscribe()

    }

    fun bindLayoutWithDb() {
        contactsSubscription = userService.getContactByEtouchesIdFromDbRx(contactId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { contact ->
                    this.contact = contact


                    val timeMet = contact?.timeMet
                    if (timeMet != null) {
                        val dateFormat = SimpleDateFormat("'Met at' HH:mm 'on' MMM d, yyyy", Locale.getDefault())
                        val timeZone = contact?.timeZone

                        if (timeZone != null) {
                            // The stored zone is appended to "GMT", so "+02:00" gives "GMT+02:00";
                            // otherwise the device default zone applies.
                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone))
                        }

                        val metTimeText = dateFormat.format(timeMet)
                        view?.setMetTime(metTimeText)
                    }

                    val location = contact?.location
                    if (location != null) {
                        view?.showMap(location.lat, location.lng)
                    }

                }
    }

    /**
     * Forwards the cached values to the view, and any of them may be null.
     */
    fun onCardClick() {
        contact?.let {
            view?.openMetRecordDialog(it.timeMet, it.timeZone,
                    it.location?.lat, it.location?.lng)
        }

    }

}
