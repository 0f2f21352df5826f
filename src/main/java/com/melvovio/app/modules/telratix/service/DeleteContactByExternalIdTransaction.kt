/*
 * Realm write that deletes the first Contact whose externalId matches; if none exists, the !!
 * makes the transaction throw.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Contact
import io.realm.Realm

internal class DeleteContactByExternalIdTransaction(private val externalId: Long): Realm.Transaction {
    override fun execute(realm: Realm) {
        val contact = realm.where(Contact::class.java).equalTo(Contact::externalId.name, externalId).findFirst()
        contact!!.deleteFromRealm()
    }
}
