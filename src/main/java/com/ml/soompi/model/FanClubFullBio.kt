/*
 * Parcelable holder of a fan club's name, alias, HTML description and cover image, written and
 * read as four strings.
 */
package com.ml.soompi.model

import android.os.Parcel
import android.os.Parcelable

data class FanClubFullBio(
    val name: String,
    val knownAs: String,
    val descriptionHTML: String,
    val coverImage: String
): Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; a null string fails the !!
     * assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(knownAs)
        parcel.writeString(descriptionHTML)
        parcel.writeString(coverImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it.
     */
    companion object CREATOR : Parcelable.Creator<FanClubFullBio> {
        override fun createFromParcel(parcel: Parcel): FanClubFullBio {
            return FanClubFullBio(parcel)
        }

        override fun newArray(size: Int): Array<FanClubFullBio?> {
            return arrayOfNulls(size)
        }
    }

}
