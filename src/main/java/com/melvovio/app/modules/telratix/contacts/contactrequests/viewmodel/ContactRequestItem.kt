/*
 * Holds one contact request for display, filled from a Requester by the companion converters, and
 * derives a one-line job description from its title and company.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests.viewmodel

import com.telratix.loopdmodules.model.Requester
import com.melvovio.app.modules.telratix.base.viewmodel.BaseUserItem

class ContactRequestItem : BaseUserItem() {
    var requestId: Long = 0

    var authorAvatarImageUrl: String? = null

    var title: String? = null

    var company: String? = null

    var interests: List<String>? = null

    var attendeeId: Long? = null

    // "<title> at <company>", or whichever part is present; null when both are empty
    val fullTitle: String?
        get() {
            if (title.isNullOrEmpty() && company.isNullOrEmpty()) {
                return null
            }

            if (title.isNullOrEmpty().not() && company.isNullOrEmpty().not()) {
                return "$title at $company"
            }

            // Only one part is set here, so a company of "Acme" with no title gives "at Acme",
            // while a title alone is returned unchanged.
            return if (title.isNullOrEmpty()) "at $company" else title
        }

    companion object {

        fun convertFromRequester(requester: Requester): ContactRequestItem {
            val item = ContactRequestItem()

            item.attendeeId = requester.externalId

            // Without a request id from the requester, requestId keeps its default of 0.
            requester.requestId?.let {
                item.requestId = it.toLong()
            }

            // An empty image URL is skipped, so authorAvatarImageUrl stays null, not "".
            if (requester.imageurl != null && requester.imageurl!!.isNotEmpty()) {
                item.authorAvatarImageUrl = requester.imageurl
            }

            item.firstName = requester.firstname
            // Missing surname, title and company become empty strings, which fullTitle treats the
            // same as null.
            item.lastName = requester.name ?: ""
            item.title = requester.title ?: ""
            item.company = requester.company ?: ""

            return item
        }

        fun convertFromRequesterList(requesters: List<Requester>): List<ContactRequestItem> {
            return requesters.map {
                convertFromRequester(it)
            }
        }
    }
}
