/*
 * Gson parses a reply into an optional message and a BodyUserLike body, each null if missing.
 */
package com.synerex.cpgoody.feature.mental.model

import com.google.gson.annotations.SerializedName

data class UserModel(
    @SerializedName("message") val message: String? = null,
    @SerializedName("body")
    val body: BodyUserLike? = null
)
