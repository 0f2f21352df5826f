package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.Location

import io.realm.Realm

/**
 * Transaction class for updating user location in the local db.
 */
internal class UserLocationUpdater(private val location: Location) : Realm.Transaction {

    /**
     * Clears every stored Location first, so only one location is kept.
     */
    override fun execute(realm: Realm) {
        realm.delete(Location::class.java)
        realm.copyToRealm(location)
    }
}
