/*
 * Realm record of a sent request, keyed by recipient attendee id.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SentRequest(
        @PrimaryKey
        open var etouchesAttendeeIdTo: Long = 0L) : RealmObject()
