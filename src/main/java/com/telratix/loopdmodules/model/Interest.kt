/*
 * Realm-persisted interest name with an optional registrant external id.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject

open class Interest(open var name: String = "",
                    open var registrantExternalId: String? = null) : RealmObject() {

    val registrantExternalIdInLong: Long? get() {
        val parts = registrantExternalId?.split("_") ?: return null
        // Uses the second underscore-separated segment, so "x_42" gives 42.
        if(parts.size >= 2) return parts[1].toLong()
        return null
    }

}
