/*
 * Reads server error bodies as TelratixError JSON for ErrorAdapter, returning a code or a message,
 * or null when the parsed result or its fields are absent.
 */
package com.telratix.loopdmodules.util

import com.google.gson.Gson
import com.telratix.loopdmodules.error2message.ErrorAdapter
import com.telratix.loopdmodules.model.TelratixError

class TelratixErrorAdapter : ErrorAdapter {

    private val gson = Gson()

    override fun convertToErrorCode(responseBody: String): Int? {
        val error = gson.fromJson(responseBody, TelratixError::class.java)
        // errorCode takes priority and statusCode is the fallback, so a body carrying only
        // statusCode 404 yields 404.
        return error?.error?.errorCode ?: error?.error?.statusCode
    }

    override fun convertToErrorMessage(responseBody: String): String? {
        return gson.fromJson(responseBody, TelratixError::class.java)?.error?.message
    }
}
