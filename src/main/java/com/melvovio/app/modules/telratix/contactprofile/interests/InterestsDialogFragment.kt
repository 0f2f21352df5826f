/*
 * Dialog that lists interest strings as tag views in a flow layout. The list travels in the
 * fragment arguments: newInstance stores it and onCreate reads it back. onCreateView then inflates
 * and themes the layout, wires a close button that dismisses the dialog, and adds one inflated,
 * dark-themed item view per interest.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telratix.loopdmodules.util.GeneralUtil
import com.telratix.loopdmodules.util.ViewThemeHelper
import com.telratix.loopdmodules.util.inflate
import com.telratix.loopdmodules.view.BlurDialogFragment
import com.melvovio.app.modules.telratix.base.view.BaseDialogView
import com.melvovio.app.utils.LO
import com.melvovio.nbcuus300000594.R
import org.apmem.tools.layouts.FlowLayout

class InterestsDialogFragment : BlurDialogFragment(), BaseDialogView {
    private lateinit var rootView: View
    private var interests: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when the fragment was created without newInstance arguments, and then no
        // tags are shown.
        interests = arguments?.getStringArrayList(ARG_INTERESTS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.telratix_dialog_fragment_interests, container, false)
        initTheme()
        initViews()

        return rootView
    }

    fun initTheme() {
        ViewThemeHelper.changeViewBackgroundColor(rootView, LO.getLo("buttonBackgroundColor"), R.id.icon)
    }

    private fun initViews() {
        initCloseButton()
        // Skipped when no list was passed, leaving the tag layout as inflated.
        interests?.apply { setInterests(this) }
    }

    private fun initCloseButton() {
        rootView.findViewById<ImageView>(R.id.closeButton).setOnClickListener { dismiss() }
    }

    private fun setInterests(interests: ArrayList<String>) {
        // Clearing first means a repeated call replaces the tags instead of appending to them.
        rootView.findViewById<FlowLayout>(R.id.interestTagsLayout).removeAllViews()
        val views = interests
                .map { createInterestItemView(it) }

        views.forEach { rootView.findViewById<FlowLayout>(R.id.interestTagsLayout).addView(it) }
    }

    private fun createInterestItemView(interest: String): View {
        val newInterestItemView = context.inflate(R.layout.telratix_interest_item_large)

        newInterestItemView.apply {
            findViewById<TextView>(R.id.interestText).text = interest
            ViewThemeHelper.initViewThemeById("DARK", this, R.id.mainLayout)
        }

        return newInterestItemView
    }

    override fun showCroutonWithVibrate(text: String?, resId: Int?, vararg strParams: Any) {
        // The host is cast to Activity and the root view to ViewGroup, which serves as the
        // container for the crouton; the device then vibrates.
        GeneralUtil.showCrouton(activity as Activity, text, resId, rootView as ViewGroup, *strParams)
        GeneralUtil.vibrate(context)
    }

    companion object {
        private val ARG_INTERESTS = "ARG_INTERESTS"
        const val TAG = "InterestsDialogFragment"

        fun newInstance(interests: ArrayList<String>): InterestsDialogFragment {
            return InterestsDialogFragment().apply {
                // Keeping the list in the arguments Bundle lets it be read back in onCreate
                // whenever the fragment is recreated.
                arguments = Bundle().apply { putStringArrayList(ARG_INTERESTS, interests) }
            }
        }
    }
}
