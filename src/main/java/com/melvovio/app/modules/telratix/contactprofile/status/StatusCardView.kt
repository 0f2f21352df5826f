/*
 * Declares the calls a presenter uses to drive a contact's status card: loading and no-data
 * states, the status text, and toast messages by text or resource.
 */
package com.melvovio.app.modules.telratix.contactprofile.status

import android.widget.Toast
import com.hannesdorfmann.mosby3.mvp.MvpView

interface StatusCardView : MvpView {
    fun hideLoadingView()

    fun hideNoDataView()

    fun isLoadingViewShowing(): Boolean

    fun setStatus(status: String)

    fun showLoadingView()

    fun showNoDataView(firstName: String)

    fun showToast(text: String? = null, resId: Int? = null, duration: Int = Toast.LENGTH_SHORT, vararg strParams: Any)
}
