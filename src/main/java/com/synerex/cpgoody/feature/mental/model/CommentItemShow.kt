/*
 * Holds a comment entry parsed from JSON by Gson that can be passed between Android components as
 * a Parcelable. Image paths become full URLs on read, and created_at is parsed to a Date. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them. CREATOR
 * rebuilds instances through that constructor.
 */
package com.synerex.cpgoody.feature.mental.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.ralvoro.android.core.datetime.toDate
import com.synerex.cpgoody.datasource.remote.ApiUrl
import java.util.Date

data class CommentItemShow(

    @field:SerializedName("profile_image")
    val profileImage: String? = null,

    @field:SerializedName("last_name")
    val lastName: String? = null,

    @field:SerializedName("comment_image")
    val commentImage: String? = null,

    @field:SerializedName("created_at")
    val createdAt: String? = null,

    @field:SerializedName("comment")
    val comment: String? = null,

    @field:SerializedName("comment_id")
    val commentId: Int? = null,

    @field:SerializedName("first_name")
    var firstName: String? = null,

    @field:SerializedName("is_owner_comment")
    val isOwnerComment: Int? = null,

    @field:SerializedName("is_show")
    val isShow: Int? = null
) :Parcelable{

    /**
     * Reads fields in writeToParcel's order; the Int fields use readValue, so a null written by
     * writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    // Relative image paths are prefixed with the image host
    val profileImageUrl: String
        get() { return when {
            // A null or blank path, or one already starting with http, falls through, and orEmpty
            // turns null into an empty string.
            !profileImage.isNullOrBlank() && !profileImage.startsWith("http") -> "${ApiUrl.imageUrl}${profileImage}"

            else -> profileImage.orEmpty()
        }
    }

    val commentImageUrl: String
        get() { return when {
            // Applies the same rule as profileImageUrl to the attached comment image.
            !commentImage.isNullOrBlank() && !commentImage.startsWith("http") -> "${ApiUrl.imageUrl}${commentImage}"

            else -> commentImage.orEmpty()
        }
    }

    /**
     * toDate parses createdAt with the pattern yyyy-MM-dd HH:mm:ss; the result is null when
     * createdAt is null.
     */
    val createTime: Date?
       get() = createdAt?.toDate("yyyy-MM-dd HH:mm:ss")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(profileImage)
        parcel.writeString(lastName)
        parcel.writeString(commentImage)
        parcel.writeString(createdAt)
        parcel.writeString(comment)
        // writeValue keeps a null Int distinguishable. Reordering these writes without changing
        // the constructor would shift every later field.
        parcel.writeValue(commentId)
        parcel.writeString(firstName)
        parcel.writeValue(isOwnerComment)
        parcel.writeValue(isShow)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommentItemShow> {
        override fun createFromParcel(parcel: Parcel): CommentItemShow {
            return CommentItemShow(parcel)
        }

        override fun newArray(size: Int): Array<CommentItemShow?> {
            return arrayOfNulls(size)
        }
    }
}
