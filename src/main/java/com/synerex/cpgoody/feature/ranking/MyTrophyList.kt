/*
 * Gson model reading the "trophy" JSON array into Ints, defaulting to an empty list.
 */
package com.synerex.cpgoody.feature.ranking

import com.google.gson.annotations.SerializedName

data class MyTrophyList(
    @SerializedName("trophy")
    var myTrophyList: List<Int> = listOf()
)
