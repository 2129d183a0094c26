/*
 * Converts Content to and from a JSON object with Moshi's streaming API, using one non-null String
 * adapter for both fields. fromJson accepts the keys in any order and skips unknown ones. It
 * throws JsonDataException if either key holds null, or is still unset once the object ends,
 * because Content gives neither field a default. toJson writes previewTextHTML and then bodyHTML.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ContentJsonAdapter (moshi: Moshi) : JsonAdapter<Content>() {
    /**
     * The order here fixes indexes 0 and 1 as matched by the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("previewTextHTML", "bodyHTML")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): Content {
        var previewTextHTML: String? = null
        var bodyHTML: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    previewTextHTML = stringAdapter.fromJson(reader)
                    if (previewTextHTML == null) {
                        throw JsonDataException("Non-null value 'previewTextHTML' was null at " + reader.path)
                    }
                }
                1 -> {
                    bodyHTML = stringAdapter.fromJson(reader)
                    if (bodyHTML == null) {
                        throw JsonDataException("Non-null value 'bodyHTML' was null at " + reader.path)
                    }
                }
            }
        }
        reader.endObject()

        // For example, {"bodyHTML":"x"} ends the loop with previewTextHTML still null and fails
        // here, before bodyHTML is checked.
        if (previewTextHTML == null) {
            throw JsonDataException("Required property 'previewTextHTML' missing at " + reader.path)
        }
        if (bodyHTML == null) {
            throw JsonDataException("Required property 'bodyHTML' missing at " + reader.path)
        }
        return Content(previewTextHTML, bodyHTML)
    }

    override fun toJson(writer: JsonWriter, value: Content?) {
        if (value == null) {
            // Null is refused rather than emitted, so callers that need null output must wrap this
            // adapter with nullSafe.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("previewTextHTML")
        stringAdapter.toJson(writer, value.previewTextHTML)
        writer.name("bodyHTML")
        stringAdapter.toJson(writer, value.bodyHTML)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Content)"
}
