/*
 * Gson deserializer that turns each element of a JSON array into a RealmString, keeping their
 * order.
 */
package com.telratix.loopdmodules.realm

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import io.realm.RealmList

import java.lang.reflect.Type

/**
 * Reads a JSON array of strings into a RealmList of RealmString.
 */
class RealmStringDeserializer : JsonDeserializer<RealmList<RealmString>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RealmList<RealmString> {
        val list = RealmList<RealmString>()
        // JSON nulls become RealmStrings holding null; a non-array input makes asJsonArray throw
        // IllegalStateException.
        json.asJsonArray.forEach { list.add(RealmString(if (it.isJsonNull) null else it.asString)) }
        return list
    }
}
