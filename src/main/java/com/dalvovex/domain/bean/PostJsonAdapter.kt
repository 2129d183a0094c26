/*
 * Converts Post objects to and from JSON objects through Moshi, passing each property's value to a
 * per-type adapter that is obtained from the given Moshi once, at construction, and used in both
 * directions. fromJson reads values into local nullable variables and requires id, author,
 * updatedAt, createdAt and videos. It then builds a Post from those five and copies in each
 * optional value that was read, so Post's own defaults fill every key the JSON left out. toJson
 * writes all eighteen keys back in one fixed order.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("DEPRECATION")
class PostJsonAdapter(moshi: Moshi) : JsonAdapter<Post>() {
    /**
     * selectName returns a name's position in this list, and the when branches in fromJson are
     * keyed by that position, so adding or moving a name here shifts every later branch.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "author", "images", "title", "type", "updatedAt",
            "createdAt", "viewerCanComment", "viewerCanReact", "viewerCanShare",
            "viewerHasBookmarked", "associatedWith", "url", "shares", "comments", "reactions",
            "content", "videos")

    /**
     * Adapters wrapped with nonNull reject a JSON null instead of returning a Kotlin null. When
     * writing, they also reject a null value.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    private val authorAdapter: JsonAdapter<Author> = moshi.adapter(Author::class.java).nonNull()

    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java).nonNull()

    private val titleAdapter: JsonAdapter<Title> = moshi.adapter(Title::class.java).nonNull()

    private val itemTypeAdapter: JsonAdapter<ItemType> = moshi.adapter(ItemType::class.java).nonNull()

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    /**
     * This adapter is wrapped with nullSafe instead, so an explicit JSON null is accepted and
     * becomes a Kotlin null that fromJson can keep.
     */
    private val nullableListOfTopicAdapter: JsonAdapter<List<Topic>?> = moshi.adapter<List<Topic>?>(
        Types.newParameterizedType(List::class.java, Topic::class.java)).nullSafe()

    private val urlAdapter: JsonAdapter<Url> = moshi.adapter(Url::class.java).nonNull()

    private val statAdapter: JsonAdapter<Stat> = moshi.adapter(Stat::class.java).nonNull()

    private val listOfReactionAdapter: JsonAdapter<List<Reaction>> = moshi.adapter<List<Reaction>>(
        Types.newParameterizedType(List::class.java, Reaction::class.java)).nonNull()

    /**
     * Like associatedWith, content accepts an explicit null rather than failing on it.
     */
    private val nullableContentAdapter: JsonAdapter<Content?> = moshi.adapter(Content::class.java).nullSafe()

    private val videoAdapter: JsonAdapter<Video> = moshi.adapter(Video::class.java).nonNull()

    override fun toString(): String = "GeneratedJsonAdapter(Post)"

    override fun fromJson(reader: JsonReader): Post {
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
        // that the key appeared at all.
        var associatedWithSet = false
        var url: Url? = null
        var shares: Stat? = null
        var comments: Stat? = null
        var reactions: List<Reaction>? = null
        var content: Content? = null
        var contentSet = false
        var videos: Video? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown key, both the name and its value are skipped so that the next
                    // hasNext starts at the following key. Skipping only the name would leave the
                    // reader misaligned.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present but null fails at once with the JSON path, for example
                // {"id": null} fails at $.id.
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
                // Here a null value is stored instead of rejected, and the flag makes it override
                // Post's default later.
                11 -> {
                    associatedWithSet = true
                    associatedWith = nullableListOfTopicAdapter.fromJson(reader)
                }
                12 -> url = urlAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
                13 -> shares = statAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shares' was null at ${reader.path}")
                14 -> comments = statAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'comments' was null at ${reader.path}")
                15 -> reactions = listOfReactionAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'reactions' was null at ${reader.path}")
                16 -> {
                    contentSet = true
                    content = nullableContentAdapter.fromJson(reader)
                }
                17 -> videos = videoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'videos' was null at ${reader.path}")
            }
        }
        // The required checks run only after the whole object is consumed, so required keys may
        // appear in any order or position.
        reader.endObject()
        // For example, {"id":"a","author":{...}} gets past these two checks but fails at
        // updatedAt. The five required keys are checked in the fixed order shown.
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}")
        author = author ?: throw JsonDataException("Required property 'author' missing at ${reader.path}")
        updatedAt = updatedAt ?: throw JsonDataException("Required property 'updatedAt' missing at ${reader.path}")
        createdAt = createdAt ?: throw JsonDataException("Required property 'createdAt' missing at ${reader.path}")
        videos = videos ?: throw JsonDataException("Required property 'videos' missing at ${reader.path}")
        // Only the required values are passed here, so Post's defaults supply the other properties
        // of this base object.
        val post = Post(id = id, author = author, updatedAt = updatedAt, createdAt = createdAt, videos = videos)
        // The ?: keeps a default when a key was absent, while the two Set flags let an explicit
        // null replace a default. When url is absent it is built from the title's text, using the
        // parsed title or else the default one.
        return post.copy(
            images = images ?: post.images,
            title = title ?: post.title,
            type = type ?: post.type,
            viewerCanComment = viewerCanComment ?: post.viewerCanComment,
            viewerCanReact = viewerCanReact ?: post.viewerCanReact,
            viewerCanShare = viewerCanShare ?: post.viewerCanShare,
            viewerHasBookmarked = viewerHasBookmarked ?: post.viewerHasBookmarked,
            associatedWith = if (associatedWithSet) associatedWith else post.associatedWith,
            url = url ?: Url((title ?: post.title).text),
            shares = shares ?: post.shares,
            comments = comments ?: post.comments,
            reactions = reactions ?: post.reactions,
            content = if (contentSet) content else post.content
        )
    }

    /**
     * Every property is written, including values that came from defaults, in the same order as
     * the options list. A null Post throws NullPointerException instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Post?) {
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
        // associatedWith and content go through nullSafe adapters, so a null value here is written
        // as JSON null.
        nullableListOfTopicAdapter.toJson(writer, value.associatedWith)
        writer.name("url")
        urlAdapter.toJson(writer, value.url)
        writer.name("shares")
        statAdapter.toJson(writer, value.shares)
        writer.name("comments")
        statAdapter.toJson(writer, value.comments)
        writer.name("reactions")
        listOfReactionAdapter.toJson(writer, value.reactions)
        writer.name("content")
        nullableContentAdapter.toJson(writer, value.content)
        writer.name("videos")
        videoAdapter.toJson(writer, value.videos)
        writer.endObject()
    }
}
