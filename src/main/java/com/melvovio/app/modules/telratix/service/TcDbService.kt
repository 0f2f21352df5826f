/*
 * Reads attendee rows from the local database through DB and turns them into Attendee models with
 * TcObjectConverter. It can return all rows, the rows matching a list of external ids, or all rows
 * except the current user's.
 */
package com.melvovio.app.modules.telratix.service

import android.content.Context
import com.telratix.loopdmodules.model.Attendee
import com.melvovio.app.modules.telratix.api.model.converter.TcObjectConverter
import com.melvovio.app.utils.database.DB
import com.melvovio.app.utils.usermodule.UserModule

class TcDbService(val context: Context) {

    fun getAttendees(): List<Attendee> {
        val res = DB.getListFromDb("attendees")
        return TcObjectConverter.toAttendeeList(res)
    }

    fun getAttendees(ids: List<Long>): List<Attendee> {
        // Stored external ids carry an "etouches_" prefix
        var queryStr = ""
        // Builds a quoted, comma-separated list, so ids [5, 7] give 'etouches_5','etouches_7'. An
        // empty list leaves the IN clause empty.
        for (i in ids.indices) {
            if (i != 0) {
                queryStr += ","
            }
            queryStr += "'etouches_" + ids[i] + "'"
        }

        val res = DB.getQueryFromDb("SELECT * FROM attendees WHERE external_id IN ($queryStr)")
        return TcObjectConverter.toAttendeeList(res)
    }

    fun getAttendeesExcludeCurrentUser(): List<Attendee> {
        val currentUserEtouchesId = UserModule.getExternalUserIdInLong(context)
        // Attendees with no external id are kept. The others are dropped only when their id equals
        // the current user's id from UserModule.
        return getAttendees().filter { it.externalId == null || it.externalId != currentUserEtouchesId }
    }

}
