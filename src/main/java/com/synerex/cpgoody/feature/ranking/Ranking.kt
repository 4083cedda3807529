package com.synerex.cpgoody.feature.ranking

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl

data class Ranking(
    @SerializedName("rank")
    var rank: Int? = 0,
    @SerializedName("first_name")
    var firstName: String = "",
    @SerializedName("last_name")
    var lastName: String = "",
    @SerializedName("profile_image")
    var profileImage: String = "",
    @SerializedName("distance")
    var distance: Long = 0,
    @SerializedName("company_name")
    var companyName: String = "",
    @SerializedName("company_logo")
    var companyLogo: String = "",
    @SerializedName("trophy_id")
    var trophyList : List<String> = listOf()
) {
    /**
     * Missing names still keep the separator, e.g. both blank gives a single space.
     */
    val fullName get() = "$firstName $lastName"

    // Ranking type 2 shows the company logo, every other type the member's profile image
    fun getAvatarUrl(@RankingType rankingType: Int): String = when (rankingType) {
        RankingType.BETWEEN_COMPANY -> companyLogoUrl
        else -> profileImageUrl
    }

    /**
     * Relative paths get the image base prefixed, e.g. "a.png" becomes imageUrl + "a.png";
     * blank values and those starting with http, including https, pass through unchanged.
     */
    private val profileImageUrl: String
        get() = if (profileImage.isNotBlank() && !profileImage.startsWith("http")) "${ApiUrl.imageUrl}$profileImage" else profileImage

    private val companyLogoUrl: String
        get() = if (companyLogo.isNotBlank() && !companyLogo.startsWith("http")) "${ApiUrl.imageUrl}$companyLogo" else companyLogo

}
