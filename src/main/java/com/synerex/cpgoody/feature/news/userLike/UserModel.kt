/*
 * Gson maps a response's "message" and "body" keys onto these fields, and a missing key stays
 * null.
 */
package com.synerex.cpgoody.feature.news.userLike

import com.google.gson.annotations.SerializedName

data class UserModel(

	@field:SerializedName("message")
	val message: String? = null,

	@field:SerializedName("body")
	val body: BodyUserLike? = null
)
