/*
 * Top-level Gson target for a comment response: a message string and the BodyMantalCommentModel
 * payload, both nullable.
 */
package com.synerex.cpgoody.feature.mental.model

import com.google.gson.annotations.SerializedName

data class MantalCommentModel(

        @field:SerializedName("message")
        val message: String? = null,

        @field:SerializedName("body")
        val body: BodyMantalCommentModel? = null
)
