/*
 * Converts a DisqusCursor to and from a JSON object with the keys "hasNext" and "next", both
 * required and both non-null. fromJson reads the keys in any order into nullable locals and builds
 * the cursor only after the closing brace, while toJson writes both keys back in a fixed order.
 * The Moshi instance is used only in the constructor, to obtain the boolean and string adapters.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisqusCursorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisqusCursor>() {

  /**
   * The index order here is what the when branches in fromJson match on: 0 is "hasNext" and 1 is
   * "next".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hasNext", "next")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): DisqusCursor {
    var hasNext: Boolean? = null
    var next: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so {"hasNext":true,"hasNext":false} yields
      // false.
      when (reader.selectName(options)) {
        0 -> hasNext = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'hasNext' was null at ${reader.path}")
        1 -> next = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'next' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are detected only here, after endObject, so the reported path is the object's
    // own path rather than that of a field.
    return DisqusCursor(
        hasNext = hasNext ?: throw JsonDataException("Required property 'hasNext' missing at ${reader.path}"),
        next = next ?: throw JsonDataException("Required property 'next' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: DisqusCursor?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hasNext")
    booleanAdapter.toJson(writer, value.hasNext)
    writer.name("next")
    stringAdapter.toJson(writer, value.next)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DisqusCursor)"
}
