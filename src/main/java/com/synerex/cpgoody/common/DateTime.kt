/*
 * Format a parsed date string with a month name supplied by the caller and a Buddhist Era year for
 * Thai. mont and year read fields from a fresh Calendar.
 */
package com.synerex.cpgoody.common

import com.ralvoro.android.core.datetime.dateTimeFormat
import com.ralvoro.android.core.datetime.toDate
import com.synerex.cpgoody.utility.LocalManager
import java.util.Calendar
import java.util.Date

fun String.toDisplayDate(fromFormat: String, months: Array<String>?) : String =
    if(isBlank()) ""
    else {
        try {
            // When toDate yields null the result is empty, and any thrown error returns the input
            // unchanged.
            toDate(fromFormat)?.run {
                // Thai locale shows the Buddhist Era year
                val year = if (LocalManager.isThaiLang()) year() + 543 else year()
                // Calendar.MONTH is zero-based, so January is months[0]; an array that is too
                // short throws and falls into the catch.
                dateTimeFormat("dd *** ....").replace("***", months?.get(mont()) ?: "").replace("....", year.toString())
            } ?: ""
        } catch (t:Throwable){
            t.printStackTrace()
            this
        }
    }

fun Date.mont() =
    Calendar.getInstance().also {
        it.time = this
    }[Calendar.MONTH]

fun Date.year() =
    Calendar.getInstance().also {
        it.time = this
    }[Calendar.YEAR]

@JvmName("montOf")
fun mont(date: Date) = date.mont()

@JvmName("yearOf")
fun year(date: Date) = date.year()
