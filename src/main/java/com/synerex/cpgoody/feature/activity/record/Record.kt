/*
 * Holds current and goal values for steps and distance, each defaulting to zero.
 */
package com.synerex.cpgoody.feature.activity.record

data class Record(
    var steps: Long = 0L,
    var goalSteps: Long = 0L,
    var distance: Double = 0.0,
    var goalDistance: Double = 0.0,
)
