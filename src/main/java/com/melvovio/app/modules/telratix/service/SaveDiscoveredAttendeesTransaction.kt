/*
 * Clears every DiscoveredAttendee row and writes the given list in the same transaction, so after
 * the commit, readers see either the old set or the new one.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.DiscoveredAttendee
import io.realm.Realm

internal class SaveDiscoveredAttendeesTransaction(private val discoveredAttendees: List<DiscoveredAttendee>): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(DiscoveredAttendee::class.java)
        realm.copyToRealmOrUpdate(discoveredAttendees)
    }
}
