/*
 * Builds Attendee objects from TCObject values read by string key; the list form converts each
 * element in order.
 */
package com.melvovio.app.modules.telratix.api.model.converter

import com.telratix.loopdmodules.model.Attendee
import com.melvovio.app.utils.TCObject

object TcObjectConverter {

    fun toAttendeeList(tcObjects: List<TCObject>): List<Attendee> {
        return tcObjects.map { toAttendee(it) }
    }

    fun toAttendee(tcObject: TCObject): Attendee {
        // toLong throws if the id text is not numeric, which also aborts the whole list
        // conversion.
        val id = tcObject.get("id").toLong()
        val name = tcObject.get("name")
        val firstname = tcObject.get("firstname")
        val company = tcObject.get("company")
        val function = tcObject.get("function")
        val email = tcObject.get("email")
        val phonenr = tcObject.get("phonenr")
        val imageurl = tcObject.get("imageurl")
        // Second "_"-separated part of external_id, when present
        val sessionid = tcObject.get("external_id")?.split("_")?.takeIf { it.size >= 2 }?.get(1)?.toLong()

        return Attendee(id, name, firstname, company, function, email, phonenr, imageurl, sessionid)
    }
}
