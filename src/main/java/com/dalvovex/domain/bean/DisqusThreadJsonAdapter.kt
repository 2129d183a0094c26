/*
 * Maps a JSON page of Disqus results, made of an optional cursor and a required response list, to
 * and from DisqusThread. Unlike the list, the cursor may be absent or null. Its adapter is
 * nullSafe, so a JSON null yields null, and a missing key just leaves the local null. The list
 * adapter is built from a parameterized List<DisqusResponse> type so that Moshi converts each
 * element.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DisqusThreadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisqusThread>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cursor", "response")
  
    private val nullableDisqusCursorAdapter: JsonAdapter<DisqusCursor?> =
        moshi.adapter(DisqusCursor::class.java).nullSafe()
  
    /**
     * Types.newParameterizedType keeps the element type, which List::class.java alone would erase.
     */
    private val listOfDisqusResponseAdapter: JsonAdapter<List<DisqusResponse>> =
        moshi.adapter<List<DisqusResponse>>(Types.newParameterizedType(List::class.java,
        DisqusResponse::class.java)).nonNull()
  
    public override fun fromJson(reader: JsonReader): DisqusThread {
        var cursor: DisqusCursor? = null
        var response: List<DisqusResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // There is no null check here, so a JSON null or an omitted cursor gives a
                    // DisqusThread whose cursor is null.
                    cursor = nullableDisqusCursorAdapter.fromJson(reader)
                }
                1 -> {
                    response = listOfDisqusResponseAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'response' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DisqusThread(
            cursor = cursor,
            response = response ?: throw JsonDataException("Required property 'response' missing at ${reader.path}")
        )
    }

    public override fun toJson(writer: JsonWriter, value: DisqusThread?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cursor")
        // nullSafe turns a null cursor into a nullValue call instead of passing null to the
        // DisqusCursor adapter.
        nullableDisqusCursorAdapter.toJson(writer, value.cursor)
        writer.name("response")
        listOfDisqusResponseAdapter.toJson(writer, value.response)
        writer.endObject()
    }

    public override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("DisqusThread").append(')') }
}
