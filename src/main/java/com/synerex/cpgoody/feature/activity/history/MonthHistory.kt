/*
 * One month of activity history as Gson reads it from month_info; the view model drops months
 * whose steps is zero or less.
 */
package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName

data class MonthHistory(

    @SerializedName("month")
    var month: Int = 0,

    @SerializedName("month_name")
    var name: String = "",

    @SerializedName("height")
    var height: Float = 0f,

    @SerializedName("weight")
    var weight: Float = 0f,

    @SerializedName("bmi")
    var bmi: Float = 0f,

    @SerializedName("total_step")
    var steps: Long = 0L

)
