/*
 * Drives the contact profile page. It watches one database contact, chosen by the id given at
 * construction, and caches the latest emission in contact. On the main thread it pushes the
 * avatar, name, title and button states to the view. The action methods read that cached contact
 * and do nothing until an emission has set it. attachView starts the user service; detachView
 * releases it and ends the database subscription.
 */
package com.melvovio.app.modules.telratix.contactprofile

import android.Manifest
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.melvovio.app.modules.telratix.service.UserService
import com.melvovio.app.utils.Navigation
import com.melvovio.nbcuus300000594.R
import com.tbruyelle.rxpermissions.RxPermissions
import com.telratix.loopdmodules.model.Contact
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Shows the stored contact with this etouches id and acts on it: call, e-mail, message, share.
 */
class ContactProfilePresenter(private val contactId: Long,
                              private val userService: UserService,
                              private val rxPermissions: RxPermissions) : MvpBasePresenter<ContactProfileView>() {

    private var contactSubscription: Subscription? = null
    private var contact: Contact? = null

    /**
     * init here and release in detachView pair the service's calls with the view's attach and
     * detach.
     */
    override fun attachView(view: ContactProfileView?) {
        super.attachView(view)
        userService.init()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        userService.release()
        contactSubscription?.unsubscribe()
    }

    /**
     * The message button shows only where the app has the message page.
     */
    fun init() {
        try {
            // Only the class lookup matters. The message button is shown when the class named by
            // NOTIFI_SEND loads, and a ClassNotFoundException leaves it hidden.
            Class.forName(Navigation.NOTIFI_SEND)
            view?.showMessageButton()
        } catch (e: ClassNotFoundException) {
        }
    }

    fun bindLayoutWithDb() {
        contactSubscription = userService.getContactByEtouchesIdFromDbRx(contactId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { contact ->
                    this.contact = contact
                    // A null emission still clears the cached contact, so the action methods
                    // become no-ops, but the view keeps what it last showed.
                    if (contact == null) return@subscribe
                    val imageUrl = contact.imageurl
                    // A null or empty url falls back to the bundled default image; the !! cannot
                    // throw here because isNullOrEmpty returned false.
                    if (imageUrl.isNullOrEmpty()) view?.setContactAvatar(R.drawable.default_profile_image)
                    else view?.setContactAvatar(imageUrl!!)
                    view?.setFullName(contact.getFullName())
                    view?.setFullTitle(contact.getFullTitle() ?: "")
                    // Each button is enabled only for a non-empty value. For example, email ""
                    // disables the e-mail button.
                    if (contact.email.isNullOrEmpty()) view?.disableEmailButton() else view?.enableEmailButton()
                    if (contact.phonenr.isNullOrEmpty()) view?.disableCallButton() else view?.enableCallButton()
                }
    }

    fun callContact() {
        // Only a null contact or a null number stops here; an empty number goes on to the
        // permission request. The call is composed only when CALL_PHONE is granted.
        val number = contact?.phonenr ?: return
        rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe { granted -> if (granted) view?.composePhoneCall(number) }
    }

    fun sendEmail() {
        // Does nothing when the contact or its e-mail is null; an empty address is still passed
        // on.
        contact?.email?.let { view?.composeEmail(it) }
    }

    fun onMessageButtonClick() {
        // The page gets the constructor's contactId as text, not a value read from the contact,
        // with the full name as its title.
        contact?.let { view?.navigateToMessagePage(contactId.toString(), it.getFullName()) }
    }

    fun share() {
        contact?.let { view?.share(it.getFullName()) }
    }
}
