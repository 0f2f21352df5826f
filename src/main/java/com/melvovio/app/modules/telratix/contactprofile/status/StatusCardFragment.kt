/*
 * Shows one contact's status on a card, with a loading spinner and, when no status is found, a
 * hint that uses the contact's first name. newInstance stores the contact id in the arguments, and
 * onCreate reads it and builds the Dagger component. createPresenter reads that component, so it
 * must exist before Mosby asks for the presenter, which is why injection runs before
 * super.onCreate. onViewCreated applies the theme and starts loading, and the presenter then calls
 * the view methods below to fill the card.
 */
package com.melvovio.app.modules.telratix.contactprofile.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R

class StatusCardFragment : MvpFragment<StatusCardView, StatusCardPresenter>(), StatusCardView {

    /**
     * Set in onCreate; reading it earlier, for example through createPresenter, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var statusCardComponent: StatusCardComponent
    private lateinit var fragmentUtil: FragmentUtil
    private lateinit var rootView: View

    private fun injectDependencies(contactId: Long) {
        statusCardComponent = DaggerStatusCardComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .statusCardModule(StatusCardModule(contactId))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()
        fragmentUtil = statusCardComponent.fragmentUtil()
    }
    override fun createPresenter() = statusCardComponent.presenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stays 0 when there are no arguments, as when the fragment is created without
        // newInstance, and getLong also returns 0 for a missing key; the presenter then queries
        // contact id 0.
        var contactId = 0L
        arguments?.let {
            contactId = it.getLong(ARG_CONTACT_ID)
        }

        injectDependencies(contactId)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Every view callback looks up its widgets from rootView, so callbacks that arrive before
        // this assignment fail on the lateinit.
        rootView = inflater.inflate(R.layout.telratix_fragment_status_card, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTheme()
        presenter.loadData()
    }

    fun initTheme() {
        // The first call themes the listed views by id; the second recolors only the card
        // background and icon.
        ViewThemeHelper.initViewThemeById("DARK", rootView, android.support.v4.R.id.title, R.id.line, R.id.tv_users,
                R.id.cardTitle, R.id.noDataButton, R.id.cardHint)
        ViewThemeHelper.changeViewBackgroundColor(rootView,
                LO.getLo("buttonBackgroundColor"), R.id.cardBackground, R.id.cardIcon)
    }

    override fun setStatus(status: String) {
        rootView.findViewById<TextView>(R.id.statusText).text = status
    }

    override fun showNoDataView(firstName: String) {
        // Fills the hint template with the contact's first name before showing it.
        rootView.findViewById<TextView>(R.id.noStatusHint).text = String.format(getString(com.telratix.loopdmodules.R.string.ask_add_status_hint), firstName)
        rootView.findViewById<TextView>(R.id.noStatusHint).visible()
    }

    override fun hideNoDataView() {
        rootView.findViewById<TextView>(R.id.noStatusHint).gone()
    }

    override fun showLoadingView() {
        rootView.findViewById<ProgressBar>(R.id.loadingView).visible()
    }

    override fun hideLoadingView() {
        rootView.findViewById<ProgressBar>(R.id.loadingView).gone()
    }

    override fun isLoadingViewShowing(): Boolean {
        // Loading state is read straight from the spinner's visibility: only VISIBLE counts, while
        // GONE and INVISIBLE both read as not loading.
        return rootView.findViewById<ProgressBar>(R.id.loadingView).visibility == View.VISIBLE
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }

    companion object {

        const val TAG = "StatusCardFragment"

        private const val ARG_CONTACT_ID = "ARG_CONTACT_ID"

        /**
         * The contact id travels in the arguments so the system can recreate the fragment with it.
         */
        fun newInstance(contactId: Long): StatusCardFragment {
            val fragment = StatusCardFragment()
            val args = Bundle()
            args.putLong(ARG_CONTACT_ID, contactId)
            fragment.arguments = args
            return fragment
        }
    }
}
