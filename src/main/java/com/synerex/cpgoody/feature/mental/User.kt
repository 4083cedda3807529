/*
 * Gson-mapped user record whose two name parts are joined for display and whose image path is
 * turned into a full URL on read.
 */
package com.synerex.cpgoody.feature.mental

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl

data class User(

    @field:SerializedName("profile_image")
    val profileImage: String? = null,

    @field:SerializedName("user_id")
    val userId: Int? = null,

    @field:SerializedName("last_name")
    val lastName: String? = null,

    @field:SerializedName("first_name")
    val firstName: String? = null
) {

    val creatorName: String
        get() = "${firstName} ${lastName}"

    // Relative image paths are prefixed with the image host
    val profileImageUrl: String
        get() { return when {
            // Expects profileImage non-null; blank values or ones starting with http pass through,
            // so "a.jpg" becomes imageUrl followed by "a.jpg".
            profileImage!!.isNotBlank() && !profileImage.startsWith("http") -> "${ApiUrl.imageUrl}${profileImage}"

            else -> profileImage
        }
    }

}
