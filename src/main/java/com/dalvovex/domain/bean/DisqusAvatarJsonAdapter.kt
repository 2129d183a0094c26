/*
 * Converts DisqusAvatar to and from a JSON object holding one permalink string, using Moshi's
 * streaming API. fromJson skips unknown keys and throws JsonDataException if permalink is null or
 * missing. toJson writes only that one key.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisqusAvatarJsonAdapter (moshi: Moshi) : JsonAdapter<DisqusAvatar>() {
    private val options: JsonReader.Options = JsonReader.Options.of("permalink")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): DisqusAvatar {
        var permalink: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    permalink = stringAdapter.fromJson(reader)
                    if (permalink == null) {
                        throw JsonDataException("Non-null value 'permalink' was null at " + reader.path)
                    }
                }
            }
        }
        reader.endObject()

        // An empty object {} or one with only unknown keys ends here without permalink and throws.
        if (permalink == null) {
            throw JsonDataException("Required property 'permalink' missing at " + reader.path)
        }
        return DisqusAvatar(permalink)
    }

    override fun toJson(writer: JsonWriter, value: DisqusAvatar?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("permalink")
        stringAdapter.toJson(writer, value.permalink)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DisqusAvatar)"
}
