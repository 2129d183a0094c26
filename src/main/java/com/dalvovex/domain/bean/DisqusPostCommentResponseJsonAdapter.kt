/*
 * Reads and writes the JSON envelope {"response": {...}} around a single DisqusResponse, handing
 * the inner object to the DisqusResponse adapter obtained from Moshi in the constructor. On read,
 * every other key in the envelope is skipped, and on write only "response" is emitted.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisqusPostCommentResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisqusPostCommentResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("response")

  private val disqusResponseAdapter: JsonAdapter<DisqusResponse> =
      moshi.adapter(DisqusResponse::class.java).nonNull()

  /**
   * Throws JsonDataException if "response" is absent or JSON null, so callers always get the
   * posted comment.
   */
  override fun fromJson(reader: JsonReader): DisqusPostCommentResponse {
    var response: DisqusResponse? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Sibling keys of "response" are consumed whole by skipName and skipValue, so any nested
      // objects under them are passed over without being parsed.
      when (reader.selectName(options)) {
        0 -> response = disqusResponseAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'response' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DisqusPostCommentResponse(
        response = response ?: throw JsonDataException("Required property 'response' missing at ${reader.path}")
    )
  }

  /**
   * A null value throws NullPointerException instead of writing JSON null, so a nullable field of
   * this type needs this adapter wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: DisqusPostCommentResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("response")
    disqusResponseAdapter.toJson(writer, value.response)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DisqusPostCommentResponse)"
}
