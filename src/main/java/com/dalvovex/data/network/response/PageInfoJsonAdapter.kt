/*
 * Converts a PageInfo to and from a JSON object with two required boolean keys, hasPreviousPage
 * and hasNextPage. Reading scans keys in any order, keeps each value in a nullable local and
 * builds PageInfo only after the object closes. Writing emits both keys in a fixed order through
 * the same boolean adapter.
 */
package com.dalvovex.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PageInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PageInfo>() {
    /**
     * selectName returns 0 for hasPreviousPage and 1 for hasNextPage, which the when branches in
     * fromJson rely on; any other name yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hasPreviousPage", "hasNextPage")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()
    public override fun fromJson(reader: JsonReader): PageInfo {
        var hasPreviousPage: Boolean? = null
        var hasNextPage: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> hasPreviousPage = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'hasPreviousPage' was null at ${reader.path}")
                1 -> hasNextPage = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'hasNextPage' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A local is still null here only if its key never appeared, because a JSON null already
        // failed inside the loop; a repeated key keeps its last value.
        return PageInfo(
            hasPreviousPage = hasPreviousPage ?: throw JsonDataException(
                "Required property 'hasPreviousPage' missing at ${reader.path}"),
            hasNextPage = hasNextPage ?: throw JsonDataException(
                "Required property 'hasNextPage' missing at ${reader.path}")
        )
    }

    public override fun toJson(writer: JsonWriter, value: PageInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hasPreviousPage")
        booleanAdapter.toJson(writer, value.hasPreviousPage)
        writer.name("hasNextPage")
        booleanAdapter.toJson(writer, value.hasNextPage)
        writer.endObject()
    }

    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PageInfo").append(')')
    }
}
