/*
 * Pairs a numeric record id with an attendee's string id.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

open class AttendeeData(
    var id: Long,
    var etouchesAttendeeId: String
)
