/*
 * Retrofit endpoints for history and activity removal. Each endpoint POSTs a JSON body and returns
 * a Deferred Result.
 */
package com.synerex.cpgoody.feature.activity.history

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.feature.auth.TokenManager
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface HistoryService {
    /**
     * The Authorization default runs on every call, so each request reads
     * TokenManager.accessToken() at call time unless the caller passes a token.
     */
    @Headers("Accept: application/json; charset=utf-8")
    @POST("api/history/month")
    fun getMonthsHistoryAsync(
        @Body body: MonthsHistoryRequest,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<MonthsHistoryResponse>>

    /**
     * Uses the same token default as the month endpoint, but posts a year and month and returns a
     * DayHistoryResponse.
     */
    @Headers("Accept: application/json; charset=utf-8")
    @POST("api/history/day")
    fun getDayHistoryAsync(
        @Body body: DayHistoryRequest,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<DayHistoryResponse>>

    /**
     * Its Accept header names no charset, unlike the other two endpoints.
     */
    @Headers("Accept: application/json")
    @POST("api/activity/remove")
    fun removeActivityAsync(
        @Body body: RemoveActivityRequest,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<MessageResponse>>

}
