/*
 * Wipes all Interest rows, then inserts the list with plain copyToRealm rather than
 * insert-or-update.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Interest
import io.realm.Realm

internal class SaveInterestsTransaction(private val interests: List<Interest>): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(Interest::class.java)
        realm.copyToRealm(interests)
    }
}
