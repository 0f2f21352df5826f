/*
 * A message payload read from JSON by Gson, with companion constants for its type, sound and badge
 * string values.
 */
package com.telratix.loopdmodules.model

import com.google.gson.Gson
import com.google.gson.JsonElement

class InstantMessage(var type: String,
                     var senderId: String,
                     var senderName: String,
                     var text: String,
                     var sentTime: Long,
                     var badge: String,
                     var sound: String) {

    companion object {
        const val TYPE_RELATIONSHIP_REQUEST = "relationshipRequest"
        const val TYPE_RELATIONSHIP_REQUEST_ACCEPTED = "relationshipRequestAccepted"
        const val TYPE_CONTACT_EXCHANGE = "contactExchange"

        const val SOUND_DEFAULT = "default"

        const val BADGE_INCREMENT = "Increment"
        const val BADGE_DECREMENT = "decrement"

        fun fromJsonElement(jsonElement: JsonElement): InstantMessage {
            // Turns the element back into text and reparses it; Gson fills fields by name without
            // running the constructor, so a missing key leaves a non-null property holding null.
            val instantMessage = Gson().fromJson(jsonElement.toString(), InstantMessage::class.java)
            return instantMessage
        }
    }
}
