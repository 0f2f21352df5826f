/*
 * Passes the fragment's lifecycle steps to a DarkBlurDialogFragmentHelper, which is made in
 * onCreate. The later steps use that helper, so they need onCreate to have run first. onStart sets
 * the fade window animation before the helper's start, and onDismiss calls the helper before the
 * fragment's own dismissal.
 */
package com.telratix.loopdmodules.util

import android.content.DialogInterface
import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.MvpDialogFragment
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.telratix.loopdmodules.R

/**
 * A Mosby dialog fragment shown as view.BlurDialogFragment is: over the darkened, blurred screen.
 */
abstract class MvpBlurDialogFragment<V : MvpView, P : MvpPresenter<V>> : MvpDialogFragment<V, P>() {

    private lateinit var helper: DarkBlurDialogFragmentHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = DarkBlurDialogFragmentHelper(this)
        helper.onCreate()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        helper.onActivityCreated()
    }

    override fun onStart() {
        super.onStart()
        // With no dialog yet, no animation is set.
        dialog?.window?.setWindowAnimations(R.style.dialog_animation_fade)
        helper.onStart()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        helper.onDismiss()
        super.onDismiss(dialog)
    }
}
