/*
 * Holds the user's profile as Gson maps it from JSON, and derives display values from it: integer
 * flags become booleans, the image path becomes a full URL and the two names are joined.
 */
package com.synerex.cpgoody.feature.user

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl
import com.synerex.cpgoody.feature.company.Company

data class Profile(
  @SerializedName("id")
  var id: Int = 0,

  @SerializedName("company")
  var company: Company? = Company(),

  @SerializedName("first_name")
  var firstName: String = "",

  @SerializedName("last_name")
  var lastName: String = "",

  @SerializedName("weight")
  var weight: String = "",

  @SerializedName("height")
  var height: String = "",

  @SerializedName("bmi")
  var bmi: String = "",

  @SerializedName("point")
  var point: String = "" ,

  @SerializedName("profile_image")
  var profileImage: String = "" ,

  @SerializedName("email")
  var email: String = "",

  @SerializedName("is_admin")
  var admin: Int = 0,

  @SerializedName("confirmed")
  var confirmed: Int = 0,
  ){

  /**
   * Only exactly 1 counts as true, so 0 or any other number gives false; isConfirmed follows the
   * same rule.
   */
  val isAdmin: Boolean
    get() = admin == 1

  val isConfirmed: Boolean
    get() = confirmed == 1

  /**
   * Uses the same rule as trophy icons: blank or http-prefixed values are returned as is, and
   * others get ApiUrl.imageUrl prepended.
   */
  val profileImageUrl: String
    get() = if(profileImage.isBlank() || profileImage.startsWith("http")) profileImage
    else ApiUrl.imageUrl + profileImage

  /**
   * Always includes the space, so an empty first or last name leaves a leading or trailing space.
   */
  val fullName: String
    get() = "$firstName $lastName"
}
