package com.synerex.cpgoody.feature.mental.model

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl

data class MentalUsersLikeItem(
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("profile_image")
    val profileImage: String? = null
) {
    /**
     * Relative paths get ApiUrl.imageUrl prepended, so "a.png" becomes imageUrl + "a.png"; blank
     * or "http" values pass through unchanged, and a missing one gives "".
     */
    val profileImageUrl: String
        get() = if (!profileImage.isNullOrBlank() && !profileImage.startsWith("http")) {
            ApiUrl.imageUrl + profileImage
        } else profileImage.orEmpty()
}
