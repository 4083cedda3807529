/*
 * Declares the Retrofit endpoints for news, each returning a Deferred Result that NewsRepository
 * hands to request. Every call sends Accept: application/json and an Authorization header. The
 * header's default is evaluated from TokenManager.accessToken() on each call, so callers normally
 * leave it out. The feed is fetched with GET and every other endpoint uses POST. Every POST except
 * removal takes a multipart body.
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.JsonObject
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.feature.auth.TokenManager
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface NewsService {

    @GET("api/news")
    @Headers("Accept: application/json")
    fun getFeedAsync(@Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<FeedResponse>>

    /**
     * Posts the form to api/news/like and returns the reply as untyped JSON.
     */
    @Headers("Accept: application/json")
    @POST("api/news/like")
    fun sendLike(@Body body: MultipartBody, @Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<JsonObject>>

    @POST("api/news/image")
    @Headers("Accept: application/json")
    fun uploadNewsImageAsync(@Body body: MultipartBody, @Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<MessageResponse>>

    @POST("api/news/store")
    @Headers("Accept: application/json")
    fun createNewsAsync(@Body body: MultipartBody, @Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<CreateNewsResponse>>

    /**
     * Posts to api/news/userLike, a separate path from sendLike, and also returns untyped JSON.
     */
    @POST("api/news/userLike")
    @Headers("Accept: application/json")
    fun userLike(@Body body: MultipartBody, @Header("Authorization") token: String= TokenManager.accessToken()): Deferred<Result<JsonObject>>

    @POST("api/news/join")
    @Headers("Accept: application/json")
    fun sendImageToJoinActivityAsync(@Body body: MultipartBody, @Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<MessageResponse>>

    /**
     * Takes a RemoveNewsRequest, which the converter serializes as the request body.
     */
    @POST("api/news/remove")
    @Headers("Accept: application/json")
    fun removeNewAsync(@Body body: RemoveNewsRequest, @Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<MessageResponse>>

}
