package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.DiscoveredAttendee

import io.realm.Realm

/**
 * Transaction class for updating discovered attendees in the local db.
 */
internal class DiscoveredAttendeesUpdater(private val discoveredAttendees: List<DiscoveredAttendee>) : Realm.Transaction {

    /**
     * All stored attendees are deleted first, so attendees missing from the new list do not
     * remain.
     */
    override fun execute(realm: Realm) {
        realm.delete(DiscoveredAttendee::class.java)
        realm.copyToRealmOrUpdate(discoveredAttendees)
    }
}
