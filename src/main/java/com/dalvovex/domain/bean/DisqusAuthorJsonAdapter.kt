/*
 * Converts DisqusAuthor to and from a JSON object with Moshi's streaming API. The three string
 * fields share one non-null String adapter, and the nested avatar object is handed to the
 * DisqusAvatar adapter. fromJson reads the keys in any order and drops unknown ones. It throws
 * JsonDataException on an explicit null, or on any of the four keys still missing after endObject.
 * toJson writes id, username, avatar and name in that order.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisqusAuthorJsonAdapter (moshi: Moshi) : JsonAdapter<DisqusAuthor>() {
    /**
     * The when branches in fromJson match these positions: 0 id, 1 username, 2 avatar, 3 name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "avatar", "name")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    /**
     * The avatar is parsed by its own adapter, so that adapter's rules, such as a required
     * permalink, can make parsing of the whole author fail.
     */
    private val disqusAvatarAdapter: JsonAdapter<DisqusAvatar> = moshi.adapter(DisqusAvatar::class.java).nonNull()

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): DisqusAuthor {
        var id: String? = null
        var username: String? = null
        var avatar: DisqusAvatar? = null
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again, and the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                    }
                }
                1 -> {
                    username = stringAdapter.fromJson(reader)
                    if (username == null) {
                        throw JsonDataException("Non-null value 'username' was null at " + reader.path)
                    }
                }
                2 -> {
                    avatar = disqusAvatarAdapter.fromJson(reader)
                    if (avatar == null) {
                        throw JsonDataException("Non-null value 'avatar' was null at " + reader.path)
                    }
                }
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonDataException("Non-null value 'name' was null at " + reader.path)
                    }
                }
            }
        }
        reader.endObject()

        // Fields are checked in declaration order, so when several are missing, only the first of
        // id, username, avatar and name is reported.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at " + reader.path)
        }
        if (username == null) {
            throw JsonDataException("Required property 'username' missing at " + reader.path)
        }
        if (avatar == null) {
            throw JsonDataException("Required property 'avatar' missing at " + reader.path)
        }
        if (name == null) {
            throw JsonDataException("Required property 'name' missing at " + reader.path)
        }
        // Reaching this point means every local was set, so the constructor receives no nulls.
        return DisqusAuthor(id, username, avatar, name)
    }

    override fun toJson(writer: JsonWriter, value: DisqusAuthor?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("avatar")
        disqusAvatarAdapter.toJson(writer, value.avatar)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DisqusAuthor)"
}
