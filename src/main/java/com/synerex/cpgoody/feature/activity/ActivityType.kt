/*
 * Gson model of one activity type, where "activity_name" fills key and "resource_key" fills name.
 */
package com.synerex.cpgoody.feature.activity

import com.google.gson.annotations.SerializedName

data class ActivityType(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("activity_name")
    var key: String = "",
    @SerializedName("resource_key")
    var name: String = ""
)
