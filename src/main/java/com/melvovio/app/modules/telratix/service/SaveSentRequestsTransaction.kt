/*
 * Clears every SentRequest and writes the list back within the same transaction, upserting by
 * primary key.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.SentRequest
import io.realm.Realm

internal class SaveSentRequestsTransaction(private val sentRequests: List<SentRequest>): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(SentRequest::class.java)
        realm.copyToRealmOrUpdate(sentRequests)
    }
}
