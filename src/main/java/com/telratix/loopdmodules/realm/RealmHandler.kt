package com.telratix.loopdmodules.realm

import io.realm.Realm

/**
 * Holds the Realm of the user's networking data. UserService opens it in init and closes it in
 * release, so results read through a released handler are no longer valid.
 */
class RealmHandler {

    var userRealm: Realm = Realm.getDefaultInstance()
        private set

    fun open() {
        if (userRealm.isClosed) userRealm = Realm.getDefaultInstance()
    }

    fun close() {
        userRealm.close()
    }
}
