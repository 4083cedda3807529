package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.R

data class DayHistory(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("activity_type") var activityType: Int = 0, // 1=walking, 2=running, 3=swimming
    @SerializedName("step") var steps: Int = 0,
    @SerializedName("date") var date: String = ""
) {
    /**
     * Any activity type other than 1, 2 or 3 falls back to the running icon, so unknown types
     * still show an icon.
     */
    val activityTypeIconRes: Int get() =
        when(activityType) {
            1 -> R.drawable.ic_walk
            2 -> R.drawable.ic_run_green
            3 -> R.drawable.ic_swimming_blue
            else -> R.drawable.ic_run_green
        }

}
