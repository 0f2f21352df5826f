/*
 * Holds an attendee's string id and whether that attendee is discoverable.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

open class AttendeeConfigData(
    var etouchesId: String,
    var isDiscoverable: Boolean
)
