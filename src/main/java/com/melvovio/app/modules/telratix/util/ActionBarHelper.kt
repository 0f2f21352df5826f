package com.melvovio.app.modules.telratix.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.util.TypedValue

import com.telratix.loopdmodules.util.GeneralUtil
import com.melvovio.app.utils.App
import com.melvovio.app.utils.Converter
import com.melvovio.app.utils.LO
import com.melvovio.app.utils.database.DB

/**
 *
 * Class to simplify setting up Actionbar
 */
class ActionBarHelper(private val context: Context, private val actionBar: ActionBar) {

    companion object {
        /**
         * The fragment argument representing the item title.
         */
        const val ARG_TITLE = "title"
        const val ARG_SHOW_HOME_AS_UP = "showHomeAsUp"
    }

    private var actionBarBgColor: Int = 0

    // ActionBar logo and logo background and title (if logo is not available)
    private var defaultTitle: String
    private var actionBarLogoDrawable: Drawable? = null

    init {
        // The app record's name is the fallback title whenever the arguments carry no title.
        this.defaultTitle = DB.getFirstObject("app", "id", App.id).get("name")
        this.actionBarLogoDrawable = LO.getLoDrawable(context, "navbarTitleImage")
        this.actionBarBgColor = LO.getLo("navbarColor")
    }

    /**
     * Initialize actionbar with Bundle from Fragment
     * This will take if showHomeAsUp and title are available
     * within arguments
     *
     * @param arguments: Bundle containing info to set up the actionbar
     */
    fun initActionbar(arguments: Bundle?) {
        // Null arguments leave the action bar untouched; nothing is set, not even the background
        // color.
        arguments?.let {
            val title = it.getString(ARG_TITLE)
            // Home-as-up defaults to true when the key is absent.
            val showHomeAsUp = it.getBoolean(ARG_SHOW_HOME_AS_UP, true)
            initActionbar(showHomeAsUp, title)
        }
    }

    /**
     * Initialize actionbar with showHomeAsUp and title
     */
    private fun initActionbar(showHomeAsUp: Boolean, title: String?) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp)

        actionBar.title = title ?: defaultTitle

        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.setBackgroundDrawable(ColorDrawable(actionBarBgColor))
    }

    /**
     * Determine if module has an ActionBar image
     */
    private fun hasActionBarImage(): Boolean {
        // Assumes any logo drawable is a BitmapDrawable.
        return (actionBarLogoDrawable != null && (actionBarLogoDrawable as BitmapDrawable).bitmap != null)
    }

    /**
     * Create a drawable for ActionBar logo
     */
    private fun getLogoBgDrawable(): Drawable {
        val bg = LO.getNavbarBackground(context)

        val tva = TypedValue()
        var ActionBarHeight = 0
        // Takes the theme's actionBarSize in pixels; if it can't be resolved, the height stays 0
        // and the next step falls back to 48dp.
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tva, true)) {
            ActionBarHeight = TypedValue.complexToDimensionPixelSize(tva.data, context.resources
                    .displayMetrics)
        }

        if (ActionBarHeight == 0) {
            ActionBarHeight = Converter.convertDpToPixel(48f, context)
        }

        // The context must be an Activity here to read the screen width.
        val width = GeneralUtil.getScreenSize((context as Activity)).widthPixels
        var result = Bitmap.createBitmap(width, ActionBarHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(result)
        // The navbar background is stretched to the full screen width and bar height, ignoring its
        // aspect ratio.
        val newBg = Bitmap.createScaledBitmap(bg, width, ActionBarHeight, true)
        canvas.drawBitmap(newBg, 0f, 0f, null)

        val loDrawable = LO.getLoDrawable(context, "navbarTitleImage")

        val logo = (loDrawable as BitmapDrawable).bitmap
        // The logo is scaled to the bar height, keeping its aspect ratio: a 300x100 logo in a
        // 144px bar gives factor 1.44 and width 432.
        val factor = ActionBarHeight.toDouble() / logo.height
        val w = (factor * logo.width).toInt()
        val scaled = Bitmap.createScaledBitmap(logo, w, ActionBarHeight, true)
        // Centered horizontally: on a 1080px-wide canvas a 432px logo starts at x = 324.
        canvas.drawBitmap(scaled, ((canvas.width - scaled.width) / 2).toFloat(), 0f, null)

        return BitmapDrawable(context.resources, result)
    }

}
