/*
 * Parcelable menu entry that holds an id, a title and a resolved color int, so it can be written
 * to a Parcel and rebuilt from one.
 */
package com.synerex.cpgoody.helper.menu

import android.os.Parcel
import android.os.Parcelable

data class Menu(
    var id: Int = 0,
    var title: String = "",
    var color: Int = 0,
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them (id, title, color), and
     * turns a null title into an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeInt(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Menu> {
        override fun createFromParcel(parcel: Parcel): Menu {
            return Menu(parcel)
        }

        override fun newArray(size: Int): Array<Menu?> {
            return arrayOfNulls(size)
        }
    }
}
