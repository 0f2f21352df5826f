/*
 * Shows a blurred dialog where the user picks how contacts are sorted, and reports the choice
 * through an Rx subject that the caller supplies. newInstance stores the subject. onCreateView
 * then inflates the layout and wires the close button, the title and four sort rows. Each row
 * pushes its key onto the subject and then dismisses the dialog, so one tap both reports the
 * choice and closes the dialog. Croutons are drawn inside the dialog's own root view.
 */
package com.melvovio.app.modules.telratix.contacts

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.view.BlurDialogFragment
import com.telratix.loopdmodules.view.LetterSpacingTextView
import com.melvovio.app.modules.telratix.base.view.BaseDialogView
import com.melvovio.nbcuus300000594.R

import rx.subjects.PublishSubject

class ContactsSortingDialogFragment : BlurDialogFragment(), BaseDialogView {

    private lateinit var rootView: View
    /**
     * The caller owns this subject; the dialog only calls onNext on it and never completes it, so
     * the same subject can serve every time the dialog is opened.
     */
    private lateinit var onSortKeyChangedSubject: PublishSubject<ContactsFragment.CONTACTS_SORT_KEY>

    companion object {
        @JvmField
        val TAG = "ContactsSortingDialogFragment"

        // Creating the dialog through this factory is the only shown way the lateinit subject gets
        // set; a sort-row tap reads it, and an unset lateinit throws.
        fun newInstance(onSortKeyChangedSubject: PublishSubject<ContactsFragment.CONTACTS_SORT_KEY>): ContactsSortingDialogFragment {
            val fragment = ContactsSortingDialogFragment()
            fragment.onSortKeyChangedSubject = onSortKeyChangedSubject
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView has to be assigned before initViews and showCroutonWithVibrate run, because
        // both read this lateinit field.
        rootView = inflater.inflate(R.layout.telratix_dialog_fragment_contacts_sorting, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        initCloseButton()
        initTitle()
        initSortButtons()
    }

    private fun initCloseButton() {
        rootView.findViewById<ImageView>(R.id.closeButton).setOnClickListener{
            dismiss()
        }
    }

    private fun initTitle() {
        rootView.findViewById<LetterSpacingTextView>(R.id.title).setSpacing(10f)
        rootView.findViewById<LetterSpacingTextView>(R.id.title).text = context.getString(com.telratix.loopdmodules.R.string.sort_by)
    }

    private fun initSortButtons() {
        rootView.findViewById<LinearLayout>(R.id.nameButtonLayout).setOnClickListener {
            // The key is emitted before dismiss, so subscribers receive the choice while the
            // dialog is still showing.
            onSortKeyChangedSubject.onNext(ContactsFragment.CONTACTS_SORT_KEY.NAME)
            dismiss()
        }
        rootView.findViewById<LinearLayout>(R.id.dateButtonLayout).setOnClickListener {
            onSortKeyChangedSubject.onNext(ContactsFragment.CONTACTS_SORT_KEY.DATE)
            dismiss()
        }
        rootView.findViewById<LinearLayout>(R.id.companyButtonLayout).setOnClickListener {
            onSortKeyChangedSubject.onNext(ContactsFragment.CONTACTS_SORT_KEY.COMPANY)
            dismiss()
        }
        rootView.findViewById<LinearLayout>(R.id.titleButtonLayout).setOnClickListener {
            onSortKeyChangedSubject.onNext(ContactsFragment.CONTACTS_SORT_KEY.TITLE)
            dismiss()
        }
    }

    override fun showCroutonWithVibrate(text: String?, resId: Int?, vararg strParams: Any) {
        val activity: Activity = getActivity()
        // Casting the root view to ViewGroup places the crouton inside the dialog instead of the
        // activity content; the cast needs the inflated layout's root to be a ViewGroup.
        GeneralUtil.showCrouton(activity, text, resId, rootView as ViewGroup, *strParams)
        GeneralUtil.vibrate(context)
    }
}
