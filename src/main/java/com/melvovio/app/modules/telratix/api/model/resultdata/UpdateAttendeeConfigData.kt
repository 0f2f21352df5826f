/*
 * Carries an attendee's string id and a discoverability flag, all mutable.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

open class UpdateAttendeeConfigData(
    var etouchesAttendeeId: String,
    var isDiscoverable: Boolean
)
