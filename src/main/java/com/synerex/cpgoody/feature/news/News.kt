/*
 * Maps one news item from JSON using Gson field names. Every property has a default, so keys that
 * are missing keep those values.
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.annotations.SerializedName
import com.ralvoro.android.core.datetime.toDate
import com.synerex.cpgoody.ui.feed.NewsType
import java.util.Date

/**
 * News object
 */
data class News(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("owner_like") var owner_like: Int = 0,
    @SerializedName("count_like") var count_like: Int = 0,
    @SerializedName("news_type") @NewsType var type: Int = 0,
    @SerializedName("body") var content: String = "",
    @SerializedName("created_at") var createAt: String = "",
    @SerializedName("user") var creator: NewsCreator = NewsCreator(),
    @SerializedName("image_url") var images: List<NewsImage>? = null
) {

    /**
     * Recomputed on every read by parsing createAt with the pattern yyyy-MM-dd HH:mm:ss; the type
     * allows a null result.
     */
    val createTime: Date?
        get() = createAt.toDate("yyyy-MM-dd HH:mm:ss")

}
