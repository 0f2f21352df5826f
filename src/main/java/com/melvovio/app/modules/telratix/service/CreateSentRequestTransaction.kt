/*
 * Realm write that inserts one sent request, or overwrites the stored one with the same primary
 * key.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.SentRequest
import io.realm.Realm

internal class CreateSentRequestTransaction(private val sentRequest: SentRequest): Realm.Transaction {
    override fun execute(realm: Realm) { realm.copyToRealmOrUpdate(sentRequest) }
}
