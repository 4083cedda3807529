/*
 * Request body naming the year whose months are fetched.
 */
package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName

data class MonthsHistoryRequest(
    @SerializedName("year")
    var year: Int
)
