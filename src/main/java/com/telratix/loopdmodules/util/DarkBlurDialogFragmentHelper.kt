package com.telratix.loopdmodules.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.DialogFragment
import android.view.ViewGroup

/**
 * Shows a dialog fragment full screen over a darkened, blurred picture of the screen below it. The
 * blur comes from drawing the screen at an eighth of its size and stretching it back.
 */
class DarkBlurDialogFragmentHelper(private val fragment: DialogFragment) {

    private var background: Bitmap? = null

    fun onCreate() {
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar)
    }

    fun onActivityCreated() {
        val screen = fragment.activity?.window?.decorView ?: return
        if (screen.width == 0 || screen.height == 0) return
        background = ViewUtil.getBitmapFromViewWithCompression(screen, 1 / 8f).also {
            Canvas(it).drawColor(Color.argb(160, 0, 0, 0))
        }
    }

    fun onStart() {
        val window = fragment.dialog?.window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        background?.let { window.setBackgroundDrawable(BitmapDrawable(fragment.resources, it)) }
    }

    fun onDismiss() {
        background = null
    }
}
