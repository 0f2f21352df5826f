/*
 * Wraps a Results payload with a nullable status code, error and message.
 */
package com.melvovio.app.modules.telratix.api.model

open class Response<T> {

    var results : Results<T>
    var statusCode : Int?
    var error : String?
    var message : String?

    constructor(results: Results<T>, statusCode: Int?, error: String?, message: String?) {
        this.results = results
        this.statusCode = statusCode
        this.error = error
        this.message = message
    }


    /**
     * Success depends only on error being null, not on statusCode or on errors inside results.
     */
    fun isSucceeded() = error == null
}
