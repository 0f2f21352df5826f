/*
 * Holds one discovered attendee as a display item. The companion builds items from
 * DiscoveredAttendee models, and getFullTitle joins title and company into one caption.
 */
package com.melvovio.app.modules.telratix.discover.viewmodel

import com.telratix.loopdmodules.model.DiscoveredAttendee
import com.melvovio.app.modules.telratix.base.viewmodel.BaseUserItem

class DiscoveredAttendeeItem : BaseUserItem() {
    var id: Long? = 0L
    var title: String? = null
    var company: String? = null

    var avatar: String? = null
    var isInContacts = false
    var isRequestSent = false
    var isRead = false

    var interests: List<String>? = null
    var interestCount: Int = 0
    var firstInterest: String? = null

    /**
     * For title T and company C this gives "T at C". With only a company it gives "at C", and with
     * only a title it gives "T". When both are null or empty it returns null.
     */
    fun getFullTitle(): String? {

        if (title.isNullOrEmpty() && company.isNullOrEmpty()) {
            return null
        } else if (!title.isNullOrEmpty() && !company.isNullOrEmpty()) {
            return title + " at " + company
        } else {
            return if (!title.isNullOrEmpty()) title
            else ("at " + company)
        }

    }


    companion object {
        /**
         * Avatar, last name, title and company are copied only when non-null, so their defaults
         * stay otherwise. The id and first name are assigned as they are. The interest fields and
         * the three flags are not set here.
         */
        fun convertFromDiscoveredAttendee(discoveredAttendee: DiscoveredAttendee): DiscoveredAttendeeItem {
            val out = DiscoveredAttendeeItem()
            out.id = discoveredAttendee.externalId
            discoveredAttendee.imageurl?.let { out.avatar = it }
            out.firstName = discoveredAttendee.firstname
            discoveredAttendee.name?.let { out.lastName = it }
            discoveredAttendee.title?.let { out.title = it }
            discoveredAttendee.company?.let { out.company = it }
            return out
        }

        fun convertFromDiscoveredAttendees(discoveredAttendees: List<DiscoveredAttendee>): List<DiscoveredAttendeeItem> {
            return discoveredAttendees.map {
                convertFromDiscoveredAttendee(it)
            }
        }
    }
}
