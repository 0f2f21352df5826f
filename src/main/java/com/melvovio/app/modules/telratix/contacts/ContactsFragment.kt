/*
 * Shows the contacts in a two-column grid, topped by a full-width requests banner, and forwards
 * each user action to ContactsPresenter. onCreate builds the component before the presenter is
 * needed and turns on the options menu. onViewCreated sets up the adapter and routes the adapter's
 * click, requests and delete streams, plus the sort and discover subjects, to the presenter or to
 * navigation, then calls loadData. The presenter answers through the ContactsView methods: data
 * and request count for the adapter, loading dialogs, the no-data layout, and a discover panel
 * held in a child fragment container.
 */
package com.melvovio.app.modules.telratix.contacts

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.melvovio.app.modules.launcher.Login
import com.melvovio.app.modules.telratix.contactprofile.ContactProfileFragment
import com.melvovio.app.modules.telratix.contacts.exportcontacts.ExportContactsDialogFragment
import com.melvovio.app.modules.telratix.contacts.viewmodel.ContactItem
import com.melvovio.app.modules.telratix.discover.discoverpanel.DiscoverPanelFragment
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.Navigation
import com.melvovio.app.views.SearchBar
import com.melvovio.nbcuus300000594.R
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.visible
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * The networking module's first screen (module 100): the user's contacts in a grid under the
 * requests banner, searched, sorted, refreshed by a pull, exported, and the discover panel.
 */
class ContactsFragment : MvpFragment<ContactsView, ContactsPresenter>(), ContactsView {

    /**
     * These are the orders the sorting dialog can emit through onSortKeyChangedSubject;
     * sortContacts receives them.
     */
    enum class CONTACTS_SORT_KEY { DATE, NAME, TITLE, COMPANY }

    private lateinit var contactsComponent: ContactsComponent
    private lateinit var fragmentUtil: FragmentUtil
    private lateinit var rootView: View
    private lateinit var adapter: ContactsAdapter
    /**
     * Handed to the sorting dialog; its choice reaches sortContacts through the subscription made
     * in onViewCreated.
     */
    private val onSortKeyChangedSubject = PublishSubject.create<CONTACTS_SORT_KEY>()
    /**
     * Handed to the discover panel; any emission removes the panel through stopDiscover.
     */
    private val discoverPanelCompletedSubject = PublishSubject.create<Void>()
    /**
     * Holds the view-bound subscriptions. onDestroyView calls clear rather than unsubscribe, so
     * the composite stays usable when a new view subscribes again.
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Kept so enableDiscover and disableDiscover can toggle the item. It is null until the menu is
     * created, so those calls do nothing before then.
     */
    private var discoverItem: MenuItem? = null
    /**
     * Each text change sends the whole current query to filterContacts, and submitting adds
     * nothing. presenter is read only when a change arrives, not at field creation.
     */
    private val searchBar = SearchBar(object : SearchBar.TextChangedListener {
        override fun textChanged(s: CharSequence, count: Int) = presenter.filterContacts(s.toString())
        override fun onQueryTextSubmit(s: String) {}
    })

    private fun injectDependencies() {
        contactsComponent = DaggerContactsComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .rxPermissionsModule(RxPermissionsModule(activity))
                .build()
        fragmentUtil = contactsComponent.fragmentUtil()
    }

