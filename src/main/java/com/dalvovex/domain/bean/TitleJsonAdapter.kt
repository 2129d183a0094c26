/*
 * Converts Title to and from a JSON object with a single text key, using Moshi's non-null String
 * adapter. An absent key leaves the empty default, while an explicit null raises
 * JsonDataException.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TitleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Title>() {
  /**
   * Index 0 of this table is the branch fromJson takes for the text key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): Title {
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = stringAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'text' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = Title()
    // For example {"other":1} skips the unknown key and returns Title(text = "").
    return result.copy(text = text ?: result.text)
  }

  override fun toJson(writer: JsonWriter, value: Title?) {
    // Null values are refused; wrap this adapter with nullSafe to write null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("Title").append(')') }
}
