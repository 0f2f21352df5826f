/*
 * Full-screen dialog that lists discovered attendees and lets the user change privacy, discovery
 * distance and the search text. onCreate builds a Dagger component from this fragment's context
 * and activity and takes the presenter and fragment utility from it. onViewCreated attaches the
 * view, wires the lists, switch, radio group and search field to presenter calls, then asks the
 * presenter to bind and load. The presenter drives the screen back through the DiscoverView
 * methods below and is detached when the view is destroyed. A Bluetooth-enable request is kept as
 * a one-shot callback that onActivityResult answers.
 */
package com.melvovio.app.modules.telratix.discover

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.RxPermissionsModule
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.discover.discoveredprofiles.DiscoveredProfilesFragment
import com.melvovio.app.modules.telratix.discover.viewmodel.DiscoveredAttendeeItem
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.Navigation
import com.melvovio.nbcuus300000594.R
import it.sephiroth.android.library.widget.HListView

/**
 * The discovered attendees, as avatars and as cards, with the privacy and distance settings and
 * the search; a card opens the attendees' profiles.
 */
class DiscoverFragment : DialogFragment(), DiscoverView {

    companion object {
        const val TAG = "DiscoverFragment"
        /**
         * Request code that onActivityResult matches to pick out the Bluetooth-enable result.
         */
        private const val REQUEST_ENABLE_BT = 1

        fun newInstance(): DiscoverFragment {
            return DiscoverFragment()
        }
    }

    private lateinit var presenter: DiscoverPresenter
    private lateinit var fragmentUtil: FragmentUtil
    private lateinit var rootView: View
    /**
     * Set by requestEnableBluetooth and cleared once onActivityResult has called it.
     */
    private var enableBluetoothCallback: ((Boolean) -> Unit)? = null
    /**
     * True while the presenter sets the switches, so that only the user's changes reach it.
     */
    private var settingSwitches = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! and activity!! throw if the fragment is not attached; onCreate runs after
        // attachment, and each fragment instance builds its own component here.
        val component = DaggerDiscoverComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .discoverModule(DiscoverModule(context!!))
                .userServiceModule(UserServiceModule(context!!))
                .realmHandlerModule(RealmHandlerModule(context!!))
                .tcDbServiceModule(TcDbServiceModule(context!!))
                .rxPermissionsModule(RxPermissionsModule(activity!!))
                .build()
        presenter = component.presenter()
        fragmentUtil = component.fragmentUtil()
        // setStyle has to come before the dialog is created, which onCreate precedes; theme 0
        // keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_discover, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before any listener or data call, so presenter callbacks during
        // bindLayoutWithDb and loadData have a view to reach.
        presenter.attachView(this)
        // Both lists share this listener and, through setData, the same item list, so a position
        // means the same attendee in either list.
        val onItemClick = AdapterView.OnItemClickListener { _, _, position, _ -> presenter.onDiscoveredUserItemClick(position) }
        rootView.findViewById<HListView>(R.id.usersList).onItemClickListener = onItemClick
        rootView.findViewById<HListView>(R.id.avatarsList).onItemClickListener = onItemClick
        // The switch shows privacy, the inverse of discoverability: turning it on sends
        // updateDiscoverable(false).
        rootView.findViewById<Switch>(R.id.privacySwitch).setOnCheckedChangeListener { _, isChecked ->
            if (!settingSwitches) presenter.updateDiscoverable(!isChecked)
        }
        // Any checked id other than distanceEvent, such as distanceNearby, sends false.
        rootView.findViewById<RadioGroup>(R.id.distanceGroup).setOnCheckedChangeListener { _, checkedId ->
            if (!settingSwitches) presenter.updateDiscoverDistance(checkedId == R.id.distanceEvent)
        }
        // Each edit sends the whole current text, not just the change.
        rootView.findViewById<EditText>(R.id.searchText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) = presenter.filterDiscoveredAttendees(s.toString())
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        presenter.bindLayoutWithDb()
        presenter.loadData()
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog; the safe calls then skip the
        // full-screen sizing.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        // Detaches while rootView is still in place, before super tears the view down.
        presenter.detachView(false)
        super.onDestroyView()
    }

    override fun setPrivacy(isPrivacyOn: Boolean) {
        settingSwitches = true
        rootView.findViewById<Switch>(R.id.privacySwitch).isChecked = isPrivacyOn
        settingSwitches = false
    }

    override fun setDistance(isDiscoverByEvent: Boolean) {
        settingSwitches = true
        // Checking one button unchecks the other in the group and fires the group listener, which
        // the flag keeps quiet.
        rootView.findViewById<RadioButton>(if (isDiscoverByEvent) R.id.distanceEvent else R.id.distanceNearby).isChecked = true
        settingSwitches = false
    }

    override fun setData(discoveredAttendeeItems: MutableList<DiscoveredAttendeeItem>) {
        // Both adapters get the same list instance, so card and avatar positions line up.
        rootView.findViewById<HListView>(R.id.usersList).adapter = DiscoveredUsersAdapter(activity!!, discoveredAttendeeItems)
        rootView.findViewById<HListView>(R.id.avatarsList).adapter = DiscoveredAvatarsAdapter(activity!!, discoveredAttendeeItems)
    }

    override fun setHasMoreData(hasMore: Boolean) {
    }

    override fun navigateToDiscoveredProfilesPage(keyword: String, initPosition: Int) {
        Navigation.open(activity, DiscoveredProfilesFragment.getCallingIntent(keyword, initPosition),
                Navigation.TELRATIX_DISCOVERED_PROFILES, getString(R.string.discover_title))
    }

    override fun showSearchBar() = rootView.findViewById<EditText>(R.id.searchText).visible()

    override fun hideSearchBar() = rootView.findViewById<EditText>(R.id.searchText).gone()

    override fun showLoadingView() = fragmentUtil.showLoadingDialog()

    override fun dismissLoadingView() = fragmentUtil.dismissLoadingDialog()

    override fun isLoadingViewShowing(): Boolean = fragmentUtil.isLoadingDialogShowing()

    override fun showNoDataEventView() = showNoData(R.string.discover_no_results_event)

    override fun showNoDataNearbyView() = showNoData(R.string.discover_no_results_nearby)

    /**
     * Shared by the event and nearby empty states; only the message differs.
     */
    private fun showNoData(resId: Int) {
        rootView.findViewById<TextView>(R.id.noDataText).setText(resId)
        rootView.findViewById<TextView>(R.id.noDataText).visible()
    }

    override fun hideNoDataView() = rootView.findViewById<TextView>(R.id.noDataText).gone()

    override fun requestEnableBluetooth(callback: (Boolean) -> Unit) {
        enableBluetoothCallback = callback
        // The system asks the user to turn Bluetooth on, and the answer comes back to
        // onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // Any result except RESULT_CANCELED counts as enabled; the callback is cleared so it
            // fires once per request.
            enableBluetoothCallback?.invoke(resultCode != Activity.RESULT_CANCELED)
            enableBluetoothCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        // context!! throws if the fragment has been detached.
        GeneralUtil.showToast(context!!, text, resId, duration, *strParams)
    }

    override fun showCroutonWithVibrate(text: String?, resId: Int?, vararg strParams: Any) {
        GeneralUtil.showCrouton(activity, text, resId, null, *strParams)
        GeneralUtil.vibrate(context)
    }
}
