package com.telratix.loopdmodules.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import java.util.Locale
import java.util.TimeZone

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

    fun getScreenSize(activity: Activity): DisplayMetrics {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    fun convertDpToPixel(dp: Number, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

    /**
     * Shows [text], else the string [resId] formatted with [strParams]; nothing without either.
     */
    fun showToast(context: Context, text: String?, resId: Int?, duration: Int, vararg strParams: Any?) {
        val message = text ?: resId?.let { context.getString(it, *strParams) } ?: return
        Toast.makeText(context, message, duration).show()
    }

    /**
     * The device's offset from UTC now, as "+02:00" or "-05:30".
     */
    fun getTimezoneOffset(): String {
        val minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        val sign = if (minutes < 0) "-" else "+"
        return String.format(Locale.US, "%s%02d:%02d", sign, Math.abs(minutes) / 60, Math.abs(minutes) % 60)
    }

    /**
     * A copy of the drawable painted in [color], so other users of the same image keep theirs.
     */
    fun changeImageColor(context: Context, drawable: Drawable, color: Int): Drawable {
        val copy = drawable.constantState?.newDrawable(context.resources)?.mutate() ?: drawable.mutate()
        copy.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return copy
    }

    fun haveInternet(context: Context?): Boolean {
        val connectivity = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivity?.activeNetworkInfo?.isConnected == true
    }

    fun hideSoftKeyboard(view: View?) {
        val inputMethods = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethods?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Lets the user pick a mail app, with the address, subject and text filled in.
     */
    fun composeEmail(activity: Activity, to: String, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Opens the dialer with the number, for the user to place the call.
     */
    fun composePhoneCall(activity: Activity, number: String) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))))
    }

    fun generateViewIdDependOnSDKVersion() = View.generateViewId()
}
