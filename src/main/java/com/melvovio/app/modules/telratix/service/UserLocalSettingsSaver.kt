package com.melvovio.app.modules.telratix.service

import com.telratix.loopdmodules.model.UserLocalSettings

import io.realm.Realm

/**
 * Transaction class for saving the user local settings.
 */
internal class UserLocalSettingsSaver(private val defaultSettings: UserLocalSettings) : Realm.Transaction {

    /**
     * Stores a managed copy of the defaults. The passed object itself stays unmanaged.
     */
    override fun execute(realm: Realm) {
        realm.copyToRealm(defaultSettings)
    }
}
