/*
 * Shows discovered attendee profiles one per page in a ViewPager and forwards user actions to a
 * Mosby MVP presenter. onCreate reads a keyword and start page from the arguments and builds the
 * Dagger component before super.onCreate, so createPresenter can use it. onViewCreated sets up the
 * action bar and an empty pager, then calls presenter.bindLayoutWithDb. After that, the presenter
 * pushes item lists through setData. Page selection, reaching the last page and the per-item
 * buttons all report an index back to the presenter.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.LocationGetter
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.melvovio.app.modules.telratix.contactprofile.ContactProfileFragment
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.ActionBarHelper
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.Navigation
import com.melvovio.nbcuus300000594.R

class DiscoveredProfilesFragment : MvpFragment<DiscoveredProfilesView, DiscoveredProfilesPresenter>(),
        DiscoveredProfilesView {

    companion object {
        private const val ARG_KEYWORD = "ARG_KEYWORD"
        private const val ARG_INIT_POSITION = "ARG_INIT_POSITION"

        /**
         * Puts both values into the intent's extras under the same keys that onCreate later reads
         * from the fragment arguments.
         */
        fun getCallingIntent(keyword: String, initPosition: Int): Intent {
            val intent = Intent()
            intent.putExtras(Bundle().apply {
                putString(ARG_KEYWORD, keyword)
                putInt(ARG_INIT_POSITION, initPosition)
            })
            return intent
        }
    }

    private lateinit var discoveredProfilesComponent: DiscoveredProfilesComponent
    /**
     * Nullable and replaced on every setData call, so it always refers to the adapter currently on
     * the pager.
     */
    private var discoveredUsersAdapter: DiscoveredUserProfilePagerAdapter? = null
    private lateinit var fragmentUtil: FragmentUtil
    /**
     * The last page the user selected. setData reapplies it, so a refreshed list keeps the user on
     * page 3 instead of jumping back to 0.
     */
    private var currentPagerPosition = 0

    //region View Binding
    private lateinit var rootView: View
    //endregion

    //region Dependency Injection.......................................................................
    private fun injectDependencies(keyword: String, initPosition: Int) {
        // Modules get context and activity, so this must run while the fragment is attached, as it
        // is in onCreate.
        discoveredProfilesComponent = DaggerDiscoveredProfilesComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .discoveredProfilesModule(DiscoveredProfilesModule(keyword, initPosition))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .rxPermissionsModule(RxPermissionsModule(activity))
                .build()

        fragmentUtil = discoveredProfilesComponent.fragmentUtil()
    }
    //endregion

    //region Lifecycle..................................................................................
    override fun createPresenter(): DiscoveredProfilesPresenter {
        // Relies on injectDependencies having set the lateinit component; calling this earlier
        // throws UninitializedPropertyAccessException.
        return discoveredProfilesComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fallback values used when the fragment has no arguments bundle.
        var keyword = ""
        var initPosition = 0
        arguments?.let {
            keyword = it.getString(ARG_KEYWORD)
            initPosition = it.getInt(ARG_INIT_POSITION)
        }
        injectDependencies(keyword, initPosition)
        // Injection comes first, so the component exists before the base class can ask for a
        // presenter.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_discovered_profiles, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTheme()
        initViews()
        // Runs after the pager and its adapter exist, so data the presenter delivers has a view to
        // land in.
        presenter.bindLayoutWithDb()
    }
    //endregion

    fun initTheme() {

    }

    fun initViews() {
        (activity as AppCompatActivity).supportActionBar.let {
            // requireNotNull throws IllegalArgumentException if the host activity has no support
            // action bar. The cast fails if the host is not an AppCompatActivity.
            ActionBarHelper(context, requireNotNull(it)).initActionbar(arguments)
        }

        /**
         * Create an adapter
         */
        discoveredUsersAdapter = DiscoveredUserProfilePagerAdapter(context, ArrayList())
        rootView.findViewById<ViewPager>(R.id.pager).adapter = discoveredUsersAdapter

        rootView.findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
                // With 10 items, selecting index 9 triggers onLastItemSelected(9). The count is
                // read from whichever adapter is currently set.
                if (position == rootView.findViewById<ViewPager>(R.id.pager).adapter.count - 1) {
                    presenter.onLastItemSelected(position)
                }
            }

        })
    }

    //region MvpView Overrides..........................................................................
    override fun setData(discoveredAttendeeItems: List<DiscoveredAttendeeItem>) {
        // A fresh adapter is built per call instead of updating the old one, so the button
        // listener below must be attached again each time.
        discoveredUsersAdapter = DiscoveredUserProfilePagerAdapter(context, discoveredAttendeeItems)
        rootView.findViewById<ViewPager>(R.id.pager).adapter = discoveredUsersAdapter

        //region Handle Adapter buttons click...........................................................
        discoveredUsersAdapter?.setOnItemButtonsClickListener(object : DiscoveredUserProfilePagerAdapter.OnItemButtonsClickListener {
            override fun onSendRequestButtonClick(index: Int) {
                presenter.sendRequestAsync(index)
            }

            override fun onGoProfilePageButtonClick(index: Int) {
                presenter.goToContactProfile(index)
            }
        })
        //endregion

        setCurrentPosition(currentPagerPosition)
    }

    override fun setCurrentPosition(position: Int) {
        rootView.findViewById<ViewPager>(R.id.pager).setCurrentItem(position, false)
    }

    override fun getDeviceLocation(callback: LocationGetter.LocationResult) {
        // A new LocationGetter is used per request, and the result arrives asynchronously through
        // the callback.
        LocationGetter().getLocation(context, callback)
    }

    override fun navigateToContactProfilePage(contactUserId: Long) {
        // Open contact profile page
        Navigation.open(
                activity,
                ContactProfileFragment.getCallingIntent(contactUserId),
                Navigation.TELRATIX_CONTACT_PROFILE,
                getString(com.telratix.loopdmodules.R.string.page_title_contact_profile))
    }

    override fun showLoadingView() {
        // Loading-dialog calls are delegated to the FragmentUtil built with this fragment in
        // FragmentUtilModule.
        fragmentUtil.showLoadingDialog()
    }

    override fun dismissLoadingView() {
        fragmentUtil.dismissLoadingDialog()
    }

    override fun isLoadingViewShowing(): Boolean {
        return fragmentUtil.isLoadingDialogShowing()
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        // Either literal text or a string resource id is passed on, along with the format
        // arguments, to GeneralUtil.
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }
    //endregion
}
