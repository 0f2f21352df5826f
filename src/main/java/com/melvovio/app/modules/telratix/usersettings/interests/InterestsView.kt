/*
 * Screen contract used by InterestsPresenter: it switches the edit-mode controls, sets the list,
 * and runs a loading view and toasts that take either text or a resource id with format arguments.
 */
package com.melvovio.app.modules.telratix.usersettings.interests

import android.widget.Toast
import com.hannesdorfmann.mosby3.mvp.MvpView

interface InterestsView : MvpView {

    fun showEditActionButton()

    fun showDoneActionButton()

    fun showInputBar()

    fun hideInputBar()

    fun showDeleteButtons()

    fun hideDeleteButtons()

    fun cleanInputText()

    fun setInterests(interests: ArrayList<String>)

    // Loading View
    fun showLoadingView()
    fun dismissLoadingView()
    fun isLoadingViewShowing(): Boolean

    fun showToast(text: String? = null, resId: Int? = null, duration : Int = Toast.LENGTH_SHORT, vararg strParams: Any?)
}
