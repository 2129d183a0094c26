/*
 * Reads and writes SearchResult as a JSON object through Moshi, handing each field to a non-null
 * adapter taken from the Moshi instance. fromJson collects the fields into local nullables in any
 * key order, then builds the object and overlays the optional ones. toJson writes all six keys in
 * a fixed order. The options table and the index branches in fromJson must stay in the same order.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SearchResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchResult>() {
  /**
   * The index of each name here is the branch number selectName returns in fromJson, so reordering
   * this list breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "image", "type",
      "subType", "createdAt")

  /**
   * nonNull makes a JSON null for the field fail instead of yielding null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val searchTypeAdapter: JsonAdapter<SearchType> =
      moshi.adapter(SearchType::class.java).nonNull()

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java).nonNull()

  override fun fromJson(reader: JsonReader): SearchResult {
    var createdAt: Long? = null
    reader.beginObject()
    var id: String? = null
    var title: String? = null
    var image: String? = null
    var type: SearchType? = null
    var subType: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> title = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
        2 -> image = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'image' was null at ${reader.path}")
        3 -> type = searchTypeAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        4 -> subType = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'subType' was null at ${reader.path}")
        5 -> createdAt = longAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'createdAt' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed so the next hasNext call sees the
          // following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // id, title and createdAt have no default, so a missing one throws; for example
    // {"id":"a","title":"b"} fails on createdAt.
    val result = SearchResult(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        title = title
            ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
        createdAt = createdAt
            ?: throw JsonDataException("Required property 'createdAt' missing at ${reader.path}"))
    // Missing optional keys keep the constructor defaults through copy; omitting type yields
    // SearchType.post and leaves image empty.
    return result.copy(
        image = image ?: result.image,
        type = type ?: result.type,
        subType = subType ?: result.subType)
  }

  override fun toJson(writer: JsonWriter, value: SearchResult?) {
    if (value == null) {
      // Null is refused here; a caller that needs to write null must wrap this adapter with
      // nullSafe.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("image")
    stringAdapter.toJson(writer, value.image)
    writer.name("type")
    searchTypeAdapter.toJson(writer, value.type)
    writer.name("subType")
    stringAdapter.toJson(writer, value.subType)
    writer.name("createdAt")
    longAdapter.toJson(writer, value.createdAt)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SearchResult").append(')') }
}
