/*
 * Screen contract the presenter drives through its place-badge, syncing and result states. Each
 * message method takes either literal text or a string resource id, and both default to null.
 */
package com.melvovio.app.modules.telratix.usersettings.badgecontacts

import android.widget.Toast
import com.hannesdorfmann.mosby3.mvp.MvpView

interface DownloadBadgeContactsView : MvpView {
    fun showPlaceBadgeView()
    fun showSyncingView()
    fun showSyncCompletedView()
    fun showPositiveRetryAlertDialog(message: String? = null, messageId: Int? = null)
    fun requestEnableBluetooth(callback: () -> Unit)
    fun closePage()
    fun haveInternet(): Boolean
    fun showToast(message: String? = null, messageId: Int? = null, toastLength: Int = Toast.LENGTH_SHORT, vararg paramStrings: Any)
}
