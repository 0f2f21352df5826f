/*
 * A Realm-stored contact that extends RealmObject, is keyed by id, and adds to the attendee fields
 * when, in which time zone and where the contact was met.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * The class is open because Realm subclasses its model classes, and every constructor argument has
 * a default, giving the no-argument constructor Realm needs.
 */
open class Contact(@PrimaryKey var id: Long = 0, var name: String? = null, var firstname: String = "", var company: String? = null, var title: String? = null, var email: String? = null, var phonenr: String? = null, var imageurl: String? = null, var externalId: Long? = null, var timeMet: Date? = null, var timeZone: String? = null, var location: Location? = null) : RealmObject() {

    fun getFullName():String {
        val firstAndLastName = arrayOf(firstname, name).filterNotNull()
        return firstAndLastName.joinToString(" ")
    }

    fun getFullTitle(): String?{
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
