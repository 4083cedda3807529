/*
 * Formats numbers for display and converts between steps and distance, with STEP_LENGTH as meters
 * per step; the Int and Float forms widen and reuse the Long and Double ones.
 */
package com.synerex.cpgoody.common

import com.synerex.cpgoody.config.STEP_LENGTH
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Whole numbers get thousands separators ("1,200"), fractions one decimal ("0.9").
 */
fun Long.displayFormat(): String = DecimalFormat("#,##0").format(this)

fun Int.displayFormat(): String = toLong().displayFormat()

/**
 * Uses the default locale's symbols and rounds half-even to one place: 1234.0 gives "1,234" and
 * 2.25 gives "2.2".
 */
fun Double.displayFormat(): String = DecimalFormat("#,##0.#").format(this)

/**
 * Goes through the float's decimal text, so 0.1f becomes the double 0.1 instead of
 * 0.10000000149011612.
 */
fun Float.displayFormat(): String = toString().toDouble().displayFormat()

/**
 * All four overloads share one JVM name; their parameter types keep them apart for Java callers.
 */
@JvmName("displayFormatOf")
fun displayFormat(value: Long) = value.displayFormat()

@JvmName("displayFormatOf")
fun displayFormat(value: Int) = value.displayFormat()

@JvmName("displayFormatOf")
fun displayFormat(value: Double) = value.displayFormat()

@JvmName("displayFormatOf")
fun displayFormat(value: Float) = value.displayFormat()

/**
 * Each step is STEP_LENGTH meters, so 1,000 steps give 0.762 km.
 */
fun Long.stepsToKilometers(): Double = this * STEP_LENGTH.toDouble() / 1000

fun Int.stepsToKilometers(): Double = toLong().stepsToKilometers()

@JvmName("stepsToKilometersOf")
fun stepsToKilometers(steps: Long) = steps.stepsToKilometers()

/**
 * Rounds to the nearest whole step, with ties going up; a NaN result throws.
 */
fun metersToSteps(meters: Float): Int = (meters / STEP_LENGTH).roundToInt()

fun kilometersToStep(km: Float): Int = metersToSteps(km * 1000)

/**
 * Zero-pads to two digits: 1 gives "01".
 */
fun to2Digits(value: Int): String = String.format(Locale.US, "%02d", value)
