/*
 * Realm-persisted latitude and longitude pair, both defaulting to 0.0.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject

open class Location(open var lat: Double = 0.0,
                open var lng: Double = 0.0) : RealmObject() {

}
