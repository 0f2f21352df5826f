/*
 * The Realm-stored form of an attendee, produced by Attendee.toDiscoveredAttendee, with the same
 * nine fields and the same name and title helpers.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class DiscoveredAttendee(@PrimaryKey var id: Long = 0, var name: String? = null, var firstname: String = "", var company: String? = null, var title: String? = null, var email: String? = null, var phonenr: String? = null, var imageurl: String? = null, var externalId: Long? = null) : RealmObject() {

    fun getFullName():String {
        val firstAndLastName = arrayOf(firstname, name).filterNotNull()
        return firstAndLastName.joinToString(" ")
    }

    fun getFullTitle(): String?{
        // Returns null only when both title and company are null or empty; otherwise it returns
        // title alone, "at" plus company, or both joined by "at".
        if (title.isNullOrEmpty() && company.isNullOrEmpty()) {
            return null;
        }
        if (!title.isNullOrEmpty() && !company.isNullOrEmpty()) {
            return "$title at $company"
        }
        else {
            return if (!title.isNullOrEmpty()) {
                title
            } else {
                "at $company"
            }
        }
    }
}
