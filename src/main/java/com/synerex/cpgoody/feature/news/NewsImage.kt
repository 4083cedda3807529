/*
 * Wraps one news image path read by Gson, and prefixes ApiUrl.imageUrl to non-blank paths that do
 * not start with "http".
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.datasource.remote.ApiUrl

data class NewsImage(
    @SerializedName("image_url")
    var imageUrl: String = ""
) {
    val newsImageUrl: String get() = if (imageUrl.isNotBlank() && !imageUrl.startsWith("http")) ApiUrl.imageUrl + imageUrl else imageUrl
}
