/*
 * Replaces all stored contacts: deletes every Contact row, then writes the given list, both inside
 * one transaction.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Contact
import io.realm.Realm

internal class SaveContactsTransaction(private val contacts: List<Contact>): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(Contact::class.java)
        realm.copyToRealmOrUpdate(contacts)
    }
}
