/*
 * Jackson serializer for Joda DateTime values, applied with @JsonSerialize to
 * ManualRecordingProxy.start so that a manual recording's start is sent in UTC.
 */
package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Writes a DateTime as ISO-8601 text in UTC, e.g. "2024-05-01T18:15:00.000Z".
 */
class JsonSerializer : com.fasterxml.jackson.databind.JsonSerializer<DateTime>() {
    override fun serialize(value: DateTime, gen: JsonGenerator, serializers: SerializerProvider) {
        // withZone keeps the instant and only changes the printed offset, so 20:15 at +02:00
        // becomes 18:15Z.
        gen.writeString(value.withZone(DateTimeZone.UTC).toString())
    }
}
