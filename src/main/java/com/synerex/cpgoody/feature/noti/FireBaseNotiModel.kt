/*
 * Gson model for a push notification's title, firebase and body strings plus an optional log. It
 * is Parcelable, and only the three strings are written and read back, in the same order.
 */
package com.synerex.cpgoody.feature.noti

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FireBaseNotiModel(
    @field:SerializedName("title")
    val title: String? = null,
    @field:SerializedName("firebase")
    val firebase: String? = null,
    @field:SerializedName("body")
    val body: String? = null,
    @field:SerializedName("firebase_log")
    val firebaseLog: FirebaseLog? = null
) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them. firebaseLog is never parcelled, so
     * it always comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(firebase)
        parcel.writeString(body)
    }

    /**
     * Nothing special such as a file descriptor is written, so this reports 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android's Parcelable contract looks it up by that name. It builds
     * instances through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<FireBaseNotiModel> {
        override fun createFromParcel(parcel: Parcel): FireBaseNotiModel {
            return FireBaseNotiModel(parcel)
        }

        override fun newArray(size: Int): Array<FireBaseNotiModel?> {
            return arrayOfNulls(size)
        }
    }

}
