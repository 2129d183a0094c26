/*
 * Reads and writes Topic as JSON for Moshi, matching keys against a fixed name table. fromJson
 * makes one pass over the object and keeps each known field in a nullable local. It then requires
 * id and name, and builds the Topic with the optional fields laid over its defaults. toJson always
 * writes all five keys in a fixed order, handing nested values to adapters taken from the same
 * Moshi instance.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TopicJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Topic>() {
    /**
     * selectName returns a key's position in this list, so this order must match the numbered
     * branches in fromJson; reordering one without the other sends values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id","name","type","description","images")
    /**
     * The nonNull wrappers make a JSON null fail inside the nested read or write instead of
     * yielding a Kotlin null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val topicTypeAdapter: JsonAdapter<TopicType> = moshi.adapter(TopicType::class.java).nonNull()
    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java).nonNull()


    override fun fromJson(reader: JsonReader): Topic {
        var id: String? = null
        var name: String? = null
        var type: TopicType? = null
        var description: String? = null
        var images: Image? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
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
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonDataException(
                            "Non-null value 'name' was null at ${reader.path}"
                        )
                    }
                }
                2 -> {
                    type = topicTypeAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonDataException(
                            "Non-null value 'type' was null at ${reader.path}"
                        )
                    }
                }
                3 -> {
                    description = stringAdapter.fromJson(reader)
                    if (description == null) {
                        throw JsonDataException(
                            "Non-null value 'description' was null at ${reader.path}"
                        )
                    }
                }
                4 -> {
                    images = imageAdapter.fromJson(reader)
                    if (images == null) {
                        throw JsonDataException(
                            "Non-null value 'images' was null at ${reader.path}"
                        )
                    }
                }

                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so the name and then its
                    // value are skipped; an extra "url" key, for example, is ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Checked after the loop so that an absent key is reported as missing, separately from an
        // explicit null.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at ${reader.path}")
        }
        if (name == null) {
            throw JsonDataException("Required property 'name' missing at ${reader.path}")
        }
        // Only the required fields go to the constructor, and copy keeps Topic's own defaults for
        // absent keys; {"id":"1","name":"x"} gives Topic's default type, description and images.
        val topic = Topic(id = id, name = name)
        return topic.copy(
            type = type ?: topic.type,
            description = description ?: topic.description,
            images = images ?: topic.images
        )
    }

    override fun toJson(writer: JsonWriter, value: Topic?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Defaults are written too, so a Topic read from a sparse object comes back out with every
        // key.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        topicTypeAdapter.toJson(writer, value.type)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("images")
        imageAdapter.toJson(writer, value.images)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Topic)"
    }
}
