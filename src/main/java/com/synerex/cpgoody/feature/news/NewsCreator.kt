/*
 * Holds a news author as Gson reads it from the user_id, first_name, last_name and profile_image
 * fields. It also derives a display name and a full image address.
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl

data class NewsCreator(
    @SerializedName("user_id")
    var id: Int = 0,
    @SerializedName("first_name")
    var firstName: String = "",
    @SerializedName("last_name")
    var lastName: String = "",
    @SerializedName("profile_image")
    var profileImage: String = ""
) {
    /**
     * The two names are joined with one space, so two empty names give a single space.
     */
    val creatorName: String get() = "$firstName $lastName"
    /**
     * A non-blank value that does not start with "http" gets ApiUrl.imageUrl put in front, so
     * "a.png" becomes ApiUrl.imageUrl + "a.png". Blank values and "http" values are returned as
     * they are.
     */
    val profileImageUrl: String get() = if (profileImage.isNotBlank() && !profileImage.startsWith("http")) ApiUrl.imageUrl + profileImage else profileImage
}
