/*
 * Retrofit interface that posts a multipart body to api/news/userLike with a JSON Accept header.
 * The Authorization header defaults to TokenManager.accessToken(), read at each call, and the
 * reply arrives as a Deferred Result.
 */
package com.synerex.cpgoody.feature.news.userLike

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.feature.auth.TokenManager

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserLikeService {

    @Headers("Accept: application/json")
    @POST("api/news/userLike")
    fun getUserLike(
        @Body requestBody: MultipartBody,
        @Header("Authorization") token : String = TokenManager.accessToken()
    ): Deferred<Result<BodyUserLike>>
}
