/*
 * Hosts the badge-contact download screen. It builds its Dagger component in onCreate, hands out
 * that component's presenter, and acts as the view the presenter drives. The presenter starts
 * detection on resume and stops it on pause. In between, it switches among three panels, raises a
 * retry dialog, asks for Bluetooth to be turned on and can close the activity. The Bluetooth
 * request is a round trip through startActivityForResult, and the pending callback is kept in a
 * field until the result arrives.
 */
package com.melvovio.app.modules.telratix.usersettings.badgecontacts

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R

/**
 * Reads the exchanged contacts from the user's badge and uploads them; shares the badge sync page's
 * layout.
 */
class DownloadBadgeContactsFragment : MvpFragment<DownloadBadgeContactsView, DownloadBadgeContactsPresenter>(), DownloadBadgeContactsView {

    private lateinit var rootView: View
    private lateinit var component: DownloadBadgeContactsComponent
    /**
     * Set by requestEnableBluetooth and cleared once the REQUEST_ENABLE_BT result is handled; a
     * second request made before that result overwrites the first callback.
     */
    private var enableBluetoothCallback: (() -> Unit)? = null

    override fun createPresenter(): DownloadBadgeContactsPresenter {
        return component.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenter reads this lateinit field and would throw
        // UninitializedPropertyAccessException if it ran before this assignment, so the component
        // is built ahead of super.onCreate.
        component = DaggerDownloadBadgeContactsComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .downloadBadgeContactsModule(DownloadBadgeContactsModule(context))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .rxPermissionsModule(RxPermissionsModule(activity))
                .build()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_badge_sync, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewThemeHelper.changeViewColor(rootView, LO.getLo("buttonBackgroundColor"), R.id.badgeIcon, R.id.badgeSyncingIcon)
        ViewThemeHelper.changeViewColor(rootView, Color.BLACK, R.id.syncBadgeLayout)
        // The cast needs an AppCompatActivity host, and requireNotNull throws if that activity has
        // no support action bar.
        ActionBarHelper(context, requireNotNull((activity as AppCompatActivity).supportActionBar)).initActionbar(arguments)
    }

    override fun onResume() {
        // Detection is not restarted while the activity is finishing, for example after closePage
        // has called finish().
        if (!activity!!.isFinishing) presenter.startDetecting()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.stopDetecting()
    }

    override fun showPlaceBadgeView() = showOnly(R.id.placeBadgeView)

    override fun showSyncingView() = showOnly(R.id.badgeSyncingView)

    override fun showSyncCompletedView() = showOnly(R.id.syncBadgeCompletedView)

    /**
     * Shows the panel whose id matches and hides the other two; an id outside these three hides
     * all of them.
     */
    private fun showOnly(id: Int) {
        for (panel in intArrayOf(R.id.placeBadgeView, R.id.badgeSyncingView, R.id.syncBadgeCompletedView)) {
            if (panel == id) rootView.findViewById<View>(panel).visible() else rootView.findViewById<View>(panel).gone()
        }
    }

    /**
     * Retry reads the badge again.
     */
    override fun showPositiveRetryAlertDialog(message: String?, messageId: Int?) {
        // The dialog needs the activity, so nothing is shown once the fragment is detached.
        if (!isAdded) return
        AlertDialog.Builder(activity!!)
                .setMessage(message ?: getString(messageId!!))
                .setPositiveButton(R.string.badge_retry) { _, _ -> presenter.startDetecting() }
                .show()
    }

    override fun requestEnableBluetooth(callback: () -> Unit) {
        enableBluetoothCallback = callback
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // Cancelling the system Bluetooth prompt closes the whole page; any other result runs
            // the stored callback.
            if (resultCode == Activity.RESULT_CANCELED) closePage() else enableBluetoothCallback?.invoke()
            enableBluetoothCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun closePage() {
        if (isAdded) activity!!.finish()
    }

    override fun haveInternet(): Boolean = GeneralUtil.haveInternet(context)

    override fun showToast(message: String?, messageId: Int?, toastLength: Int, vararg paramStrings: Any) {
        GeneralUtil.showToast(context!!, message, messageId, toastLength, *paramStrings)
    }

    companion object {
        /**
         * Request code that ties the onActivityResult branch to the Bluetooth prompt started in
         * requestEnableBluetooth.
         */
        private const val REQUEST_ENABLE_BT = 1

        fun getCallingIntent(): Intent {
            return Intent()
        }
    }
}
