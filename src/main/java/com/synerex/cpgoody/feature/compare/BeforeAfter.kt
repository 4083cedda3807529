/*
 * Holds one user's name with a before and an after Compare, mapped from JSON keys by Gson.
 */
package com.synerex.cpgoody.feature.compare

import com.google.gson.annotations.SerializedName

data class BeforeAfter (
        @SerializedName("user")
        var username: String = "",
        @SerializedName("before")
        var before: Compare = Compare(),
        @SerializedName("after")
        var after: Compare = Compare()
)
