/*
 * Converts FeedEntry objects to and from JSON one key at a time, handing each property's value to
 * a Moshi adapter built once for that property type in the constructor. When reading, it collects
 * each recognised key into a nullable local and skips keys it does not know. It then builds the
 * entry from the five required values and overlays the optional ones with copy, so absent keys
 * keep the constructor's defaults. When writing, it always emits all seventeen keys in the same
 * fixed order.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FeedEntryJsonAdapter(moshi: Moshi) : JsonAdapter<FeedEntry>() {

    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * branches 0 to 16 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "author", "images", "title", "type", "updatedAt", "createdAt",
        "viewerCanComment", "viewerCanReact", "viewerCanShare", "viewerHasBookmarked",
        "associatedWith", "url", "shares", "comments", "reactions", "videos"
    )

    /**
     * Each nonNull delegate throws JsonDataException when it meets a JSON null, so none of these
     * properties can be read or written as null.
     */
    private val stringAdapter = moshi.adapter(String::class.java).nonNull()
    private val authorAdapter = moshi.adapter(Author::class.java).nonNull()
    private val imageAdapter = moshi.adapter(Image::class.java).nonNull()
    private val titleAdapter = moshi.adapter(Title::class.java).nonNull()
    private val itemTypeAdapter = moshi.adapter(ItemType::class.java).nonNull()
    private val intAdapter = moshi.adapter(Int::class.java).nonNull()
    private val booleanAdapter = moshi.adapter(Boolean::class.java).nonNull()
    /**
     * Unlike the other delegates this one is nullSafe, so an explicit JSON null for associatedWith
     * is accepted and read as a Kotlin null.
     */
    private val nullableListOfTopicAdapter = moshi.adapter<List<Topic>?>(
        Types.newParameterizedType(List::class.java, Topic::class.java)
    ).nullSafe()
    private val urlAdapter = moshi.adapter(Url::class.java).nonNull()
    private val statAdapter = moshi.adapter(Stat::class.java).nonNull()
    private val listOfReactionAdapter = moshi.adapter<List<Reaction>>(
        Types.newParameterizedType(List::class.java, Reaction::class.java)
    ).nonNull()
    private val videoAdapter = moshi.adapter(Video::class.java).nonNull()

    override fun fromJson(reader: JsonReader): FeedEntry {
        var id: String? = null
        var author: Author? = null
        var images: Image? = null
        var title: Title? = null
        var type: ItemType? = null
        var updatedAt: Int? = null
        var createdAt: Int? = null
        var viewerCanComment: Boolean? = null
        var viewerCanReact: Boolean? = null
        var viewerCanShare: Boolean? = null
        var viewerHasBookmarked: Boolean? = null
        var associatedWith: List<Topic>? = null
        // Both an absent key and an explicit null leave associatedWith null, so this flag records
        // whether the key was present at all.
        var associatedWithSpecified = false
        var url: Url? = null
        var shares: Stat? = null
        var comments: Stat? = null
        var reactions: List<Reaction>? = null
        var videos: Video? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name that is not listed.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> author = authorAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'author' was null at ${reader.path}")
                2 -> images = imageAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'images' was null at ${reader.path}")
                3 -> title = titleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                4 -> type = itemTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                5 -> updatedAt = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'updatedAt' was null at ${reader.path}")
                6 -> createdAt = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'createdAt' was null at ${reader.path}")
                7 -> viewerCanComment = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viewerCanComment' was null at ${reader.path}")
                8 -> viewerCanReact = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viewerCanReact' was null at ${reader.path}")
                9 -> viewerCanShare = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viewerCanShare' was null at ${reader.path}")
                10 -> viewerHasBookmarked = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viewerHasBookmarked' was null at ${reader.path}")
                11 -> {
                    associatedWith = nullableListOfTopicAdapter.fromJson(reader)
                    associatedWithSpecified = true
                }
                12 -> url = urlAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
                13 -> shares = statAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shares' was null at ${reader.path}")
                14 -> comments = statAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'comments' was null at ${reader.path}")
                15 -> reactions = listOfReactionAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'reactions' was null at ${reader.path}")
                16 -> videos = videoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'videos' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Only the required properties are passed here; if any one of them never appeared in the
        // object, parsing fails with that property's name and the reader path.
        val entry = FeedEntry(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            author = author ?: throw JsonDataException("Required property 'author' missing at ${reader.path}"),
            updatedAt = updatedAt ?: throw JsonDataException("Required property 'updatedAt' missing at ${reader.path}"),
            createdAt = createdAt ?: throw JsonDataException("Required property 'createdAt' missing at ${reader.path}"),
            videos = videos ?: throw JsonDataException("Required property 'videos' missing at ${reader.path}"),
        )

        // The optional values are overlaid on the freshly built entry. A null local means the key
        // was absent, so the default from the constructor is kept; for example, JSON without
        // "type" keeps entry.type.
        return entry.copy(
            images = images ?: entry.images,
            title = title ?: entry.title,
            type = type ?: entry.type,
            viewerCanComment = viewerCanComment ?: entry.viewerCanComment,
            viewerCanReact = viewerCanReact ?: entry.viewerCanReact,
            viewerCanShare = viewerCanShare ?: entry.viewerCanShare,
            viewerHasBookmarked = viewerHasBookmarked ?: entry.viewerHasBookmarked,
            associatedWith = if (associatedWithSpecified) associatedWith else entry.associatedWith,
            url = url ?: Url((title ?: entry.title).text),
            shares = shares ?: entry.shares,
            comments = comments ?: entry.comments,
            reactions = reactions ?: entry.reactions,
        )
    }

    /**
     * Every property is written, including associatedWith when it is null (the nullSafe delegate
     * writes JSON null), so the output always carries the full key set.
     */
    override fun toJson(writer: JsonWriter, value: FeedEntry?) {
        // Only a null top-level value is rejected here; callers that need nullable output must
        // wrap this adapter with nullSafe.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("author")
        authorAdapter.toJson(writer, value.author)
        writer.name("images")
        imageAdapter.toJson(writer, value.images)
        writer.name("title")
        titleAdapter.toJson(writer, value.title)
        writer.name("type")
        itemTypeAdapter.toJson(writer, value.type)
        writer.name("updatedAt")
        intAdapter.toJson(writer, value.updatedAt)
        writer.name("createdAt")
        intAdapter.toJson(writer, value.createdAt)
        writer.name("viewerCanComment")
        booleanAdapter.toJson(writer, value.viewerCanComment)
        writer.name("viewerCanReact")
        booleanAdapter.toJson(writer, value.viewerCanReact)
        writer.name("viewerCanShare")
        booleanAdapter.toJson(writer, value.viewerCanShare)
        writer.name("viewerHasBookmarked")
        booleanAdapter.toJson(writer, value.viewerHasBookmarked)
        writer.name("associatedWith")
        nullableListOfTopicAdapter.toJson(writer, value.associatedWith)
        writer.name("url")
        urlAdapter.toJson(writer, value.url)
        writer.name("shares")
        statAdapter.toJson(writer, value.shares)
        writer.name("comments")
        statAdapter.toJson(writer, value.comments)
        writer.name("reactions")
        listOfReactionAdapter.toJson(writer, value.reactions)
        writer.name("videos")
        videoAdapter.toJson(writer, value.videos)
        writer.endObject()
    }

    /**
     * Fixed label used when the adapter is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(FeedEntry)"
}
