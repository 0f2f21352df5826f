/*
 * Declares what the contacts screen must provide to its presenter under Mosby's MVP. That covers
 * navigation to other pages, toasts, loading and empty-state toggles, control of discover mode,
 * and delivery of the contact list and the pending-request count. The presenter drives these
 * calls, and the screen decides how each one appears.
 */
package com.melvovio.app.modules.telratix.contacts

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.melvovio.app.modules.telratix.contacts.viewmodel.ContactItem

interface ContactsView: MvpView {

    fun closePage()
    fun showToast(text: String? = null, resId: Int? = null, duration: Int = 0, vararg strParams: Any?)
    fun haveInternet(): Boolean
    fun showNoDataLayout()
    fun hideNoDataLayout()
    fun attachDiscoverContentView()
    fun startDiscover()
    fun enableDiscover()
    fun disableDiscover()
    fun showLoadingView()
    fun dismissLoadingView()
    fun dismissPullRefreshLoadingView()
    fun isLoadingViewShowing(): Boolean
    fun setContactRequestCount(count: Int)
    fun setData(data: List<ContactItem>)
    fun openSortDialog()
    fun openExportDialog()
    fun navigateToContactProfilePage(contactId: Long)
    fun navigateToContactRequestsPage()
    fun isDiscovering(): Boolean
    fun stopDiscover()
    fun openLoginPage()

}
