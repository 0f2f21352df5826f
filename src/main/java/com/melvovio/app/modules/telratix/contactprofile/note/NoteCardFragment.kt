/*
 * Shows a contact's note as a card inside a contact profile, using the MVP pattern. The fragment
 * builds a Dagger component from the contact id, takes its presenter from that component, and
 * renders whatever the presenter pushes back through the NoteCardView methods. onCreate must build
 * the component before the presenter is requested. onViewCreated styles the card, wires the clicks
 * and then asks the presenter to load. A tap on the card goes to the presenter, which calls back
 * into openNoteEditDialog to snapshot the screen and open the edit dialog.
 */
package com.melvovio.app.modules.telratix.contactprofile.note

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.telratix.loopdmodules.realm.RealmHandlerModule
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.ViewUtil
import com.telratix.loopdmodules.util.gone
import com.telratix.loopdmodules.util.visible
import com.melvovio.app.modules.telratix.service.TcDbServiceModule
import com.melvovio.app.modules.telratix.service.UserServiceModule
import com.melvovio.app.modules.telratix.util.FragmentUtil
import com.melvovio.app.modules.telratix.util.FragmentUtilModule
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R

class NoteCardFragment: MvpFragment<NoteCardView, NoteCardPresenter>(), NoteCardView {
    private lateinit var noteCardComponent: NoteCardComponent
    private lateinit var fragmentUtil: FragmentUtil

    /**
     * Set only by newInstance and not stored in the arguments, so a fragment created any other way
     * has it uninitialized; openNoteEditDialog checks for that.
     */
    private lateinit var parentView: View
    private lateinit var rootView: View

    companion object {
        const val TAG = "NoteCardFragment"
        private const val ARG_CONTACT_ID = "ARG_CONTACT_ID"

        fun newInstance(contactId: Long, parentView: View): NoteCardFragment {
            val noteCardFragment = NoteCardFragment()
            noteCardFragment.parentView = parentView
            noteCardFragment.arguments = Bundle()
            // The contact id travels in the arguments Bundle, which the framework keeps when it
            // recreates the fragment, unlike parentView.
            noteCardFragment.arguments.putLong(ARG_CONTACT_ID, contactId)
            return noteCardFragment
        }
    }

    private fun injectDependencies(contactId: Long) {
        noteCardComponent = DaggerNoteCardComponent.builder()
                .fragmentUtilModule(FragmentUtilModule(this))
                .noteCardModule(NoteCardModule(contactId))
                .userServiceModule(UserServiceModule(context))
                .realmHandlerModule(RealmHandlerModule(context))
                .tcDbServiceModule(TcDbServiceModule(context))
                .build()
        fragmentUtil = noteCardComponent.fragmentUtil()
    }

    override fun createPresenter(): NoteCardPresenter {
        return noteCardComponent.presenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the component exists before any base-class call to
        // createPresenter, which would otherwise hit an uninitialized lateinit; a missing
        // arguments Bundle falls back to contact id 0.
        injectDependencies(arguments?.getLong(ARG_CONTACT_ID) ?: 0L)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_fragment_note_card, container, false)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTheme()
        initViews()

        presenter.loadData()
    }

    fun initTheme() {
        // Applies the "DARK" theme to the listed views; the card background and icon then get the
        // colour LO returns for "buttonBackgroundColor".
        ViewThemeHelper.initViewThemeById("DARK", rootView,
                R.id.title, R.id.line, R.id.noteText, R.id.noNoteHint, R.id.noDataButton)

        // Custom theming
        ViewThemeHelper.changeViewBackgroundColor(rootView, LO.getLo("buttonBackgroundColor"), R.id.cardBackground, R.id.cardIcon)
    }

    fun initViews() {
        // Both the card root and the note text send taps to onCardClick, so a tap on either opens
        // the edit dialog.
        rootView.setOnClickListener {
            presenter.onCardClick()
        }
        rootView.findViewById<View>(R.id.noteText).setOnClickListener {
            presenter.onCardClick()
        }
    }

    override fun setNote(note: String) {
        rootView.findViewById<TextView>(R.id.noteText).text = note
    }

    override fun showNoDataView() {
        rootView.findViewById<View>(R.id.noNoteHint).visible()
    }

    override fun hideNoDataView() {
        rootView.findViewById<View>(R.id.noNoteHint).gone()
    }

    override fun openNoteEditDialog(contactId: Long) {
        // Falls back to the activity's whole window when no parent view was set, for example when
        // the fragment was not created through newInstance.
        val snapshotView = if (::parentView.isInitialized) parentView else activity.window.decorView
        // The snapshot, taken with a compression argument of 0.5, is handed to the dialog as its
        // transition bitmap.
        val transitionBitmap = ViewUtil.getBitmapFromViewWithCompression(snapshotView, 0.5F)
        showDialogFragment(NoteEditDialogFragment.newInstance(contactId, transitionBitmap), NoteEditDialogFragment.TAG)
    }

    override fun haveInternet(): Boolean {
        return GeneralUtil.haveInternet(context)
    }

    override fun showLoadingView() {
        rootView.findViewById<View>(R.id.loadingView).visible()
    }

    override fun hideLoadingView() {
        rootView.findViewById<View>(R.id.loadingView).gone()
    }

    override fun isLoadingViewShowing(): Boolean {
        // Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
        return rootView.findViewById<View>(R.id.loadingView).visibility == View.VISIBLE
    }

    override fun showToast(text: String?, resId: Int?, duration: Int, vararg strParams: Any) {
        GeneralUtil.showToast(context, text, resId, duration, *strParams)
    }

    private fun showDialogFragment(dialog: DialogFragment, tag: String) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        val ft = activity.supportFragmentManager.beginTransaction()
        val prev = activity.supportFragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            ft.remove(prev)
        }

        // Create and show the dialog.
        ft.add(dialog, tag)

        // Commits even after the activity has saved its state instead of throwing, at the cost
        // that the dialog can be lost if that state is restored.
        ft.commitAllowingStateLoss()
    }
}
