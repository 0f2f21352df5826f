/*
 * Shows one contact's interests on a card backed by InterestsCardPresenter. onCreate reads the
 * contact id from the arguments and builds a component for it, from which createPresenter later
 * takes the presenter. onViewCreated themes the card, wires the tap and asks the presenter to bind
 * from the database. The presenter calls back to fill the comma-joined text, to toggle the no-data
 * hint, or to open the full list in a dialog.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.visible

/**
 * The contact's interests on a card; a tap opens them all in a dialog.
 */
class InterestsCardFragment : MvpFragment<InterestsCardView, InterestsCardPresenter>(), InterestsCardView {

    private lateinit var interestsCardComponent: InterestsCardComponent
    private lateinit var fragmentUtil: FragmentUtil
    private lateinit var rootView: View

    /**
     * Each fragment instance builds its own component, so each card gets its own presenter bound
     * to its own contact id.
     */
    private fun injectDependencies(contactId: Long) {
        interestsCardComponent = DaggerInterestsCardComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .interestsCardModule(InterestsCardModule(contactId))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()
        fragmentUtil = interestsCardComponent.fragmentUtil()
    }

    override fun createPresenter() = interestsCardComponent.presenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without arguments the id falls back to 0. createPresenter reads interestsCardComponent,
        // so injection has to run before the presenter is requested.
        injectDependencies(arguments?.getLong(ARG_CONTACT_ID) ?: 0L)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_interests_card, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewThemeHelper.initViewThemeById("DARK", rootView, R.id.title, R.id.line, R.id.interestText, R.id.cardHint)
        ViewThemeHelper.changeViewBackgroundColor(rootView, LO.getLo("buttonBackgroundColor"), R.id.cardBackground, R.id.cardIcon)
        // A tap anywhere on the root view goes to the presenter, which decides whether to open the
        // dialog.
        rootView.setOnClickListener { presenter.onCardClick() }
        presenter.bindLayoutWithDb()
    }

    override fun showNoDataView(firstName: String) {
        // firstName fills the format argument of interests_no_data_hint.
        rootView.findViewById<TextView>(R.id.cardHint).text = getString(R.string.interests_no_data_hint, firstName)
        rootView.findViewById<TextView>(R.id.cardHint).visible()
    }

    override fun hideNoDataView() {
        rootView.findViewById<TextView>(R.id.cardHint).gone()
    }

    override fun setInterests(interestList: List<String>) {
        // For example, ["Music", "Golf"] shows "Music, Golf", and an empty list sets empty text.
        rootView.findViewById<TextView>(R.id.interestText).text = interestList.joinToString(", ")
    }

    override fun openInterestsDialog(interests: ArrayList<String>) {
        // The dialog goes through the component's FragmentUtil under InterestsDialogFragment.TAG.
        fragmentUtil.showDialogFragment(InterestsDialogFragment.newInstance(interests), InterestsDialogFragment.TAG)
    }

    companion object {
        const val TAG = "InterestsCardFragment"
        private const val ARG_CONTACT_ID = "ARG_CONTACT_ID"

        /**
         * The contact id goes into the arguments, so it is kept when the system recreates the
         * fragment and onCreate reads it back.
         */
        fun newInstance(contactId: Long) = InterestsCardFragment().apply {
            arguments = Bundle().apply { putLong(ARG_CONTACT_ID, contactId) }
        }
    }
}
