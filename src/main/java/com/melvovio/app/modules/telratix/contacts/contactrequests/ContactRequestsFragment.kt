/*
 * Lets the user go through pending contact requests one at a time: avatars sit in a ViewPager, and
 * text fields show the name and title of the page in view. The fragment keeps its own list of
 * items beside the pager adapter. The accept and decline buttons pass the current page index to
 * the presenter. The presenter answers with setData, setCurrentItem and removeItem, and removeItem
 * returns which page remains. The component is built in onCreate, and loadData starts once the
 * pager is wired.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.melvovio.app.modules.telratix.contacts.contactrequests.viewmodel.ContactRequestItem
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.nbcuus300000594.R
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil

/**
 * The requests to become a contact: their avatars in a pager, the one shown with its name and
 * title, to accept or decline.
 */
class ContactRequestsFragment : MvpFragment<ContactRequestsView, ContactRequestsPresenter>(), ContactRequestsView {

    private lateinit var contactRequestsComponent: ContactRequestsComponent
    private lateinit var fragmentUtil: FragmentUtil
    private lateinit var rootView: View
    private lateinit var pager: ViewPager
    /**
     * Null until the first setData, so removeItem changes no pages before then.
     */
    private var adapter: ContactRequestAvatarsPagerAdapter? = null
    /**
     * The adapter's list: removing a page removes its item here too.
     */
    private var items: List<ContactRequestItem> = ArrayList()

    private fun injectDependencies() {
        contactRequestsComponent = DaggerContactRequestsComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()
        fragmentUtil = contactRequestsComponent.fragmentUtil()
    }

    override fun createPresenter() = contactRequestsComponent.presenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_contact_requests, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pager = rootView.findViewById(R.id.pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Each page change refreshes the name and title from items at the new position.
            override fun onPageSelected(position: Int) = showItem(position)
        })
        // Both buttons send pager.currentItem, so the order of the list given to setData defines
        // what each index means to the presenter.
        rootView.findViewById<View>(R.id.acceptButton).setOnClickListener { presenter.acceptRequest(pager.currentItem) }
        rootView.findViewById<View>(R.id.declineButton).setOnClickListener { presenter.rejectRequest(pager.currentItem) }
        presenter.loadData()
    }

    private fun showItem(position: Int) {
        // An out-of-range position, such as 0 on an empty list, leaves the text as it was.
        val item = items.getOrNull(position) ?: return
        rootView.findViewById<TextView>(R.id.fullName).text = item.fullName
        rootView.findViewById<TextView>(R.id.fullTitle).text = item.fullTitle
    }

    override fun setData(contactRequestItems: List<ContactRequestItem>) {
        // The ArrayList copy means later changes to the caller's list do not reach items or the
        // adapter.
        items = ArrayList(contactRequestItems)
        adapter = ContactRequestAvatarsPagerAdapter(context, items)
        adapter?.avatarPagerItemClickListener = { presenter.onAvatarItemClick(it) }
        pager.adapter = adapter
        // The first page's text is filled here because onPageSelected does not fire for the page
        // shown at start.
        showItem(0)
    }

    override fun setCurrentItem(position: Int) {
        pager.currentItem = position
    }

    /**
     * Returns the page shown after the removal, or -1 when none is left.
     */
    override fun removeItem(index: Int): Int {
        adapter?.removeView(pager, index)
        // The index is clamped against items.size as read after the removal. For example, if
        // removing index 2 from three items leaves two, current is min(2, 1) = 1. Removing the
        // only item gives min(0, -1) = -1, and nothing is shown.
        val current = Math.min(index, items.size - 1)
        if (current >= 0) {
            pager.currentItem = current
            showItem(current)
        }
        return current
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }

    override fun showLoadingView() {
        fragmentUtil.showLoadingDialog()
    }

    override fun dismissLoadingView() {
        fragmentUtil.dismissLoadingDialog()
    }

    override fun isLoadingViewShowing() = fragmentUtil.isLoadingDialogShowing()

    override fun closePage() {
        // isAdded keeps finish from being called on a fragment that has no activity.
        if (isAdded) activity.finish()
    }
}
