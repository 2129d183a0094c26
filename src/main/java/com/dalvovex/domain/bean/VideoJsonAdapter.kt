/*
 * Reads and writes Video as JSON for Moshi, recognising only the "header" key and passing its
 * object to the VideoUrl adapter that Moshi supplies. Unknown keys are skipped, and a missing
 * header falls back to Video's default VideoUrl(), so {} decodes to a video whose header url is
 * empty. toJson rejects a null Video and always writes the header.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Video>() {
    private val options: JsonReader.Options = JsonReader.Options.of("header")
    /**
     * nonNull makes "header": null fail during the nested read instead of reaching the check
     * below.
     */
    private val videoUrlAdapter: JsonAdapter<VideoUrl> = moshi.adapter(VideoUrl::class.java).nonNull()


    override fun fromJson(reader: JsonReader): Video {
        var header: VideoUrl? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    header = videoUrlAdapter.fromJson(reader)
                    if (header == null) {
                        throw JsonDataException(
                            "Non-null value 'header' was null at ${reader.path}"
                        )
                    }
                }

                -1 -> {
                    // The unmatched name has to be consumed before its value can be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Starts from a default Video and replaces header only when the key was read;
        // {"header":{"url":"u"}} keeps the nested result, and {} keeps VideoUrl().
        return Video().copy(
            header = header?:Video().header
        )
    }

    override fun toJson(writer: JsonWriter, value: Video?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("header")
        videoUrlAdapter.toJson(writer, value.header)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Video)"
    }
}
