/*
 * One snapshot of a user's profile image, weight, BMI and date as parsed from JSON.
 */
package com.synerex.cpgoody.feature.compare

import com.google.gson.annotations.SerializedName

data class Compare (
        @SerializedName("profile_image")
        var profileImageUrl: String = "",
        @SerializedName("weight")
        var weight: Float = 0F,
        @SerializedName("bmi")
        var bmi: Float = 0F,
        @SerializedName("date")
        var date: String = ""
)
