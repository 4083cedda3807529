/*
 * Gson model of the score-calculation response, holding a label plus its English and Thai texts.
 */
package com.synerex.cpgoody.feature.activity

import com.google.gson.annotations.SerializedName

data class ScoreCalculation(
    @SerializedName("lable")
    var label: String = "",

    @SerializedName("lang")
    var languageSet: LanguageSet = LanguageSet()
)
