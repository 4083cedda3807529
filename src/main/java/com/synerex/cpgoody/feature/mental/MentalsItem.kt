/*
 * Gson model of one post, with counts, owner flags, author and images. Every field is nullable
 * with a default, so keys missing from the JSON stay null. createTime turns the createdAt text
 * into a Date each time it is read.
 */
package com.synerex.cpgoody.feature.mental

import com.google.gson.annotations.SerializedName
import com.ralvoro.android.core.datetime.toDate

import java.util.Date

data class MentalsItem(

	@field:SerializedName("count_comment")
	val countComment: Int? = null,

	@field:SerializedName("image_url")
	val imageUrl: List<ImageUrlItem>? = null,

	@field:SerializedName("owner_like")
	val ownerLike: Int? = null,

	@field:SerializedName("created_at")
	val createdAt: String? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("body")
	val body: String? = null,

	@field:SerializedName("user")
	val user: User? = null,

	@field:SerializedName("is_owner")
	val is_owner: Int? = null,

	@field:SerializedName("count_like")
	val countLike: Int? = null
){
	/**
	 * Nothing is cached, so each access parses the string again. A null createdAt yields null;
	 * otherwise the text must match the 24-hour year-month-day pattern passed to toDate.
	 */
	val createTime : Date?
		get() {
		// The null check lets createdAt smart-cast to non-null for the toDate extension call.
		return if (createdAt != null) {
			createdAt.toDate("yyyy-MM-dd HH:mm:ss")
		} else {
			null
		}
	}
}
