/*
 * Reads and writes an ImageEntry as a JSON object with a single url key, taking any value the JSON
 * leaves out from a no-argument ImageEntry and writing the url back on every call.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ImageEntryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ImageEntry>() {
    /**
     * selectName returns a key's position in this list, so index 0 in fromJson means url; adding a
     * key here needs a matching branch there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            ).nonNull()

    override fun fromJson(reader: JsonReader): ImageEntry {
        var url: String? = null
        // Presence is tracked separately so that a missing url falls back to the ImageEntry
        // default instead of null; a JSON null throws below, and a repeated url keeps the last
        // value.
        var hasUrl = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    url = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
                    hasUrl = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ImageEntry().copy(
            url = if (hasUrl) url!! else ImageEntry().url
        )
    }

    override fun toJson(writer: JsonWriter, value: ImageEntry?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ImageEntry").append(')')
    }
}
