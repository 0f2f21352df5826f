/*
 * Mutable holder for a status code, message text and guid string.
 */
package com.melvovio.app.modules.telratix.api.model

open class AddNoteResponse(
        var status: Int,
        var message: String,
        var guid: String)
