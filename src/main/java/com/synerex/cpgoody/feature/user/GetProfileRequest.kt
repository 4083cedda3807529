package com.synerex.cpgoody.feature.user

import com.google.gson.annotations.SerializedName

data class GetProfileRequest(
  @SerializedName("device")
  var device: String = "android",

  @SerializedName("version")
  var version: String = 61.toString()
)
