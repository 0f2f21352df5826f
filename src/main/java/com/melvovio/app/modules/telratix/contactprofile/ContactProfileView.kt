/*
 * Lists what the contact profile presenter can ask of its screen: fill in the data, toggle the
 * e-mail and call buttons, and start a call, an e-mail, sharing or the message page.
 * setContactAvatar accepts either an image url or a drawable resource id.
 */
package com.melvovio.app.modules.telratix.contactprofile

import com.hannesdorfmann.mosby3.mvp.MvpView

interface ContactProfileView : MvpView {
    fun showMessageButton()
    fun setContactAvatar(url: String)
    fun setContactAvatar(resId: Int)
    fun setFullName(fullName: String)
    fun setFullTitle(fullTitle: String)
    fun enableEmailButton()
    fun disableEmailButton()
    fun enableCallButton()
    fun disableCallButton()
    fun composeEmail(emailAddress: String)
    fun share(fullName: String)
    fun composePhoneCall(number: String)
    fun navigateToMessagePage(attendeeId: String, pageTitle: String)
    fun getLocalizationString(key: String, defaultResId: Int): String
}
