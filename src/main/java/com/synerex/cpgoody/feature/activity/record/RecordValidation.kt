/*
 * Checks add-record form input in a fixed order and returns the string resource id of the first
 * failing check, or R.string.ok once all checks pass.
 */
package com.synerex.cpgoody.feature.activity.record

import android.net.Uri

import com.ralvoro.android.core.text.toDoubleOrZero
import com.synerex.cpgoody.R
import com.synerex.cpgoody.ui.activity.AddRecordScreen.Companion.KILOMETRE_UNIT
import com.synerex.cpgoody.ui.activity.AddRecordScreen.Companion.METRE_UNIT
import com.synerex.cpgoody.ui.activity.AddRecordScreen.Companion.STEP_UNIT

class RecordValidation {

    fun isAllDataValid(
        activityImage: Uri?,
        activityType: Int,
        dateTime: String,
        distance: String,
        unitType: Int
    ): Int {

        if (activityImage == null) {
            return R.string.please_add_picture
        } else if (activityType == 0) {
            return R.string.activity_type_required
        } else if(dateTime.isBlank()){
            return R.string.select_your_date_required
        }
        val dis = distance.toDoubleOrZero()
        // A zero or negative amount fails here; only the step unit gets the step message, and any
        // other unit gets the distance message.
        if (dis <= 0.0) {
            return when (unitType) {
                STEP_UNIT -> R.string.step_required
                else -> R.string.distance_required
            }
        } else if(unitType == KILOMETRE_UNIT && dis >= 1000){
            return R.string.kilometer_input_limit_info
        } else if (unitType == METRE_UNIT && dis >= 10000) {
            return R.string.metre_input_limit_info
        } else if(unitType == STEP_UNIT && dis >= 100000) {
            return R.string.step_input_limit_info
        }

        return R.string.ok
    }

}
