/*
 * Realm transaction that copies the constructor flag into isDiscoverByEvent on the given settings
 * object.
 */
package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.UserLocalSettings

import io.realm.Realm

/**
 * Transaction class for updating discover distance parameter value.
 */
internal class DiscoverDistanceUpdater(private val userLocalSettings: UserLocalSettings,
                                       private val isDiscoverByEvent: Boolean) : Realm.Transaction {

    override fun execute(realm: Realm) {
        // Managed Realm objects accept field writes only inside a transaction.
        userLocalSettings.isDiscoverByEvent = isDiscoverByEvent
    }
}
