/*
 * Parcelable carrier for explore-feed parameters, used to put an ExploreFeed into a Bundle. Fields
 * are written as four strings, and enums are written by name.
 */
package com.ml.soompi.extension

import android.os.Parcel
import android.os.Parcelable

import com.dalvovex.domain.bean.Sort
import com.dalvovex.domain.bean.TopicType

internal data class ExploreFeedExtra(
    val id: String,
    val name: String,
    val topicType: TopicType,
    val sort: Sort
): Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel exactly, or fields get
     * swapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(topicType.name)
        dest.writeString(sort.name)
    }

    companion object CREATOR : Parcelable.Creator<ExploreFeedExtra> {
        override fun createFromParcel(parcel: Parcel): ExploreFeedExtra {
            // valueOf throws IllegalArgumentException if a stored name has no matching enum
            // constant.
            return ExploreFeedExtra(
                id = parcel.readString(),
                name = parcel.readString(),
                topicType = TopicType.valueOf(parcel.readString()),
                sort = Sort.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<ExploreFeedExtra?> = arrayOfNulls(size)
    }
}
