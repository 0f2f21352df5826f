/*
 * Replaces all Requester rows with the given list, so an empty list leaves the table empty.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Requester
import io.realm.Realm

internal class SaveRequestersTransaction(private val requesters: List<Requester>): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(Requester::class.java)
        realm.copyToRealmOrUpdate(requesters)
    }
}
