/*
 * Top-level wrapper that falls back to an empty Activity when "activity" is absent.
 */
package com.synerex.cpgoody.feature.activity

import com.google.gson.annotations.SerializedName

data class ActivityResponse(
    @SerializedName("activity")
    var activity: Activity = Activity()
)
