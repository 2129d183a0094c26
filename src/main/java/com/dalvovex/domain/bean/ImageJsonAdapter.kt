/*
 * Reads and writes an Image as a JSON object with five keys, header, profile, cover, thumb and
 * icon, each holding an ImageEntry handled by the adapter that Moshi supplies for that type. While
 * walking the object, fromJson fills a value and a presence flag for each key, then copies the
 * present ones onto a no-argument Image so that absent keys keep their defaults. toJson always
 * writes all five keys in the same order.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ImageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Image>() {
    /**
     * Order matters: selectName returns the index into this list, and the when branches in
     * fromJson are numbered to match, so reordering or inserting names shifts which field each
     * value lands in.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("header",
                                                                    "profile",
                                                                    "cover",
                                                                    "thumb",
                                                                    "icon")

    /**
     * nonNull rejects a JSON null for any of the five keys rather than passing it through.
     */
    private val imageEntryAdapter: JsonAdapter<ImageEntry> = moshi.adapter(ImageEntry::class.java).nonNull()

    override fun fromJson(reader: JsonReader): Image {
        var header: ImageEntry? = null
        var hasHeader = false
        var profile: ImageEntry? = null
        var hasProfile = false
        var cover: ImageEntry? = null
        var hasCover = false
        var thumb: ImageEntry? = null
        var hasThumb = false
        var icon: ImageEntry? = null
        var hasIcon = false
        reader.beginObject()
        // Each occurrence of a key is read; a repeated key overwrites the earlier value, and keys
        // outside the list are skipped along with their whole value, nested objects included.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    header = imageEntryAdapter.fromJson(reader) ?:
                              throw JsonDataException("Non-null value 'header' was null at ${reader.path}")
                    hasHeader = true
                }
                1 -> {
                    profile = imageEntryAdapter.fromJson(reader) ?:
                              throw JsonDataException("Non-null value 'profile' was null at ${reader.path}")
                    hasProfile = true
                }
                2 -> {
                    cover = imageEntryAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'cover' was null at ${reader.path}")
                    hasCover = true
                }
                3 -> {
                    thumb = imageEntryAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'thumb' was null at ${reader.path}")
                    hasThumb = true
                }
                4 -> {
                    icon = imageEntryAdapter.fromJson(reader) ?:
                           throw JsonDataException("Non-null value 'icon' was null at ${reader.path}")
                    hasIcon = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example {"cover":{"url":"a"},"extra":1} sets only hasCover, so cover comes from the
        // parsed entry, extra is skipped and the other four fields keep whatever Image() gives
        // them.
        return Image().copy(header = if (hasHeader) header!! else Image().header,
                            profile = if (hasProfile) profile!! else Image().profile,
                            cover = if (hasCover) cover!! else Image().cover,
                            thumb = if (hasThumb) thumb!! else Image().thumb,
                            icon = if (hasIcon) icon!! else Image().icon)
    }

    override fun toJson(writer: JsonWriter, value: Image?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        imageEntryAdapter.toJson(writer, value.header)
        writer.name("profile")
        imageEntryAdapter.toJson(writer, value.profile)
        writer.name("cover")
        imageEntryAdapter.toJson(writer, value.cover)
        writer.name("thumb")
        imageEntryAdapter.toJson(writer, value.thumb)
        writer.name("icon")
        imageEntryAdapter.toJson(writer, value.icon)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("Image").append(')')
    }
}
