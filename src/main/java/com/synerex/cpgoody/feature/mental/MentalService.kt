/*
 * Declares the Retrofit endpoints for listing posts, liking them, and creating and managing posts
 * and comments. Every method returns a Deferred Result that the caller must await. Every
 * Authorization header defaults to TokenManager.accessToken(), and Kotlin evaluates that default
 * on each call, so the current token is read at request time. Apart from the list call, each
 * method posts a MultipartBody whose parts the caller must build.
 */
package com.synerex.cpgoody.feature.mental

import com.google.gson.JsonObject
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.feature.mental.model.BodyMantalCommentModel
import com.synerex.cpgoody.feature.mental.model.BodyUserLike

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface MentalService {

    /**
     * This is the only GET and it carries no body, so the token is its only input.
     */
    @GET("api/mentals")
    @Headers("Accept: application/json")
    fun getMentalAsync(@Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<BodyMentals>>

    /**
     * The result is mapped to the typed BodyMantalCommentModel; which comments come back depends
     * only on the multipart parts the caller supplies.
     */
    @Headers("Accept: application/json")
    @POST("api/mentals/comment/show")
    fun getUserCommentShow(
        @Body body : MultipartBody ,
        @Header("Authorization") token: String = TokenManager.accessToken()
        ): Deferred<Result<BodyMantalCommentModel>>

    /**
     * The result is mapped to the typed BodyUserLike model, like the comment-show call above.
     */
    @Headers("Accept: application/json")
    @POST("api/mentals/userLike")
    fun getUserLike(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<BodyUserLike>>

    /**
     * From here on, responses stay as raw JsonObject, so callers must read fields by name and the
     * compiler cannot check their shape.
     */
    @Headers("Accept: application/json")
    @POST("api/mentals/like")
    fun getMentalsLike(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<JsonObject>>

    @Headers("Accept: application/json")
    @POST("api/mentals/comment/store")
    fun getMentalsCommentStore(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<JsonObject>>

    @Headers("Accept: application/json")
    @POST("api/mentals/comment/edit")
    fun getEditMentalsComment(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<JsonObject>>

    @Headers("Accept: application/json")
    @POST("api/mentals/comment/hide")
    fun getHideMentalsComment(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<JsonObject>>

    @Headers("Accept: application/json")
    @POST("api/mentals/comment/remove")
    fun getDeleteMentalsComment(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<JsonObject>>

    /**
     * Multipart lets file parts travel alongside text fields when a post is created.
     */
    @Headers("Accept: application/json")
    @POST("api/mentals/store")
    fun getMentalsCreateStore(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<JsonObject>>

    /**
     * The path carries no identifier, so whatever selects the post must be sent as a part of the
     * body.
     */
    @Headers("Accept: application/json")
    @POST("api/mentals/remove")
    fun getDeleteMentalsStore(
        @Body body : MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<JsonObject>>
}
