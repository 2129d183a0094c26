/*
 * Reads and writes a LoginInfo as a JSON object with token, isNew and email keys. While walking
 * the object, fromJson collects the values, then builds LoginInfo from the two required ones and
 * copies email in only if the key appeared, so an absent email keeps the class default. toJson
 * always writes all three keys.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoginInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token",
                                                                    "isNew",
                                                                    "email")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    override fun fromJson(reader: JsonReader): LoginInfo {
        var token: String? = null
        var isNew: Boolean? = null
        // email needs a separate flag because its absence must fall back to the default, while
        // token and isNew can use null to mean absent, since a JSON null for any key throws.
        var email: String? = null
        var hasEmail = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'token' was null at ${reader.path}")
                }
                1 -> {
                    isNew = booleanAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'isNew' was null at ${reader.path}")
                }
                2 -> {
                    email = stringAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'email' was null at ${reader.path}")
                    hasEmail = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required keys are checked only after the whole object is consumed; a body like
        // {"isNew":true} fails here with a message naming token.
        val info = LoginInfo(
            token = token ?: throw JsonDataException("Required property 'token' missing at ${reader.path}"),
            isNew = isNew ?: throw JsonDataException("Required property 'isNew' missing at ${reader.path}"),
        )
        // Building first and then copying reuses the constructor's email default rather than
        // restating it here.
        return info.copy(email = if (hasEmail) email!! else info.email)
    }

    override fun toJson(writer: JsonWriter, value: LoginInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("isNew")
        booleanAdapter.toJson(writer, value.isNew)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("LoginInfo").append(')')
    }
}
