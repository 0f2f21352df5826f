/*
 * Holds the display fields for one contact entry, and the companion converters build these entries
 * from Contact models. Only the fields copied in convertFromContact come from the model.
 */
package com.melvovio.app.modules.telratix.contacts.viewmodel

import com.telratix.loopdmodules.model.Contact
import com.melvovio.app.modules.telratix.base.viewmodel.BaseUserItem
import java.util.Date

class ContactItem : BaseUserItem() {
	var id: Long? = null
	var avatarImageUrl: String? = null
	var title: String? = null
	var company: String? = null
	var firstInterest: String? = null
	var interestCount = 0
	var isEditPanelVisible = false
	var timeMet: Date? = null

	companion object {
		/**
		 * The id comes from externalId and lastName from name. firstInterest, interestCount and
		 * isEditPanelVisible keep their defaults of null, 0 and false.
		 */
		fun convertFromContact(contact: Contact): ContactItem {
			val contactItem = ContactItem()
			contactItem.id = contact.externalId
			contactItem.firstName = contact.firstname
			contactItem.lastName = contact.name
			contactItem.company = contact.company
			contactItem.title = contact.title
			contactItem.avatarImageUrl = contact.imageurl
			contactItem.timeMet = contact.timeMet

			return contactItem
		}

		fun convertFromContactList(contacts: List<Contact>): List<ContactItem> {
			return contacts.map { convertFromContact(it) }
		}
	}
}
