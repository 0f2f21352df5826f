/*
 * A plain attendee record that is not a RealmObject. It holds the first nine fields of Contact,
 * plus display helpers and copiers into the Realm-backed Contact and DiscoveredAttendee and into
 * Requester, each copier passing the nine values positionally.
 */
package com.telratix.loopdmodules.model

class Attendee(var id: Long = 0,
               var name: String? = null,
               var firstname: String = "",
               var company: String? = null,
               var title: String? = null,
               var email: String? = null,
               var phonenr: String? = null,
               var imageurl: String? = null,
               var externalId: Long? = null) {

    fun getFullName():String {
        // Only nulls are dropped: firstname "Ann" with name null gives "Ann", and with name "Lee"
        // gives "Ann Lee".
        val firstAndLastName = arrayOf(firstname, name).filterNotNull()
        return firstAndLastName.joinToString(" ")
    }

    fun getFullTitle(): String?{
        // Null and empty count alike: title "CTO" with company "Acme" gives "CTO at Acme", and
        // company alone gives "at Acme".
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

    fun toContact(): Contact {
        // Leaves timeMet, timeZone and location at their null defaults.
        val contact = Contact(this.id, this.name, this.firstname, this.company, this.title, this.email, this.phonenr, this.imageurl, this.externalId)
        return contact
    }

    fun toRequester(): Requester {
        val requester = Requester(this.id, this.name, this.firstname, this.company, this.title, this.email, this.phonenr, this.imageurl, this.externalId)
        return requester
    }

    fun toDiscoveredAttendee(): DiscoveredAttendee {
        var discoveredAttendee = DiscoveredAttendee(this.id, this.name, this.firstname, this.company, this.title, this.email, this.phonenr, this.imageurl, this.externalId)
        return discoveredAttendee
    }
}
