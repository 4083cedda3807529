/*
 * Retrofit endpoints for the activity summary, the score rules, the activity types and posting a
 * record, each returning a Deferred Result with a JSON Accept header.
 */
package com.synerex.cpgoody.feature.activity

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.utility.LocalManager

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ActivityService {
    /**
     * The token default is a Kotlin default argument, so TokenManager.accessToken() is read again
     * on each call rather than once.
     */
    @Headers("Accept: application/json")
    @GET("api/user/activity")
    fun getActivityAsync(
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<ActivityResponse>>

    /**
     * The lang path segment is the current language lowercased, read at call time, so a language
     * change applies to the next request.
     */
    @Headers("Accept: application/json")
    @GET("api/master/score/{lang}")
    fun getScoreCalculationAsync(
        @Header("Authorization") token: String = TokenManager.accessToken(),
        @Path("lang") lang: String = LocalManager.getCurrentLanguage().toLowerCase()
    ): Deferred<Result<ScoreCalculation>>

    /**
     * Uses the same token and language defaults as the score call.
     */
    @Headers("Accept: application/json")
    @GET("api/master/activity/{lang}")
    fun getActivityTypesAsync(
        @Header("Authorization") token: String = TokenManager.accessToken(),
        @Path("lang") lang: String = LocalManager.getCurrentLanguage().toLowerCase()
    ): Deferred<Result<ActivityTypesResponse>>

    /**
     * The caller builds the multipart body, which comes first so the token and lang defaults can
     * be left out.
     */
    @Headers("Accept: application/json")
    @POST("api/activity/record/{lang}")
    fun addRecordAsync(
        @Body body: MultipartBody,
        @Header("Authorization") token: String = TokenManager.accessToken(),
        @Path("lang") lang: String = LocalManager.getCurrentLanguage().toLowerCase()
    ): Deferred<Result<MessageResponse>>
}
