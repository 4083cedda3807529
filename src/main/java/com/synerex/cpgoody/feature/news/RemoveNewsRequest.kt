/*
 * Gson request body carrying a news item's id under the key news_id.
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.annotations.SerializedName

data class RemoveNewsRequest (
    @SerializedName("news_id")
    var newsId : Int


        )
