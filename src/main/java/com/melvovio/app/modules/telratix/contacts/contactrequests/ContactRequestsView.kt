/*
 * Screen contract the presenter calls: it shows and removes request items, shows toasts and shows
 * a loading view whose visibility the presenter reads to ignore repeated actions.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests

import android.widget.Toast
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.melvovio.app.modules.telratix.contacts.contactrequests.viewmodel.ContactRequestItem

interface ContactRequestsView : MvpView {

    fun setData(contactRequestItems: List<ContactRequestItem>)

    fun setCurrentItem(position: Int)

    /**
     * A negative result makes the presenter close the page.
     */
    fun removeItem(index: Int): Int

    fun showToast(text: String? = null, resId: Int? = null, duration:Int = Toast.LENGTH_SHORT, vararg strParams: Any)

    fun showLoadingView()

    fun dismissLoadingView()

    fun isLoadingViewShowing(): Boolean

    fun closePage()
}
