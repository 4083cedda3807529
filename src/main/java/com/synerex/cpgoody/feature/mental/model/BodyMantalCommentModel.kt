/*
 * Gson target for a comment response body: comment and like counts, the owner_like value and a
 * list of CommentItemShow entries that may hold nulls.
 */
package com.synerex.cpgoody.feature.mental.model

import com.google.gson.annotations.SerializedName

data class BodyMantalCommentModel(

        @field:SerializedName("count_comment")
        val countComment: Int? = null,

        @field:SerializedName("owner_like")
        val ownerLike: Int? = null,

        @field:SerializedName("comment")
        val comment: List<CommentItemShow?>? = null,

        @field:SerializedName("count_like")
        val countLike: Int? = null
)
