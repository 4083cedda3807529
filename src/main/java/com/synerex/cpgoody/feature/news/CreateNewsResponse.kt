/*
 * Gson reads news_id into newsId, and a missing key leaves it 0.
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.annotations.SerializedName

data class CreateNewsResponse(
    @SerializedName("news_id")
    var newsId: Int = 0
)
