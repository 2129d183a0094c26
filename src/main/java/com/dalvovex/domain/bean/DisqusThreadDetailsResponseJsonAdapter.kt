/*
 * Reads and writes the outer envelope of code and response, handing the nested response object to
 * whatever DisqusThreadDetails adapter the given Moshi resolves. fromJson scans the keys in any
 * order and keeps both values in nullable locals. It skips unknown keys together with their
 * values. Once the object closes it builds the result, throwing JsonDataException if either key
 * was absent. toJson emits code and then response.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisqusThreadDetailsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisqusThreadDetailsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "response")
  
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()
  
    /**
     * Looked up from Moshi once, at construction; because it is nonNull, a JSON null response is
     * rejected instead of being passed on.
     */
    private val disqusThreadDetailsAdapter: JsonAdapter<DisqusThreadDetails> =
        moshi.adapter(DisqusThreadDetails::class.java).nonNull()
  
    public override fun fromJson(reader: JsonReader): DisqusThreadDetailsResponse {
        var code: Int? = null
        var response: DisqusThreadDetails? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
                }
                1 -> {
                    response = disqusThreadDetailsAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'response' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone leaves the value pending; skipValue consumes it, including a
                    // whole nested object or array, so the next hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DisqusThreadDetailsResponse(
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            response = response ?: throw JsonDataException("Required property 'response' missing at ${reader.path}")
        )
    }

    public override fun toJson(writer: JsonWriter, value: DisqusThreadDetailsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("response")
        disqusThreadDetailsAdapter.toJson(writer, value.response)
        writer.endObject()
    }

    public override fun toString(): String = buildString(56) {
            append("GeneratedJsonAdapter(").append("DisqusThreadDetailsResponse").append(')') }
}
