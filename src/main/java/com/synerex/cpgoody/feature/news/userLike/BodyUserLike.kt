/*
 * Gson model of a news like reply with the owner_like value, the users_like list and count_like,
 * all nullable and defaulting to null.
 */
package com.synerex.cpgoody.feature.news.userLike

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BodyUserLike(
	@SerializedName("owner_like")
	val ownerLike: Int? = null,
	@SerializedName("users_like")
	val usersLike: ArrayList<UsersLikeItem>? = null,
	@SerializedName("count_like")
	val countLike: Int? = null
)
