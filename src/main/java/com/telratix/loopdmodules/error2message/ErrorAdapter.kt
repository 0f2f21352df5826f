package com.telratix.loopdmodules.error2message

/**
 * Returning null skips that lookup; throwing makes Error2Message return the default message.
 */
interface ErrorAdapter {
    /**
     * Convert any response body to error code if exists
     */
    @Throws(Exception::class)
    fun convertToErrorCode(responseBody: String): Int?


    /**
     * Convert any server or client error body to meaningful message if exists
     */
    @Throws(Exception::class)
    fun convertToErrorMessage(responseBody: String): String?
}
