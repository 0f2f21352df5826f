/*
 * Shows the badge-sync screen and acts as the presenter's view. It builds the Dagger graph before
 * the base onCreate so that createPresenter can return the graph's presenter, and it switches
 * among three panels as the presenter reports progress. Detection starts in onResume and stops in
 * onPause, so scanning runs only while the screen is in front. A request to turn on Bluetooth goes
 * through startActivityForResult. The presenter's follow-up is stored until onActivityResult
 * either runs it or, if the user cancels, finishes the activity.
 */
package com.melvovio.app.modules.telratix.usersettings.badgesync

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.ActionBarHelper
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.modules.telratix.util.TCAnalyticsHelper
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R

class BadgeSyncFragment : MvpFragment<BadgeSyncView, BadgeSyncPresenter>(), BadgeSyncView {

    private lateinit var rootView: View

    private lateinit var badgeSyncComponent: BadgeSyncComponent
    private lateinit var fragmentUtil: FragmentUtil
    /**
     * Holds the presenter's continuation between requestEnableBluetooth and onActivityResult, and
     * is set back to null once that result arrives.
     */
    private var enableBluetoothCallback: (() -> Unit)? = null

    /**
     * Builds the component from modules tied to this fragment, its context and its activity, so it
     * needs the fragment to be attached; the presenter and FragmentUtil both come from this graph.
     */
    private fun injectDependencies() {
        badgeSyncComponent = DaggerBadgeSyncComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .badgeSyncModule(BadgeSyncModule(context))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .rxPermissionsModule(RxPermissionsModule(activity))
                .build()
        fragmentUtil = badgeSyncComponent.fragmentUtil()
    }

    override fun createPresenter(): BadgeSyncPresenter {
        return badgeSyncComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so that badgeSyncComponent is already set when createPresenter
        // reads it.
        injectDependencies()
        super.onCreate(savedInstanceState)
        // Opts in to onCreateOptionsMenu, where the Done item is added.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_badge_sync, container, false)
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the Done item and then looks it up by DONE_ITEM_ID to configure it; tapping it
        // finishes the activity through closePage and returns true to consume the click.
        menu.add(Menu.NONE, DONE_ITEM_ID, DONE_ITEM_ORDER, com.telratix.loopdmodules.R.string.menu_item_done)
        menu.findItem(DONE_ITEM_ID).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                closePage()
                true
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTheme()
        initViews()
    }

    /**
     * Tints both badge icons with the configured button colour and tints the sync layout black.
     */
    fun initTheme() {
        ViewThemeHelper.changeViewColor(rootView, LO.getLo("buttonBackgroundColor"),
                *intArrayOf(R.id.badgeIcon, R.id.badgeSyncingIcon))
        ViewThemeHelper.changeViewColor(rootView, Color.BLACK,
                *intArrayOf(R.id.syncBadgeLayout))
    }

    fun initViews() {
        // The cast throws if the host is not an AppCompatActivity, and requireNotNull throws if it
        // has no support action bar; the fragment arguments drive the bar's setup.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        ActionBarHelper(context, requireNotNull(supportActionBar))
                .initActionbar(arguments)
    }

    override fun onResume() {
        // Skips detection when the activity is already finishing, for example after a cancelled
        // Bluetooth prompt has called closePage in onActivityResult, which runs before onResume.
        if (!activity.isFinishing) {
            presenter.startDetecting()
        }
        super.onResume()
        TCAnalyticsHelper(context).log(arguments)
    }

    override fun onPause() {
        super.onPause()
        // Stops scanning whenever the screen leaves the foreground; onResume starts it again.
        presenter.stopDetecting()
    }

    /**
     * Each of the three show methods leaves one panel visible and sets the other two to gone.
     */
    override fun showPlaceBadgeView() {
        rootView.findViewById<LinearLayout>(R.id.placeBadgeView).visible()
        rootView.findViewById<LinearLayout>(R.id.badgeSyncingView).gone()
        rootView.findViewById<LinearLayout>(R.id.syncBadgeCompletedView).gone()
    }

    override fun showSyncingView() {
        rootView.findViewById<LinearLayout>(R.id.placeBadgeView).gone()
        rootView.findViewById<LinearLayout>(R.id.badgeSyncingView).visible()
        rootView.findViewById<LinearLayout>(R.id.syncBadgeCompletedView).gone()
    }

    override fun showSyncCompletedView() {
        rootView.findViewById<LinearLayout>(R.id.placeBadgeView).gone()
        rootView.findViewById<LinearLayout>(R.id.badgeSyncingView).gone()
        rootView.findViewById<LinearLayout>(R.id.syncBadgeCompletedView).visible()
    }

    /**
     * Stores the callback and opens the system Bluetooth-enable prompt; the answer comes back in
     * onActivityResult under REQUEST_ENABLE_BT.
     */
    override fun requestEnableBluetooth(callback: () -> Unit) {
        enableBluetoothCallback = callback
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }

    override fun closePage() {
        // The isAdded check avoids touching activity when the fragment is no longer attached to
        // one.
        if (isAdded) {
            activity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_CANCELED counts as enabled and runs the stored callback,
        // which is the presenter's startDetecting; the callback is dropped in both cases.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                closePage()
            } else {
                enableBluetoothCallback?.invoke()
            }
            enableBluetoothCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        const val TAG = "BadgeSyncFragment"
        /**
         * Request code matched in onActivityResult for the Bluetooth prompt.
         */
        private val REQUEST_ENABLE_BT = 1

        /**
         * Id used to add and then find the Done menu item; DONE_ITEM_ORDER sets its place in the
         * menu.
         */
        private val DONE_ITEM_ID = 1
        private val DONE_ITEM_ORDER = 11

        /**
         * Returns a bare Intent with no component or extras set.
         */
        fun getCallingIntent(): Intent {
            return Intent()
        }
    }
}
