/*
 * Holds a contact's ids, creation time, time zone string and Location, all mutable.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

import com.telratix.loopdmodules.model.Location
import java.util.Date

open class ContactData(
    var id: Long,
    var etouchesAttendeeId: String,
    var createdAt: Date,
    var timeZone: String,
    var location: Location
)
