/*
 * Wraps the trophies Gson reads from the "trophy" key, defaulting to an empty list.
 */
package com.synerex.cpgoody.feature.ranking

import com.google.gson.annotations.SerializedName

data class TrophyList(
  @SerializedName("trophy")
  var trophyList: List<Trophy> = emptyList(),

  )
