/*
 * Holds a request's id and sender id; accepted is nullable, allowing a third state.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

open class RequesterData (
    var id: Long,
    var etouchesAttendeeIdFrom: String,
    var accepted: Boolean?
)
