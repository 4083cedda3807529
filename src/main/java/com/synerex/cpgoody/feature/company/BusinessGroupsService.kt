/*
 * Declares the Retrofit GET to api/master/company, which asks for JSON and hands back a Deferred
 * that callers await for the Result.
 */
package com.synerex.cpgoody.feature.company

import com.synerex.cpgoody.datasource.Result

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Headers

interface BusinessGroupsService {

    @GET("api/master/company")
    @Headers("Accept: application/json")
    fun getBusinessGroupAsync(): Deferred<Result<BusinessGroupsResponse>>

}
