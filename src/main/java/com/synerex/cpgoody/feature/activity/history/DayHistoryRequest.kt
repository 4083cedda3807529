/*
 * Request body naming the year and month whose day history is wanted.
 */
package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName

data class DayHistoryRequest(
    @SerializedName("year") var year: Int,
    @SerializedName("month") var month: Int
)
