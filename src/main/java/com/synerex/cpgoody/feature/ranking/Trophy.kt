/*
 * Holds one trophy as Gson maps it from JSON, and picks which icon URL to show from the locally
 * set mySuccess flag.
 */
package com.synerex.cpgoody.feature.ranking

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl

data class Trophy(
  @SerializedName("id")
  var id: Int = 0,

  @SerializedName("achieve_name")
  var iconName: String = "",

  @SerializedName("achieve_desc")
  var description: String = "",

  @SerializedName("achieve_type")
  var type: String = "",

  @SerializedName("resource_key")
  var resourceKey: String = "",

  @SerializedName("activable_url")
  var activeUrl: String = "",

  @SerializedName("unable_url")
  var unableUrl: String = "",

  ) {
  /**
   * Declared in the body, not the constructor, so Gson names it by the field name, equals and
   * hashCode ignore it, and copy() resets it to false.
   */
  var mySuccess: Boolean = false

  val trophyIconUrl: String
    get() = if (mySuccess) trophyActiveUrl else trophyUnableUrl

  /**
   * Blank or http-prefixed values are returned unchanged; a relative path such as "a.png" becomes
   * ApiUrl.imageUrl + "a.png".
   */
  private val trophyActiveUrl: String
    get() = if (activeUrl.isBlank() || activeUrl.startsWith("http")) activeUrl
    else ApiUrl.imageUrl + activeUrl

  private val trophyUnableUrl: String
    get() = if (unableUrl.isBlank() || unableUrl.startsWith("http")) unableUrl
    else ApiUrl.imageUrl + unableUrl
}
