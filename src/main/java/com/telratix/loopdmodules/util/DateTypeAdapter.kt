/*
 * Converts Dates for Gson with ISO8601Utils, milliseconds included, and passes JSON null through
 * both ways.
 */
package com.telratix.loopdmodules.util

import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.util.ISO8601Utils
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.text.ParsePosition
import java.util.Date

/**
 * Dates as the server writes them: ISO 8601 text in UTC, e.g. "2025-05-12T09:30:00.000Z".
 */
class DateTypeAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(ISO8601Utils.format(value, true))
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            // The null must be consumed so the reader moves past it.
            reader.nextNull()
            return null
        }
        // Text that is not ISO 8601 makes parse throw ParseException.
        return ISO8601Utils.parse(reader.nextString(), ParsePosition(0))
    }
}
