/*
 * Holds only the numeric attendee id that a request was sent to.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

open class SentRequestData(
    var etouchesAttendeeIdTo: Long
)
