/*
 * Reads and writes a TopicPaginatedResponse as a JSON object with a pageInfo object and a results
 * array of Topic. Each field goes to a delegate adapter obtained from Moshi and wrapped with
 * nonNull, so a JSON null for either field fails the read. Parsing accepts keys in any order and
 * checks that both were seen only after endObject; writing emits pageInfo before results.
 */
package com.dalvovex.data.network.response

import com.dalvovex.domain.bean.Topic
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TopicPaginatedResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TopicPaginatedResponse>() {
    /**
     * selectName yields 0 for pageInfo and 1 for results, matching the when branches; reordering
     * this list without them would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pageInfo", "results")
    private val pageInfoAdapter: JsonAdapter<PageInfo> = moshi.adapter(PageInfo::class.java).nonNull()
    private val listOfTopicAdapter: JsonAdapter<List<Topic>> =
        moshi.adapter<List<Topic>>(Types.newParameterizedType(List::class.java, Topic::class.java)).nonNull()

    public override fun fromJson(reader: JsonReader): TopicPaginatedResponse {
        var pageInfo: PageInfo? = null
        var results: List<Topic>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pageInfo = pageInfoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'pageInfo' was null at ${reader.path}")
                1 -> results = listOfTopicAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'results' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the loop would come back expecting a
                    // name while the reader sits on that value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TopicPaginatedResponse(
            pageInfo = pageInfo ?: throw JsonDataException("Required property 'pageInfo' missing at ${reader.path}"),
            results = results ?: throw JsonDataException("Required property 'results' missing at ${reader.path}")
        )
    }

    public override fun toJson(writer: JsonWriter, value: TopicPaginatedResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pageInfo")
        pageInfoAdapter.toJson(writer, value.pageInfo)
        writer.name("results")
        listOfTopicAdapter.toJson(writer, value.results)
        writer.endObject()
    }

    /**
     * The capacity 42 is only a starting size; the builder grows to fit the 44-character label.
     */
    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("TopicPaginatedResponse").append(')')
    }
}
