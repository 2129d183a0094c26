/*
 * Reads and writes a SearchPaginatedResponse as a JSON object holding a results array and a
 * pageInfo object. Each field goes to a delegate adapter that Moshi resolves, one for List of
 * SearchResult and one for PageInfo, and each is wrapped with nonNull so a JSON null is rejected.
 * fromJson accepts keys in any order, drops unknown keys, and checks only after the object closes
 * that both fields were seen, so a missing field throws JsonDataException.
 */
package com.dalvovex.data.network.response

import com.dalvovex.domain.bean.SearchResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SearchPaginatedResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<SearchPaginatedResponse>() {

    /**
     * Index 0 is results and index 1 is pageInfo, matching the when branches in fromJson;
     * reordering this list alone would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("results", "pageInfo")

    private val listOfSearchResultAdapter: JsonAdapter<List<SearchResult>> =
        moshi.adapter<List<SearchResult>>(
            Types.newParameterizedType(List::class.java, SearchResult::class.java)
        ).nonNull()
    private val pageInfoAdapter: JsonAdapter<PageInfo> =
        moshi.adapter(PageInfo::class.java).nonNull()

    override fun fromJson(reader: JsonReader): SearchPaginatedResponse {
        var results: List<SearchResult>? = null
        var pageInfo: PageInfo? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears twice, the later value overwrites the earlier one.
                0 -> results = listOfSearchResultAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'results' was null at ${reader.path}")
                1 -> pageInfo = pageInfoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'pageInfo' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // reader.path here points past the closed object, so a missing-field message names the
        // enclosing position, not the absent key.
        return SearchPaginatedResponse(
            results = results ?: throw JsonDataException("Required property 'results' missing at ${reader.path}"),
            pageInfo = pageInfo ?: throw JsonDataException("Required property 'pageInfo' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchPaginatedResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listOfSearchResultAdapter.toJson(writer, value.results)
        writer.name("pageInfo")
        pageInfoAdapter.toJson(writer, value.pageInfo)
        writer.endObject()
    }

    /**
     * The capacity 40 is only a starting size; the builder grows to fit the 45-character label.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SearchPaginatedResponse").append(')')
    }
}
