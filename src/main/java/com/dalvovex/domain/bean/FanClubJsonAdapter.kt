/*
 * Converts FanClub values to and from JSON with Moshi. fromJson walks the object's keys, matches
 * each against a fixed name table and reads its value with one of five delegate adapters built
 * once from the given Moshi. It then builds the FanClub in two steps: the three required
 * properties first, then the optional ones layered on by copy. toJson writes every property back
 * out under the same names.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FanClubJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FanClub>() {
    /**
     * Index order here is the contract with the when branches in fromJson: selectName returns 0
     * for "id" through 10 for "isViewerTopGroup", so inserting or reordering a name shifts every
     * later branch onto the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug", "knownAs",
            "descriptionHTML", "images", "fanClubType", "type", "followers", "viewerIsFollowing",
            "isViewerTopGroup")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * Types.newParameterizedType builds the List<String> type, so Moshi picks a collection adapter
     * for knownAs.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))
            .nonNull()

    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java).nonNull()

    private val statAdapter: JsonAdapter<Stat> = moshi.adapter(Stat::class.java).nonNull()

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    override fun fromJson(reader: JsonReader): FanClub {
        // Each slot starts null, so after the loop null means the key never appeared; an explicit
        // JSON null never lands here because each branch throws instead.
        var id: String? = null
        var name: String? = null
        var slug: String? = null
        var knownAs: List<String>? = null
        var descriptionHTML: String? = null
        var images: Image? = null
        var fanClubType: String? = null
        var type: String? = null
        var followers: Stat? = null
        var viewerIsFollowing: Boolean? = null
        var isViewerTopGroup: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value overwrites the earlier
            // one; -1 comes back for any key not in options, and that branch skips both name and
            // value so the reader stays on the next key.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}")
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'name' was null at ${reader.path}")
                2 -> slug = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'slug' was null at ${reader.path}")
                3 -> knownAs = listOfStringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'knownAs' was null at ${reader.path}")
                4 -> descriptionHTML = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'descriptionHTML' was null at ${reader.path}")
                5 -> images = imageAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'images' was null at ${reader.path}")
                6 -> fanClubType = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'fanClubType' was null at ${reader.path}")
                7 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'type' was null at ${reader.path}")
                8 -> followers = statAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'followers' was null at ${reader.path}")
                9 -> viewerIsFollowing = booleanAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'viewerIsFollowing' was null at ${reader.path}")
                10 -> isViewerTopGroup = booleanAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'isViewerTopGroup' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only id, fanClubType and type go to the constructor, so the read fails if any of these
        // three keys was absent. Example: {"id":"a","fanClubType":"f","type":"t","extra":1}
        // passes, "extra" is skipped, and the other eight properties keep their constructor
        // defaults.
        var result = FanClub(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            fanClubType = fanClubType ?: throw JsonDataException(
                    "Required property 'fanClubType' missing at ${reader.path}"),
            type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}")
        )
        // copy replaces a property only where its key was read; otherwise result.x passes the
        // constructor default through, so the defaults come from FanClub and are not repeated
        // here.
        result = result.copy(
            name = name ?: result.name,
            slug = slug ?: result.slug,
            knownAs = knownAs ?: result.knownAs,
            descriptionHTML = descriptionHTML ?: result.descriptionHTML,
            images = images ?: result.images,
            followers = followers ?: result.followers,
            viewerIsFollowing = viewerIsFollowing ?: result.viewerIsFollowing,
            isViewerTopGroup = isViewerTopGroup ?: result.isViewerTopGroup
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: FanClub?) {
        // A null FanClub throws here rather than being written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven names are written every time, in the same order as options, so output carries
        // every key, including those that were left at defaults when read.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("slug")
        stringAdapter.toJson(writer, value.slug)
        writer.name("knownAs")
        listOfStringAdapter.toJson(writer, value.knownAs)
        writer.name("descriptionHTML")
        stringAdapter.toJson(writer, value.descriptionHTML)
        writer.name("images")
        imageAdapter.toJson(writer, value.images)
        writer.name("fanClubType")
        stringAdapter.toJson(writer, value.fanClubType)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("followers")
        statAdapter.toJson(writer, value.followers)
        writer.name("viewerIsFollowing")
        booleanAdapter.toJson(writer, value.viewerIsFollowing)
        writer.name("isViewerTopGroup")
        booleanAdapter.toJson(writer, value.isViewerTopGroup)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("FanClub").append(')') }
}
