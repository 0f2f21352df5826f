package com.melvovio.app.modules.telratix.util

import android.content.Context
import android.os.Bundle

import com.melvovio.app.utils.Event
import com.melvovio.tcanalytics.TCAnalytics

/**
 *
 * Class to simplify logging
 */
class TCAnalyticsHelper(private val context: Context) {

    companion object {
        /**
         * The fragment argument representing the log path.
         */
        const val ARG_LOG_PATH = "loggingpath"
    }

    /**
     * Initialize log with Bundle from Fragment
     * This will log using the path available with ARG_LOG_PATH key
     *
     * @param arguments: Bundle containing the log path
     */
    fun log(arguments: Bundle?) {
        // Null arguments log nothing.
        arguments?.let {
            val path = it.getString(ARG_LOG_PATH)

            // Get event ID
            val eventID = Event.getInstance().id

            // A missing path key passes null as the path; the empty string and current event id
            // are sent unchanged.
            TCAnalytics.log(context, path, "", eventID)
        }
    }
}
