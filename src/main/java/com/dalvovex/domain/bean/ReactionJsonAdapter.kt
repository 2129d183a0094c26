/*
 * Reads and writes Reaction JSON objects with three keys. Each value goes to a nonNull adapter
 * taken from the given Moshi, and an explicit null fails immediately. count is the only required
 * key. type and viewerHasReacted fall back to Reaction's defaults when they are absent.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ReactionJsonAdapter(moshi: Moshi) : JsonAdapter<Reaction>() {
    /**
     * The positions 0 to 2 here are the branch numbers in fromJson, so the order must match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "count", "viewerHasReacted")
    private val reactionTypeAdapter: JsonAdapter<ReactionType> = moshi.adapter(ReactionType::class.java).nonNull()
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    override fun toString(): String = "GeneratedJsonAdapter(Reaction)"

    override fun fromJson(reader: JsonReader): Reaction {
        var type: ReactionType? = null
        var count: Int? = null
        var viewerHasReacted: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and the value of an unknown key are skipped so the loop stays
                    // on key boundaries.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> type = reactionTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                1 -> count = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'count' was null at ${reader.path}")
                2 -> viewerHasReacted = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viewerHasReacted' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // For example, {"type":"heart"} fails here because count is missing. {"count":3} yields
        // type unsupported and viewerHasReacted false.
        count = count ?: throw JsonDataException("Required property 'count' missing at ${reader.path}")
        // A Reaction built from count alone carries the defaults, and copy then replaces only the
        // values that were read.
        val reaction = Reaction(count = count)
        return reaction.copy(
            type = type ?: reaction.type,
            viewerHasReacted = viewerHasReacted ?: reaction.viewerHasReacted
        )
    }

    /**
     * All three properties are always written. A null Reaction throws NullPointerException.
     */
    override fun toJson(writer: JsonWriter, value: Reaction?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type")
        reactionTypeAdapter.toJson(writer, value.type)
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.name("viewerHasReacted")
        booleanAdapter.toJson(writer, value.viewerHasReacted)
        writer.endObject()
    }
}
