/*
 * Parses and writes a DisqusResponse field by field, using one delegate adapter per property type
 * and handing the nested author to the DisqusAuthor adapter. During fromJson each property goes
 * into a nullable local, keys may arrive in any order, and the object is built only after
 * endObject. Every property except parent must be present and non-null, while parent may be absent
 * or JSON null and both cases give null. parentComment and repliesCount are not touched here, so a
 * parsed instance keeps their defaults of null and 0.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisqusResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisqusResponse>() {

  /**
   * The JSON key "sb" sits at index 6 and feeds isBanned, and these keys must stay in the same
   * order as the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "raw_message", "createdAt",
      "likes", "parent", "author", "sb")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java).nonNull()

  /**
   * nullSafe passes JSON null through as Kotlin null, unlike the nonNull adapters above, which
   * reject it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()

  private val disqusAuthorAdapter: JsonAdapter<DisqusAuthor> =
      moshi.adapter(DisqusAuthor::class.java).nonNull()

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  override fun fromJson(reader: JsonReader): DisqusResponse {
    var id: String? = null
    var raw_message: String? = null
    var createdAt: String? = null
    var likes: Long? = null
    var parent: String? = null
    var author: DisqusAuthor? = null
    var isBanned: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> raw_message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'raw_message' was null at ${reader.path}")
        2 -> createdAt = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'createdAt' was null at ${reader.path}")
        3 -> likes = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'likes' was null at ${reader.path}")
        4 -> parent = nullableStringAdapter.fromJson(reader)
        5 -> author = disqusAuthorAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'author' was null at ${reader.path}")
        // Error messages use the property name, so a null "sb" value is reported as 'isBanned'.
        6 -> isBanned = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'isBanned' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required checks run in argument order, so when several keys are missing only the first
    // is reported, id before raw_message and so on.
    return DisqusResponse(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        raw_message = raw_message ?: throw JsonDataException(
            "Required property 'raw_message' missing at ${reader.path}"),
        createdAt = createdAt ?: throw JsonDataException("Required property 'createdAt' missing at ${reader.path}"),
        likes = likes ?: throw JsonDataException("Required property 'likes' missing at ${reader.path}"),
        parent = parent,
        author = author ?: throw JsonDataException("Required property 'author' missing at ${reader.path}"),
        isBanned = isBanned ?: throw JsonDataException("Required property 'isBanned' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: DisqusResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("raw_message")
    stringAdapter.toJson(writer, value.raw_message)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value.createdAt)
    writer.name("likes")
    longAdapter.toJson(writer, value.likes)
    // The "parent" name is written even when its value is null, and whether it then appears in the
    // output depends on the writer's serializeNulls setting.
    writer.name("parent")
    nullableStringAdapter.toJson(writer, value.parent)
    writer.name("author")
    disqusAuthorAdapter.toJson(writer, value.author)
    writer.name("sb")
    booleanAdapter.toJson(writer, value.isBanned)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DisqusResponse)"
}
