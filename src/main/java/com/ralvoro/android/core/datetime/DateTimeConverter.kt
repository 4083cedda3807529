/*
 * Extension functions convert between text, epoch milliseconds, Date and Calendar, and read single
 * fields from dates, all in the default locale. Each format or parse call builds a new
 * SimpleDateFormat, so no formatter is shared between calls. Failures never propagate: the
 * functions fall back to the input text, an empty string, null, the current time or 0.
 */
package com.ralvoro.android.core.datetime

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale.getDefault

fun String.dateTimeFormat(fromPattern: String, toPattern: String): String {
    if (this.isBlank()) return ""

    // Starts as the input, so text that fails to parse is returned unchanged, e.g. "abc" comes
    // back as "abc".
    var dateTimeString = this

    try {
        SimpleDateFormat(fromPattern, getDefault()).parse(this)?.apply {
            dateTimeString = SimpleDateFormat(toPattern, getDefault()).format(this)
        }
    } catch (tr: Throwable) {
        tr.printStackTrace()
    }
    return dateTimeString
}

fun Long.dateTimeFormat(pattern: String): String {
    // Zero and negative millis give "", so the epoch itself and instants before 1970 cannot be
    // formatted.
    if (this <= 0L) return ""
    return try {
        SimpleDateFormat(pattern, getDefault()).format(Date(this))
    } catch (tr: Throwable) {
        tr.printStackTrace()
        ""
    }
}

/**
 * The Long extension also compiles to a static dateTimeFormat(long, String), so this distinct JVM
 * name avoids a signature clash.
 */
@JvmName("dateTimeFormatOf")
fun dateTimeFormat(timeMillis: Long, pattern: String): String = timeMillis.dateTimeFormat(pattern)

fun Date.dateTimeFormat(pattern: String): String {
    return try {
        SimpleDateFormat(pattern, getDefault()).format(this)
    } catch (tr: Throwable) {
        tr.printStackTrace()
        ""
    }
}

fun Calendar.dateTimeFormat(pattern: String): String {
    return try {
        SimpleDateFormat(pattern, getDefault()).format(this.time)
    } catch (tr: Throwable) {
        tr.printStackTrace()
        ""
    }
}

/**
 * Unlike the other converters, a parse failure here returns null without printing a stack trace.
 */
fun String.toDate(pattern: String): Date? {
    if (this.isBlank()) return null
    return try {
        SimpleDateFormat(pattern, getDefault()).parse(this)
    } catch (tr: Throwable) {
        null
    }
}

fun Long.toDate(): Date = Date(this)

/**
 * Renamed for the JVM because Long.toDate() compiles to a static toDate(long) with the same
 * signature.
 */
@JvmName("toDateOf")
fun toDate(timeMillis: Long): Date = timeMillis.toDate()

fun String.toCalendar(pattern: String): Calendar {

    // Created before any checks, so blank or unparseable text yields a Calendar set to the current
    // time.
    val calendar = Calendar.getInstance()

    if (this.isBlank()) return calendar

    try {
        SimpleDateFormat(pattern, getDefault()).parse(
            this
        )?.apply {
            calendar.time = this
        }
    } catch (tr: Throwable) {
        tr.printStackTrace()
    }
    return calendar
}

fun String.toTimeMillis(pattern: String): Long {

    if (this.isBlank()) return 0L

    // A failure leaves 0L, the same value as blank input, so callers cannot tell it apart from the
    // epoch.
    var timeMillis = 0L
    try {
        SimpleDateFormat(
            pattern,
            getDefault()
        ).parse(this)?.apply {
            timeMillis = this.time
        }
    } catch (tr: Throwable) {
        tr.printStackTrace()
    }

    return timeMillis
}

fun Date.minute(): Int {

    // The fields are computed in the default time zone, so one Date can give different values on
    // different devices.
    val calendar = Calendar.getInstance()

    calendar.time = this

    return calendar.get(Calendar.MINUTE)
}

fun Date.hourOfDay(): Int {

    val calendar = Calendar.getInstance()

    calendar.time = this

    return calendar.get(Calendar.HOUR_OF_DAY)
}

fun Date.dayOfMonth(): Int {

    val calendar = Calendar.getInstance()

    calendar.time = this

    return calendar.get(Calendar.DAY_OF_MONTH)
}

fun Date.mont(): Int {

    val calendar = Calendar.getInstance()

    calendar.time = this

    // Calendar.MONTH is zero-based, so January returns 0 and December 11.
    return calendar.get(Calendar.MONTH)
}

fun Date.year(): Int {

    val calendar = Calendar.getInstance()

    calendar.time = this

    return calendar.get(Calendar.YEAR)
}

fun Calendar.minute(): Int {

    return this.get(Calendar.MINUTE)
}

fun Calendar.hourOfDay(): Int {

    return this.get(Calendar.HOUR_OF_DAY)
}

fun Calendar.dayOfMonth(): Int {

    return this.get(Calendar.DAY_OF_MONTH)
}

fun Calendar.mont(): Int {

    return this.get(Calendar.MONTH)
}

fun Calendar.year(): Int {

    return this.get(Calendar.YEAR)
}