    override fun createPresenter() = contactsComponent.presenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenter reads contactsComponent, so it must exist before super.onCreate;
        // setHasOptionsMenu is what makes onCreateOptionsMenu get called.
        injectDependencies()
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_contacts, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ContactsAdapter(context)
        // Two columns: a contact takes one span and the requests header takes both. For example,
        // the header at position 0 fills row one, and contacts at 1 and 2 share row two.
        val layoutManager = GridLayoutManager(context, 2)
        // The requests banner takes a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                    if (adapter.getItemViewType(position) == ContactsAdapter.TYPE_CONTACT_REQUESTS_HEADER) 2 else 1
        }
        val grid = rootView.findViewById<RecyclerView>(R.id.contactsGrid)
        grid.layoutManager = layoutManager
        grid.adapter = adapter
        // Items with a null id are ignored, both for opening a profile and for deleting.
        subscriptions.add(adapter.getClickObservable().subscribe { it.id?.let { id -> navigateToContactProfilePage(id) } })
        subscriptions.add(adapter.getRequestsClickObservable().subscribe { navigateToContactRequestsPage() })
        subscriptions.add(adapter.getDeleteObservable().subscribe { it.id?.let { id -> presenter.deleteContact(id) } })
        subscriptions.add(onSortKeyChangedSubject.subscribe { presenter.sortContacts(it) })
        subscriptions.add(discoverPanelCompletedSubject.subscribe { stopDiscover() })
        // A pull refresh passes false. The spinner stops only when the presenter calls
        // dismissPullRefreshLoadingView.
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            presenter.updateContactsAndRequestersToDb(false)
        }
        // loadData runs last, after the adapter and subscriptions exist, so the first setData and
        // setContactRequestCount calls have an adapter to update.
        presenter.loadData()
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        searchBar.onCreateOptionsMenu(menu, inflater)
        // Only the discover item is kept. onOptionsItemSelected matches the DISCOVER, SORT and
        // EXPORT ids.
        discoverItem = menu.add(0, DISCOVER, 0, R.string.contacts_discover)
        menu.add(0, SORT, 0, R.string.contacts_sort)
        menu.add(0, EXPORT, 0, R.string.contacts_export)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handled ids return true; any other id returns the superclass's result.
        when (item.itemId) {
            DISCOVER -> presenter.checkLocationPermissionThenAttechDiscoverContentView()
            SORT -> openSortDialog()
            EXPORT -> openExportDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun closePage() {
        // isAdded keeps finish from being called when the fragment is no longer attached to an
        // activity.
        if (isAdded) activity.finish()
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any?) {
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }

    override fun haveInternet() = GeneralUtil.haveInternet(context)

    override fun showNoDataLayout() {
        rootView.findViewById<View>(R.id.noDataLayout).visible()
    }

    override fun hideNoDataLayout() {
        rootView.findViewById<View>(R.id.noDataLayout).gone()
    }

    override fun attachDiscoverContentView() {
        rootView.findViewById<View>(R.id.discoverContainer).visible()
    }

    /**
     * replace puts a new DiscoverPanelFragment under its TAG, which isDiscovering and stopDiscover
     * look up. commitAllowingStateLoss lets this run after state is saved, but the change is then
     * not kept if the activity is restored.
     */
    override fun startDiscover() {
        childFragmentManager.beginTransaction()
                .replace(R.id.discoverContainer, DiscoverPanelFragment.newInstance(discoverPanelCompletedSubject), DiscoverPanelFragment.TAG)
                .commitAllowingStateLoss()
        attachDiscoverContentView()
    }

    override fun enableDiscover() {
        discoverItem?.isEnabled = true
    }

    override fun disableDiscover() {
        discoverItem?.isEnabled = false
    }

    /**
     * True while a panel with that tag is in the child fragment manager. A commit that has not
     * executed yet is not seen by this lookup.
     */
    override fun isDiscovering() = childFragmentManager.findFragmentByTag(DiscoverPanelFragment.TAG) != null

    override fun stopDiscover() {
        // With no panel present, nothing is removed, but the container is still hidden.
        childFragmentManager.findFragmentByTag(DiscoverPanelFragment.TAG)?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        rootView.findViewById<View>(R.id.discoverContainer).gone()
    }

    override fun showLoadingView() {
        fragmentUtil.showLoadingDialog()
    }

    override fun dismissLoadingView() {
        fragmentUtil.dismissLoadingDialog()
    }

    override fun dismissPullRefreshLoadingView() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun isLoadingViewShowing() = fragmentUtil.isLoadingDialogShowing()

    override fun setContactRequestCount(count: Int) {
        // Both this and setData redraw the whole grid with notifyDataSetChanged.
        adapter.contactRequestCount = count
        adapter.notifyDataSetChanged()
    }

    override fun setData(data: List<ContactItem>) {
        adapter.items = data
        adapter.notifyDataSetChanged()
    }

    override fun openSortDialog() {
        fragmentUtil.showDialogFragment(ContactsSortingDialogFragment.newInstance(onSortKeyChangedSubject), ContactsSortingDialogFragment.TAG)
    }

    override fun openExportDialog() {
        fragmentUtil.showDialogFragment(ExportContactsDialogFragment.newInstance(), ExportContactsDialogFragment.TAG)
    }

    override fun navigateToContactProfilePage(contactId: Long) {
        // The intent from getCallingIntent carries the id; the title string comes from the shared
        // library's resources, not this app's R.
        Navigation.open(activity, ContactProfileFragment.getCallingIntent(contactId), Navigation.TELRATIX_CONTACT_PROFILE,
                getString(com.telratix.loopdmodules.R.string.page_title_contact_profile))
    }

    override fun navigateToContactRequestsPage() {
        // The requests page is opened with an empty Intent and carries no extras.
        Navigation.open(activity, Intent(), Navigation.TELRATIX_CONTACT_REQUESTS, getString(R.string.contacts_requests))
    }

    override fun openLoginPage() {
        // Starts login with homebutton set to true, then finishes this page through closePage.
        startActivity(Login.getLoginIntent(activity).putExtra("homebutton", true))
        closePage()
    }

    companion object {
        /**
         * Item ids for the options menu, matched in onOptionsItemSelected.
         */
        private const val DISCOVER = 1
        private const val SORT = 2
        private const val EXPORT = 3
    }
}
