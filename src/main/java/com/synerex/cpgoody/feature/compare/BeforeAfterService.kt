/*
 * Retrofit endpoint for fetching the user's before/after comparison.
 */
package com.synerex.cpgoody.feature.compare

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.feature.auth.TokenManager

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface BeforeAfterService {
    /**
     * The token default is read anew on each call that omits it.
     */
    @Headers("Accept: application/json")
    @GET("api/user/compare")
    fun getBeforeAfterAsync(
            @Header("Authorization") token: String = TokenManager.accessToken()
    ) : Deferred<Result<BeforeAfter>>
}
