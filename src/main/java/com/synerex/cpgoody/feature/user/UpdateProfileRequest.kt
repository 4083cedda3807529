/*
 * Request body whose four fields serialize under snake_case JSON keys; weight and height are sent
 * as strings.
 */
package com.synerex.cpgoody.feature.user

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("first_name")
    var first_name: String,
    @SerializedName("last_name")
    var last_name: String,
    @SerializedName("weight")
    var weight: String,
    @SerializedName("height")
    var height: String,
)
