/*
 * Carries the client platform, which defaults to "android", and the app's version code as a
 * string.
 */
package com.synerex.cpgoody.feature.user

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.BuildConfig

data class GetProfileRequest(
  @SerializedName("device")
  var device: String = "android",

  @SerializedName("version")
  var version: String = BuildConfig.VERSION_CODE.toString()
)
