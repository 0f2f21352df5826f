/*
 * Status screen contract: set the status text, run a loading view, and show toasts from text or a
 * resource id.
 */
package com.melvovio.app.modules.telratix.usersettings.status

import android.widget.Toast
import com.hannesdorfmann.mosby3.mvp.MvpView

interface StatusView : MvpView {

    fun setStatus(status: String)

    // Loadings
    fun showLoadingView()
    fun dismissLoadingView()
    fun isLoadingViewShowing() : Boolean

    fun showToast(text: String? = null, resId: Int? = null, duration: Int = Toast.LENGTH_SHORT, vararg strParams : Any)
}
