/*
 * Holds a new record's date, type, step count and optional picture uri.
 */
package com.synerex.cpgoody.feature.activity.record

import android.net.Uri

data class AddRecord(
    val date: String,
    val type: Int,
    val steps: Int,
    val imageUri: Uri? = null,
)
