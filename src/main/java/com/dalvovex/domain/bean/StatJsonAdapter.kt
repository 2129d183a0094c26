/*
 * Converts Stat to and from a one-key JSON object through Moshi's Int adapter. fromJson accepts
 * keys in any order, skips unknown ones, and falls back to the default count when the key is
 * missing.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StatJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Stat>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  override fun fromJson(reader: JsonReader): Stat {
    var count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          count = intAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'count' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consuming the value as well keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = Stat()
    // For example {} yields Stat(count = 0), while {"count":5} yields a count of 5.
    return result.copy(count = count ?: result.count)
  }

  override fun toJson(writer: JsonWriter, value: Stat?) {
    // Writing null is refused; wrap this adapter with nullSafe to allow it.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("Stat").append(')') }
}
