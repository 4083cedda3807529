/*
 * Gson fills feedList from the "news" array, and a missing key leaves it null.
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.annotations.SerializedName

data class FeedResponse(
    @SerializedName("news")
    var feedList: ArrayList<News>? = null
)
