/*
 * Holds activity points and step counts that Gson reads from JSON keys, and derives formatted text
 * and Record objects from them; the derived getters recompute on every read, so they always
 * reflect the current var values.
 */
package com.synerex.cpgoody.feature.activity

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.common.stepsToKilometers
import com.synerex.cpgoody.feature.activity.record.Record

/**
 * Every parameter has a default of 0, so a key missing from the JSON leaves that count at 0.
 */
data class Activity(
    @SerializedName("point")
    var myPoint: Long = 0,
    @SerializedName("recent_record_step")
    var myRecentSteps: Long = 0,
    @SerializedName("my_record_step")
    var myRecordSteps: Long = 0,
    @SerializedName("company_record_step")
    var companyRecordStep: Long = 0,
    @SerializedName("company_goal_step")
    var companyGoalStep: Long = 0,
    @SerializedName("all_company_record_step")
    var totalRecordStep: Long = 0,
    @SerializedName("all_company_goal_step")
    var totalGoalStep: Long = 0
) {
    val myPointText: String
        get() = myPoint.displayFormat()

    val myRecentStepsText: String
        get() = myRecentSteps.displayFormat()

    val myRecentDistance: String
        get() = myRecentSteps.stepsToKilometers().displayFormat()

    /**
     * The personal record omits goalSteps and goalDistance, so those come from Record's own
     * defaults.
     */
    val myRecord: Record
        get() = Record(
            steps = myRecordSteps,
            distance = myRecordSteps.stepsToKilometers()
        )

    /**
     * The company record converts both the actual and the goal steps with the same
     * stepsToKilometers rule, so the two distances stay comparable.
     */
    val companyRecord: Record
        get() = Record(
            steps = companyRecordStep,
            goalSteps = companyGoalStep,
            distance = companyRecordStep.stepsToKilometers(),
            goalDistance = companyGoalStep.stepsToKilometers()
        )
    /**
     * The total record is built the same way as companyRecord, from the all-company fields.
     */
    val totalRecord: Record
        get() = Record(
            steps = totalRecordStep,
            goalSteps = totalGoalStep,
            distance = totalRecordStep.stepsToKilometers(),
            goalDistance = totalGoalStep.stepsToKilometers()
        )
}
