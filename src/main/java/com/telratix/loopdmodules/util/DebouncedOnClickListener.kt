package com.telratix.loopdmodules.util

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on to onDebouncedClick unless the last one passed on came less than
 * [minimumIntervalMillis] before it.
 */
abstract class DebouncedOnClickListener(private val minimumIntervalMillis: Long) : View.OnClickListener {

    private var lastClickMillis: Long? = null

    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (lastClickMillis?.let { now - it < minimumIntervalMillis } == true) return
        lastClickMillis = now
        onDebouncedClick(v)
    }
}
