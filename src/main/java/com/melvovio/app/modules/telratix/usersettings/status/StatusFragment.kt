/*
 * Status editing screen. It builds its own Dagger component, takes its presenter from it, shows
 * the stored status in an EditText and sends the edited text when the Save menu item is tapped.
 * Results come back through setStatus, a non-cancelable progress dialog and toasts.
 * createPresenter reads statusComponent, so onCreate injects dependencies before calling the base
 * class. The presenter's bindLayoutWithDb runs only once the view exists, because setStatus looks
 * up the text field in rootView.
 */
package com.melvovio.app.modules.telratix.usersettings.status

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.ActionBarHelper
import com.melvovio.app.modules.telratix.util.TCAnalyticsHelper
import com.melvovio.nbcuus300000594.R

class StatusFragment : MvpFragment<StatusView, StatusPresenter>(), StatusView {

    companion object {
        const val TAG = "StatusFragment"

        /**
         * Menu id and order of the only item this fragment adds. The id is used again to look the
         * item up.
         */
        private val SAVE_ITEM_ID = 1
        private val SAVE_ITEM_ORDER = 11

        /**
         * Every access returns a new Intent with no target or extras.
         */
        val callingIntent: Intent
            get() = Intent()
    }

    /**
     * Set in onCreate before the base class asks createPresenter for it.
     */
    private lateinit var statusComponent: StatusComponent
    private lateinit var rootView: View
    private var loadingDialog: ProgressDialog? = null

    /**
     * Dependencies
     */
    private fun injectDependencies() {
        val daggerBuilder = DaggerStatusComponent.builder()
                .statusModule(StatusModule())
        // All three modules are built from the fragment's context, so this must run after the
        // fragment is attached.
        statusComponent = daggerBuilder
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()
    }

    override fun createPresenter(): StatusPresenter {
        return statusComponent.presenter()
    }

    /**
     * Fragment Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        // Must come after injectDependencies, or createPresenter would read an uninitialised
        // lateinit.
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and no Save item appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_status, container, false)
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, SAVE_ITEM_ID, SAVE_ITEM_ORDER, com.telratix.loopdmodules.R.string.menu_item_save)
        val saveItem = menu.findItem(SAVE_ITEM_ID)
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        saveItem.setOnMenuItemClickListener {
            // The text is read at tap time. Returning true marks the click as handled.
            presenter.updateStatus(rootView.findViewById<EditText>(R.id.statusText).text.toString())
            true
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        presenter.bindLayoutWithDb()
    }

    /**
     * MVP Overriden Methods
     */

    override fun setStatus(status: String) {
        // This replaces whatever is in the field, including unsaved edits.
        rootView.findViewById<EditText>(R.id.statusText).setText(status)
    }

    /**
     * Initialization Helpers
     */

    fun initViews() {
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        // The cast fails if the host is not an AppCompatActivity, and requireNotNull throws if it
        // has no support action bar.
        ActionBarHelper(context, requireNotNull(supportActionBar)).initActionbar(arguments)
        initLoadingView()
    }

    override fun onResume() {
        super.onResume()
        // Logs once per resume, using the fragment's arguments.
        TCAnalyticsHelper(context).log(arguments)
    }

    /**
     * Loading View
     */
    private fun initLoadingView() {
        // A new dialog is made each time the view is created. Before that, the loading calls do
        // nothing because of the ?. calls.
        loadingDialog = ProgressDialog(context)
        loadingDialog?.setTitle(com.paging.listview.R.string.loading)
        loadingDialog?.isIndeterminate = false
        // Since the dialog cannot be cancelled, only dismissLoadingView closes it.
        loadingDialog?.setCancelable(false)
    }

    override fun showLoadingView() {
        loadingDialog?.show()
    }

    override fun dismissLoadingView() {
        loadingDialog?.dismiss()
    }

    override fun isLoadingViewShowing(): Boolean {
        // Returns false when the dialog has not been created yet.
        return loadingDialog?.isShowing ?: false
    }

    override fun showToast(text: String?, resId: Int?, duration : Int, vararg strParams: Any) {
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }
}
