package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Model for Notes, stored in the RealmDB.
 */
open class Note(

        /* The id of the attendee this note is linked to. */
        @PrimaryKey
        open var attendeeId: Long? = null,

        open var title: String? = null,

        /* The message part of the note. */
        open var message: String? = null,

        open var guid: String? = null

) : RealmObject()
