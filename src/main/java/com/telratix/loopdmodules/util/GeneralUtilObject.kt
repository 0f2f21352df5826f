package com.telratix.loopdmodules.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Helpers called as GeneralUtil.x (from Java GeneralUtil.INSTANCE.x); the extension functions of
 * GeneralUtil.kt stay top-level.
 */
object GeneralUtil {

    private const val CROUTON_DURATION = 3000L

    /**
     * A short message in a bar at the top of the view group (the activity's content when none is
     * given) that goes away by itself. The text is [text], else the string [resId] formatted with
     * [strParams]. Nothing is shown without an activity or a text.
     */
    fun showCrouton(activity: Activity?, text: String?, resId: Int?, viewGroup: ViewGroup?, vararg strParams: Any?) {
        if (activity == null) return
        val message = text ?: resId?.let { activity.getString(it, *strParams) } ?: return
        val parent = viewGroup ?: activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        val density = activity.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val crouton = TextView(activity)
        crouton.text = message
        crouton.setTextColor(Color.WHITE)
        crouton.setBackgroundColor(Color.argb(230, 34, 34, 34))
        crouton.gravity = Gravity.CENTER
        crouton.setPadding(padding, padding, padding, padding)

        when (parent) {
            is FrameLayout -> parent.addView(crouton, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            is LinearLayout -> parent.addView(crouton, 0, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            else -> parent.addView(crouton, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        crouton.postDelayed({ parent.removeView(crouton) }, CROUTON_DURATION)
    }

    /**
     * Vibrates the device for [duration] milliseconds, when it has a vibrator.
     */
    fun vibrate(context: Context?, duration: Long = 200) {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(duration)
        }
    }
}
