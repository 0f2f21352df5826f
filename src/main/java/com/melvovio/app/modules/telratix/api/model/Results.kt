/*
 * Holds a total, data items and ErrorData entries, each pairing an item with a message.
 */
package com.melvovio.app.modules.telratix.api.model

open class Results<T> {

    var total : Int
    var data : List<T>
    var errors : List<ErrorData<T>>

    constructor(total: Int, data: List<T>, errors: List<ErrorData<T>>) {
        this.total = total
        this.data = data
        this.errors = errors
    }


    /**
     * True when errors is empty, whatever data or total hold.
     */
    fun isAllSucceeded() = errors.isEmpty()


    open class ErrorData<T> {
        var data : T
        var message : String

        constructor(data: T, message: String) {
            this.data = data
            this.message = message
        }
    }
}
