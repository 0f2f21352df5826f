/*
 * Gives dialogs a fade window animation and passes lifecycle calls to a
 * DarkBlurDialogFragmentHelper built from this fragment. The helper is created and its onCreate
 * run in onCreate, then it gets onActivityCreated, onStart and onDismiss. Any of those running
 * before onCreate would touch an unset lateinit helper.
 */
package com.telratix.loopdmodules.view

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.util.DarkBlurDialogFragmentHelper

open class BlurDialogFragment : DialogFragment() {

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
        dialog?.let {
            // Runs only when a dialog exists; the !! throws if that dialog has no window.
            it.window!!.setWindowAnimations(R.style.dialog_animation_fade)
        }
        helper.onStart()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        helper.onDismiss()
        super.onDismiss(dialog)
    }
}
