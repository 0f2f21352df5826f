/*
 * Realm-persisted local user setting; discovery by event defaults to enabled.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject

open class UserLocalSettings(var isDiscoverByEvent: Boolean = true) : RealmObject() {

}
