package com.synerex.cpgoody.feature.news.userLike

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl

data class UsersLikeItem(

	@field:SerializedName("last_name")
	val lastName: String? = null,

	@field:SerializedName("first_name")
	val firstName: String? = null,

	@field:SerializedName("profile_image")
	val profileImage: String? = null
){
	/**
	 * A relative path like "a.png" becomes ApiUrl.imageUrl + "a.png"; "http" values pass
	 * unchanged, and a missing one gives "".
	 */
	val profileImageUrl: String
		get() = when {
			!profileImage.isNullOrBlank() && !profileImage.startsWith("http") -> {
				ApiUrl.imageUrl + profileImage
			}


			else -> {
				profileImage.orEmpty()
			}
		}
}
