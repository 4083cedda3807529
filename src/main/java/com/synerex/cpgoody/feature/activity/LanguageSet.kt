/*
 * Holds one text in English and Thai, mapped from the JSON keys en and th.
 */
package com.synerex.cpgoody.feature.activity

import com.google.gson.annotations.SerializedName

data class LanguageSet(
    @SerializedName("en")
    var en: String = "",
    @SerializedName("th")
    var th: String = ""
)
