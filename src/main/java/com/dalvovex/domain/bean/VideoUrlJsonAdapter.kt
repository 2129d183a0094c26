/*
 * Converts VideoUrl to and from a JSON object with one "url" field, using Moshi's non-null String
 * adapter for the value. Unknown fields are skipped when reading, and a missing "url" falls back
 * to the VideoUrl default.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoUrlJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VideoUrl>() {
    /**
     * selectName returns 0 for "url" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): VideoUrl {
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "url" fails with JsonDataException. Only an absent field takes
                // the default.
                0 -> url = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'url' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing fields fall back to the defaults of VideoUrl
        val videoUrl = VideoUrl()
        // For example, {"x":1} gives an unchanged VideoUrl(), while {"url":"a"} gives a copy with
        // url "a".
        return videoUrl.copy(
            url = url ?: videoUrl.url
        )
    }

    override fun toJson(writer: JsonWriter, value: VideoUrl?) {
        // Callers that need null must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VideoUrl)"
}
