/*
 * Shows the user's interests as a list and lets the user edit it through an options-menu toggle.
 * The fragment builds its Dagger component in onCreate, gets its presenter from it, and asks the
 * presenter to bind the layout to stored data once the view exists. The presenter then drives the
 * screen: it flips the menu between Edit and Done, shows or hides the input field and the per-row
 * delete buttons, pushes new lists, and shows a blocking loading dialog. The fragment keeps the
 * last list and the editing flags so it can rebuild the adapter and menu whenever either changes.
 */
package com.melvovio.app.modules.telratix.usersettings.interests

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
import android.widget.ListView
import android.widget.TextView
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.GenericArrayAdapter
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.inflate
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.ActionBarHelper
import com.melvovio.app.modules.telratix.util.TCAnalyticsHelper
import com.melvovio.nbcuus300000594.R

class InterestsFragment : MvpFragment<InterestsView, InterestsPresenter>(), InterestsView {

    companion object {
        /**
         * The id is used to find the item again right after adding it; the order value sets its
         * position among other menu items.
         */
        private const val EDIT_ITEM_ID = 1
        private const val EDIT_ITEM_ORDER = 11

        fun getCallingIntent(): Intent {
            return Intent()
        }
    }

    private lateinit var interestsComponent: InterestsComponent
    private lateinit var rootView: View
    private var loadingDialog: ProgressDialog? = null
    /**
     * Chooses the menu item's title and click action; the presenter changes it through
     * showEditActionButton and showDoneActionButton, both of which rebuild the menu.
     */
    private var editing = false
    private var deleteButtonsShown = false
    /**
     * Last list passed to setInterests; kept so the adapter can be rebuilt when the delete buttons
     * toggle or the view is recreated.
     */
    private var interests = ArrayList<String>()

    override fun createPresenter(): InterestsPresenter {
        return interestsComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        interestsComponent = DaggerInterestsComponent.builder()
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()
        super.onCreate(savedInstanceState)
        // Without this call, the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_interests, container, false)
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The title follows the current editing flag, so each invalidateOptionsMenu call redraws
        // the item as either Done or Edit.
        menu.add(Menu.NONE, EDIT_ITEM_ID, EDIT_ITEM_ORDER, if (editing) com.telratix.loopdmodules.R.string.menu_item_done else R.string.menu_item_edit)
        menu.findItem(EDIT_ITEM_ID).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                if (editing) presenter.finishEditing(rootView.findViewById<EditText>(R.id.interestsInput).text.toString())
                else presenter.startEditing()
                true
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarHelper(context, requireNotNull((activity as AppCompatActivity).supportActionBar)).initActionbar(arguments)
        // The user cannot cancel the dialog; only dismissLoadingView closes it.
        loadingDialog = ProgressDialog(context)
        loadingDialog?.setTitle(com.paging.listview.R.string.loading)
        loadingDialog?.setCancelable(false)
        // The kept list is shown at once, before bindLayoutWithDb supplies data; on first creation
        // it is empty.
        setInterests(interests)
        presenter.bindLayoutWithDb()
    }

    override fun onResume() {
        super.onResume()
        TCAnalyticsHelper(context).log(arguments)
    }

    override fun showEditActionButton() {
        editing = false
        activity?.invalidateOptionsMenu()
    }

    override fun showDoneActionButton() {
        editing = true
        activity?.invalidateOptionsMenu()
    }

    override fun showInputBar() = rootView.findViewById<EditText>(R.id.interestsInput).visible()

    override fun hideInputBar() = rootView.findViewById<EditText>(R.id.interestsInput).gone()

    override fun showDeleteButtons() {
        deleteButtonsShown = true
        setInterests(interests)
    }

    override fun hideDeleteButtons() {
        deleteButtonsShown = false
        setInterests(interests)
    }

    override fun cleanInputText() = rootView.findViewById<EditText>(R.id.interestsInput).setText("")

    override fun setInterests(interests: ArrayList<String>) {
        this.interests = interests
        // Every call makes a new adapter instead of notifying the old one, and that is how the
        // delete-button flag reaches the rows.
        rootView.findViewById<ListView>(R.id.interestsList).adapter = object : GenericArrayAdapter<String>(context!!, interests) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Each row is inflated fresh, and convertView is not reused.
                val row = context.inflate(R.layout.telratix_interest_item, parent)
                row.findViewById<TextView>(R.id.interestName).text = getItem(position)
                val deleteButton = row.findViewById<View>(R.id.deleteButton)
                if (deleteButtonsShown) deleteButton.visible() else deleteButton.gone()
                // The presenter receives the row's position, not its text.
                deleteButton.setOnClickListener { presenter.deleteInterest(position) }
                return row
            }
        }
    }

    override fun showLoadingView() {
        loadingDialog?.show()
    }

    override fun dismissLoadingView() {
        loadingDialog?.dismiss()
    }

    override fun isLoadingViewShowing(): Boolean {
        // Reports false while the dialog has not been created yet.
        return loadingDialog?.isShowing ?: false
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any?) {
        GeneralUtil.showToast(context!!, text, resId, duration, *strParams)
    }
}
