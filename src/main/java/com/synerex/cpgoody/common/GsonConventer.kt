/*
 * JSON helpers that build a new Gson per call: null, blank or unparseable input gives null, and a
 * failed serialisation gives an empty string.
 */
package com.synerex.cpgoody.common

import com.google.gson.Gson

fun<T> String?.toObject(ofClass: Class<T>): T? =
    takeIf { !it.isNullOrBlank() }?.run{
        try {
            Gson().fromJson(this, ofClass)
        } catch (t: Throwable){
            t.printStackTrace()
            null
        }
    }

fun<T> T.toJson() : String =
    try {
        Gson().toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
