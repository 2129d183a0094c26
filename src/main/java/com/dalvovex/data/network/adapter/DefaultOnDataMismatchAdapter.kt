/*
 * Makes a Moshi instance fall back to a fixed value for one class when its JSON doesn't fit.
 * newFactory builds a factory that claims only that exact type, takes the next adapter in the
 * chain and wraps it. Reading buffers the whole JSON value before decoding, so a failed decode
 * still consumes it.
 */
package com.dalvovex.data.network.adapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

/**
 * Adapter that wraps a delegate adapter and returns the attached default value
 * when the delegate throws JsonDataException while parsing, e.g. because the
 * json doesn't match the data class.
 */
class DefaultOnDataMismatchAdapter<T> private constructor(
    private val delegate: JsonAdapter<T>,
    private val defaultValue: T
) :
    JsonAdapter<T>() {


    override fun fromJson(reader: JsonReader): T? {
        // Reading into a value tree first moves the reader past the whole value. A failed decode
        // therefore leaves the stream ready for the next token.
        val value = reader.readJsonValue()
        return try {
            delegate.fromJsonValue(value)
        } catch (e: JsonDataException) {
            defaultValue
        }
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        // Writing is passed through, so the default value is never substituted on output.
        delegate.toJson(writer, value)
    }

    companion object {
        fun <T> newFactory(
            type: Class<T>,
            defaultValue: T,
        ) = object : Factory {

            override fun create(
                requestedType: Type,
                annotations: MutableSet<out Annotation>,
                moshi: Moshi
            ): JsonAdapter<*>? {
                // Exact equality means subclasses and parameterized types get null and are left to
                // other factories.
                if (type != requestedType) return null

                // nextAdapter skips this factory, which avoids wrapping the delegate in another
                // copy of this adapter.
                val delegate = moshi.nextAdapter<T>(this, type, annotations)

                return DefaultOnDataMismatchAdapter(
                    delegate = delegate,
                    defaultValue = defaultValue
                )
            }

        }
    }
}
