/*
 * getLike sends a news id as the multipart form field news_id through UserLikeService and turns
 * the deferred call into a Result via the inherited request.
 */
package com.synerex.cpgoody.feature.news.userLike

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.RemoteDataSource

import okhttp3.MultipartBody

class UserLikeRepository(private val service: UserLikeService) : RemoteDataSource() {

    suspend fun getLike(
        id_news: Int
    ): Result<BodyUserLike> {

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("news_id", id_news.toString())

        return request(service.getUserLike(builder.build()))
    }
}
