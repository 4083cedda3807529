/*
 * Response for a month's day history; the list comes from the "distance_info" key.
 */
package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName

/**
 * The year is a String here, while the request sends it as an Int.
 */
data class DayHistoryResponse(
    @SerializedName("year") var year: String = "",
    @SerializedName("month") var month: Int = 0,
    @SerializedName("distance_info") var historyList: ArrayList<DayHistory> = arrayListOf()
)
