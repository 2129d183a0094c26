/*
 * Reads and writes Url as JSON for Moshi, recognising only the "web" key. Unknown keys are
 * skipped, and a missing web falls back to Url's empty-string default, so even {} decodes without
 * error. toJson rejects a null Url and always writes the web key.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UrlJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Url>() {
    private val options: JsonReader.Options = JsonReader.Options.of("web")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()


    override fun fromJson(reader: JsonReader): Url {
        var web: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    web = stringAdapter.fromJson(reader)
                    if (web == null) {
                        throw JsonDataException(
                            "Non-null value 'web' was null at ${reader.path}"
                        )
                    }
                }

                -1 -> {
                    // The unmatched name must be consumed before its value can be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Starts from a default Url and replaces web only when the key arrived; {"web":"a"} gives
        // web "a", and {} gives "".
        return Url().copy(
            web = web?: Url().web
        )
    }

    override fun toJson(writer: JsonWriter, value: Url?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("web")
        stringAdapter.toJson(writer, value.web)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Url)"
    }
}
