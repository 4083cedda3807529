/*
 * Gson target for a like listing: the like count, the owner_like value and a list of
 * MentalUsersLikeItem, all nullable.
 */
package com.synerex.cpgoody.feature.mental.model

import com.google.gson.annotations.SerializedName

data class BodyUserLike(

        @field:SerializedName("owner_like")
        val ownerLike: Int? = null,

        @field:SerializedName("users_like")
        val usersLike: ArrayList<MentalUsersLikeItem>? = null,

        @field:SerializedName("count_like")
        val countLike: Int? = null
)
