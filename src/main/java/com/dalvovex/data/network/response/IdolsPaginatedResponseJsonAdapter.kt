/*
 * Reads and writes IdolsPaginatedResponse as JSON using Moshi's streaming API. Delegate adapters
 * for PageInfo and the FanClub list come from the supplied Moshi and reject JSON null. fromJson
 * takes the two known names in any order, discards all others, and throws if either is absent.
 * toJson emits pageInfo and then results, and throws on a null value.
 */
package com.dalvovex.data.network.response

import com.dalvovex.domain.bean.FanClub
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class IdolsPaginatedResponseJsonAdapter(moshi: Moshi) : JsonAdapter<IdolsPaginatedResponse>() {

    /**
     * selectName returns an index into this list, 0 for pageInfo and 1 for results, or -1 when the
     * name matches neither.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pageInfo", "results")

    private val pageInfoAdapter: JsonAdapter<PageInfo> = moshi.adapter<PageInfo>(PageInfo::class.java, emptySet()).nonNull()
    /**
     * The list type is built with Types.newParameterizedType so that Moshi finds an adapter for
     * List<FanClub> and not for a raw List.
     */
    private val listOfFanClubAdapter: JsonAdapter<List<FanClub>> = moshi.adapter<List<FanClub>>(Types.newParameterizedType(
            List::class.java, FanClub::class.java), emptySet()).nonNull()

    override fun fromJson(reader: JsonReader): IdolsPaginatedResponse? {
        var pageInfo: PageInfo? = null
        var results: List<FanClub>? = null

        reader.beginObject()
        // When a key repeats, only its last value is kept.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pageInfo = pageInfoAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'pageInfo' was null at ${reader.path}")
                1 -> results = listOfFanClubAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'results' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown name and its entire value are consumed so that reading stays
                    // aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Either property still null means it never appeared, so construction stops with a
        // JsonDataException naming the field and path.
        return IdolsPaginatedResponse(
            pageInfo = pageInfo
                ?: throw JsonDataException("Required property 'pageInfo' missing at ${reader.path}"),
            results = results
                ?: throw JsonDataException("Required property 'results' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: IdolsPaginatedResponse?) {
        // Writing null needs a nullSafe() wrapper; this adapter itself throws instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pageInfo")
        pageInfoAdapter.toJson(writer, value.pageInfo)
        writer.name("results")
        listOfFanClubAdapter.toJson(writer, value.results)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(IdolsPaginatedResponse)"

}
