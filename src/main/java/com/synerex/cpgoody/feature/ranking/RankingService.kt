/*
 * Declares the Retrofit GET endpoints for rankings and trophies; each asks for JSON and returns a
 * Deferred that RankingRepository passes to request. The Authorization header defaults to
 * TokenManager.accessToken(), evaluated again on every call that omits the token, so a newer token
 * is picked up without extra code.
 */
package com.synerex.cpgoody.feature.ranking

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.feature.auth.TokenManager
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface RankingService {
    @GET("api/board/myCompany")
    @Headers("Accept: application/json")
    fun getMyCompanyRankingAsync(@Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<RankingList>>

    @GET("api/board/allCompany")
    @Headers("Accept: application/json")
    fun getBetweenCompanyRankingAsync(@Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<RankingList>>

    @GET("api/board/allMember")
    @Headers("Accept: application/json")
    fun getAllMemberRankingAsync(@Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<RankingList>>

    /**
     * Unlike the other four endpoints, the full trophy catalogue comes from the master path rather
     * than board.
     */
    @GET("api/master/trophy")
    @Headers("Accept: application/json")
    fun getAllTrophyAsync(@Header("Authorization") token: String = TokenManager.accessToken()):  Deferred<Result<TrophyList>>

    @GET("api/board/trophy")
    @Headers("Accept: application/json")
    fun getMyTrophyAsync(@Header("Authorization") token: String = TokenManager.accessToken()): Deferred<Result<MyTrophyList>>
}
