/*
 * Converts Author to and from a JSON object by hand, using Moshi's streaming reader and writer.
 * fromJson reads the keys in any order into nullable locals and skips unknown keys. It throws
 * JsonDataException when a known key holds null or when id is absent, while a missing displayName
 * or images takes Author's default. toJson always writes all three keys in a fixed order, using
 * the String and Image adapters taken from the Moshi instance given to the constructor.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AuthorJsonAdapter (moshi: Moshi) : JsonAdapter<Author>() {
    /**
     * selectName returns a key's position in this list, so the when branches in fromJson must keep
     * the same order or values land in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("displayName", "id", "images")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java).nonNull()

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): Author {
        var displayName: String? = null
        var id: String? = null
        var images: Image? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key needs both its name and its value consumed before the next
                    // hasNext check, so extra fields are dropped instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    displayName = stringAdapter.fromJson(reader)
                    if (displayName == null) {
                        throw JsonDataException("Non-null value 'displayName' was null at " + reader.path)
                    }
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                    }
                }
                2 -> {
                    images = imageAdapter.fromJson(reader)
                    if (images == null) {
                        throw JsonDataException("Non-null value 'images' was null at " + reader.path)
                    }
                }
            }
        }

        reader.endObject()

        // Only id lacks a constructor default, so only its absence fails here; for example,
        // {"displayName":"a"} throws at this point.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at " + reader.path)
        }
        // Absent optional properties keep the constructor defaults
        val author = Author(id = id)
        return author.copy(
            displayName = displayName ?: author.displayName,
            images = images ?: author.images
        )
    }

    override fun toJson(writer: JsonWriter, value: Author?) {
        if (value == null) {
            // A null Author is refused rather than written as JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("displayName")
        stringAdapter.toJson(writer, value.displayName)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("images")
        imageAdapter.toJson(writer, value.images)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Author)"
}
