/*
 * Defines what a badge-sync presenter can ask of its screen: switch among three panels, request
 * Bluetooth with a follow-up callback, show a toast, and close the page.
 */
package com.melvovio.app.modules.telratix.usersettings.badgesync

import android.widget.Toast
import com.hannesdorfmann.mosby3.mvp.MvpView

interface BadgeSyncView : MvpView {
    fun showPlaceBadgeView()
    fun showSyncingView()
    fun showSyncCompletedView()
    fun requestEnableBluetooth(callback: () -> Unit)
    fun showToast(text: String? = null, resId: Int? = null, duration: Int = Toast.LENGTH_SHORT, vararg strParams: Any)
    fun closePage()
}
