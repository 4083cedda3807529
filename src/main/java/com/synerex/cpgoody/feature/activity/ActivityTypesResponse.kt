/*
 * Holds the "activity_type" list, which stays null rather than empty when that key is missing.
 */
package com.synerex.cpgoody.feature.activity

import com.google.gson.annotations.SerializedName

data class ActivityTypesResponse(
    @SerializedName("activity_type")
    var activityTypes: List<ActivityType>? = null
)
