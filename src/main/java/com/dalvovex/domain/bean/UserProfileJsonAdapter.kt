/*
 * Reads and writes UserProfile as JSON for Moshi through a fixed table of seven key names.
 * fromJson makes one pass over the object, stores each recognised value in a nullable local and
 * skips unknown keys. Afterwards it requires id and displayName and lays the optional fields over
 * the constructor defaults. toJson always writes all seven keys in a fixed order, passing strings,
 * images and counts to nested adapters from the same Moshi instance.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserProfile>() {
    /**
     * The index selectName returns is the position in this list, so the branches 0 to 6 in
     * fromJson must follow this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "displayName", "description", "images","bookmarkedCount","followedCount","reactedCount")
    /**
     * nonNull makes an explicit JSON null fail inside the nested adapter instead of returning a
     * Kotlin null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java).nonNull()
    /**
     * Int::class.java is the primitive int class here, so counts are read as whole numbers and a
     * fractional value throws rather than being rounded.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()


    override fun fromJson(reader: JsonReader): UserProfile {
        var id: String? = null
        var displayName: String? = null
        var description: String? = null
        var images: Image? = null
        var bookmarkedCount: Int? = null
        var followedCount: Int? = null
        var reactedCount: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites its earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException(
                            "Non-null value 'id' was null at ${reader.path}"
                        )
                    }
                }

                1 -> {
                    displayName = stringAdapter.fromJson(reader)
                    if (displayName == null) {
                        throw JsonDataException(
                            "Non-null value 'displayName' was null at ${reader.path}"
                        )
                    }
                }

                2 -> {
                    description = stringAdapter.fromJson(reader)
                    if (description == null) {
                        throw JsonDataException(
                            "Non-null value 'description' was null at ${reader.path}"
                        )
                    }
                }

                3 -> {
                    images = imageAdapter.fromJson(reader)
                    if (images == null) {
                        throw JsonDataException(
                            "Non-null value 'images' was null at ${reader.path}"
                        )
                    }
                }

                4 -> {
                    bookmarkedCount = intAdapter.fromJson(reader)
                    if (bookmarkedCount == null) {
                        throw JsonDataException(
                            "Non-null value 'bookmarkedCount' was null at ${reader.path}"
                        )
                    }
                }

                5 -> {
                    followedCount = intAdapter.fromJson(reader)
                    if (followedCount == null) {
                        throw JsonDataException(
                            "Non-null value 'followedCount' was null at ${reader.path}"
                        )
                    }
                }

                6 -> {
                    reactedCount = intAdapter.fromJson(reader)
                    if (reactedCount == null) {
                        throw JsonDataException(
                            "Non-null value 'reactedCount' was null at ${reader.path}"
                        )
                    }
                }

                -1 -> {
                    // An unmatched name is not consumed by selectName, so it is skipped before its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Run after the loop so that an absent required key is reported as missing rather than as
        // null.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at ${reader.path}")
        }
        if (displayName == null) {
            throw JsonDataException("Required property 'displayName' missing at ${reader.path}")
        }
        // Only the required fields go to the constructor, and copy keeps the defaults for absent
        // keys; {"id":"u1","displayName":"A","reactedCount":3} gives description "", images
        // Image(), bookmarkedCount 0, followedCount 0 and reactedCount 3.
        val profile = UserProfile(id = id, displayName = displayName)
        return profile.copy(
            description = description ?: profile.description,
            images = images ?: profile.images,
            bookmarkedCount = bookmarkedCount ?: profile.bookmarkedCount,
            followedCount = followedCount ?: profile.followedCount,
            reactedCount = reactedCount ?: profile.reactedCount,
        )
    }

    override fun toJson(writer: JsonWriter, value: UserProfile?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every field is written, defaults included, so zero counts and an empty description still
        // appear in the output.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("displayName")
        stringAdapter.toJson(writer, value.displayName)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("images")
        imageAdapter.toJson(writer, value.images)
        writer.name("bookmarkedCount")
        intAdapter.toJson(writer, value.bookmarkedCount)
        writer.name("followedCount")
        intAdapter.toJson(writer, value.followedCount)
        writer.name("reactedCount")
        intAdapter.toJson(writer, value.reactedCount)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserProfile)"
    }
}
