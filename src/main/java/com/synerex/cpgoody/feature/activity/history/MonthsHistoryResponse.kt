/*
 * Months reply whose year arrives as text and whose month list the view model filters in place.
 */
package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName

data class MonthsHistoryResponse(

    @SerializedName("year")
    var year: String = "",

    @SerializedName("month_info")
    var monthsHistories: MutableList<MonthHistory> = mutableListOf()

)
