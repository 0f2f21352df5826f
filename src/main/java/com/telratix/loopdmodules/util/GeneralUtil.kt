/*
 * Kotlin extension helpers for Android: inflating a layout without attaching it, reading colors
 * across API levels, switching visibility, resizing a view through its layout params, and reading
 * an asset file into a String.
 */
package com.telratix.loopdmodules.util

import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.support.annotation.ColorRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.nio.charset.Charset

fun Context.inflate(res: Int, parent: ViewGroup? = null): View = LayoutInflater.from(this).inflate(res, parent, false)

/**
 * From API 23 the theme-aware overload is called with a null theme; older releases use the
 * one-argument form.
 */
fun Context.color(@ColorRes id: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(id, null) else resources.getColor(id)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Reassigning layoutParams makes the view request a new layout; the view must already have layout
 * params.
 */
fun View.setHeight(height:Int){
    var params = layoutParams
    params.height = height
    layoutParams = params
}

fun View.setWidth(width:Int){
    var params = layoutParams
    params.width = width
    layoutParams = params
}

/**
 * use closes the stream even if reading throws; bytes are decoded with the platform default
 * charset.
 */
fun AssetManager.fileAsString(subdirectory: String, filename: String) = open("$subdirectory/$filename")
        .use { stream -> String(stream.readBytes(), Charset.defaultCharset()) }
