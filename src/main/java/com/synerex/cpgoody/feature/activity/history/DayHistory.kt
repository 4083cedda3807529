/*
 * Models one activity record from a day-history response, which Gson fills from the JSON keys
 * named in the annotations. It also maps the activity type to an icon resource.
 */
package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.R
import com.synerex.cpgoody.ui.activity.AddRecordScreen.Companion.AC_RUN
import com.synerex.cpgoody.ui.activity.AddRecordScreen.Companion.AC_SWIMMING
import com.synerex.cpgoody.ui.activity.AddRecordScreen.Companion.AC_WALK

data class DayHistory(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("activity_type") var activityType: Int = 0, // 1=walking, 2=running, 3=swimming
    @SerializedName("step") var steps: Int = 0,
    @SerializedName("date") var date: String = ""
) {
    /**
     * Recomputed on every read and has no backing field, so Gson neither reads nor writes it. Any
     * type other than the three constants, including the default 0, falls back to the running
     * icon.
     */
    val activityTypeIconRes: Int get() =
        when(activityType) {
            AC_WALK -> R.drawable.ic_walk
            AC_RUN -> R.drawable.ic_run_green
            AC_SWIMMING -> R.drawable.ic_swimming_blue
            else -> R.drawable.ic_run_green
        }

}
