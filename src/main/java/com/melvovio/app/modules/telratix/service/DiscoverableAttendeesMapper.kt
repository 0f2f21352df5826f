/*
 * Takes a response listing attendees who are not discoverable and returns the rest of
 * allAttendees, converted to DiscoveredAttendee.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Attendee
import com.telratix.loopdmodules.model.DiscoveredAttendee
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeConfigData
import rx.functions.Func1

internal class DiscoverableAttendeesMapper(private val allAttendees: List<Attendee>): Func1<Response<AttendeeConfigData>, List<DiscoveredAttendee>> {
    override fun call(response: Response<AttendeeConfigData>): List<DiscoveredAttendee> {
        val discoverableAttendees = mutableListOf<Attendee>()
        val notDiscoverableAttendees = response.results.data
        allAttendees.forEach {
            // An attendee is dropped when any returned etouchesId, as a Long, equals its
            // externalId. With empty data, every attendee is kept. The nested scan costs the size
            // of allAttendees times the size of data.
            if(!notDiscoverableAttendees.any {  data-> data.etouchesId.toLong() == it.externalId }) discoverableAttendees.add(it)
        }

        return discoverableAttendees.map { it.toDiscoveredAttendee() }
    }
}
