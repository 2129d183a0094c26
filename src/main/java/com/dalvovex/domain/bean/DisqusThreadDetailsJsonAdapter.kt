/*
 * Converts a JSON object with the keys id, posts and title into a DisqusThreadDetails, and writes
 * one back in the same three-key shape. fromJson walks the object's keys once and matches each
 * against the options table by index. It keeps each value in a nullable local and builds the
 * result only after endObject, failing if any local is still empty. toJson writes the keys in a
 * fixed order through the same string and long adapters the reader uses.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisqusThreadDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisqusThreadDetails>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "posts", "title")
  
    /**
     * Shared by the id and title keys; because it is nonNull, it rejects a JSON null with its own
     * exception.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
  
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java).nonNull()
  
    public override fun fromJson(reader: JsonReader): DisqusThreadDetails {
        var id: String? = null
        var posts: Long? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options (0 for id, 1 for posts, 2 for title)
            // or -1 for any other key; a repeated key simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                }
                1 -> {
                    posts = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'posts' was null at ${reader.path}")
                }
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run only here, after the whole object has been read, so the order
        // of keys in the input does not matter.
        return DisqusThreadDetails(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            posts = posts ?: throw JsonDataException("Required property 'posts' missing at ${reader.path}"),
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}")
        )
    }

    public override fun toJson(writer: JsonWriter, value: DisqusThreadDetails?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("posts")
        longAdapter.toJson(writer, value.posts)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    public override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("DisqusThreadDetails").append(')') }
}
