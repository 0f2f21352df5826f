/*
 * Realm write that deletes the first Requester whose requestId matches; if none exists, the !!
 * makes the transaction throw.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Requester
import io.realm.Realm

internal class DeleteRequesterByRequestIdTransaction(private val requestId: Long): Realm.Transaction {
    override fun execute(realm: Realm) {
        val requester = realm.where(Requester::class.java).equalTo(Requester::requestId.name, requestId).findFirst()
        requester!!.deleteFromRealm()
    }
}
