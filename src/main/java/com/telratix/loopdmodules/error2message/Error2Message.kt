/*
 * Turns a failure or an error code into a display string, using the ErrorConfig stored by init,
 * which must run before either convertMessage overload because reading the unset lateinit config
 * throws. HTTP errors go to parseException, which asks the adapter for a code first and then a
 * message, each looked up in its own map. Anything unmatched falls back to the default message.
 */
package com.telratix.loopdmodules.error2message

import android.util.Log

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.adapter.rxjava.HttpException

object Error2Message {

    private lateinit var config: ErrorConfig

    fun init(config: ErrorConfig) {
        this.config = config
    }

    fun convertMessage(e: Throwable?): String {
        var displayMessage = config.defaultErrorMessage
        // If reading the body or an adapter call throws, the catch logs it and the default set on
        // the line above is returned.
        try {
            if (e is HttpException) {
                displayMessage = parseException(e)
            } else if (e is UnknownHostException) {
                displayMessage = config.connectionFailedMessage
            } else if (e is SocketTimeoutException) {
                displayMessage = config.timeoutMessage
            } else {
                displayMessage = config.defaultErrorMessage
            }
        } catch (e1: Exception) {
            Log.e("ErrorMessageConverter", e1.message)
        }

        return displayMessage
    }

    fun convertMessage(errorCode: Int?): String {

        if (errorCode != null) {
            if (config.handledErrorCodes.containsKey(errorCode)) {
                return config.handledErrorCodes[errorCode]!!
            }
        }
        return config.defaultErrorMessage
    }


    /**
     * Parse HttpException and retrieve display message
     */
    private fun parseException(e: HttpException): String {
        // A missing body becomes "", and the body is read once so both adapter calls get the same
        // text.
        val errorBodyStr = e.response().errorBody()?.string() ?: ""
        val errorCode = config.errorAdapter.convertToErrorCode(errorBodyStr)

        if (errorCode != null) {
            if (config.handledErrorCodes.containsKey(errorCode)) {
                return config.handledErrorCodes[errorCode]!!
            }
        }

        val errorMessage = config.errorAdapter.convertToErrorMessage(errorBodyStr)
        if (errorMessage != null) {
            if (config.handledErrorMessages.containsKey(errorMessage)) {
                return config.handledErrorMessages[errorMessage]!!
            }
        }

        return config.defaultErrorMessage
    }
}
