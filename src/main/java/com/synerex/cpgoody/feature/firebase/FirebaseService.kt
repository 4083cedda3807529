/*
 * Declares the Retrofit endpoint that posts the push token as a JSON body. The caller passes the
 * Authorization header value directly, because this method has no default token.
 */
package com.synerex.cpgoody.feature.firebase

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface FirebaseService {

    @Headers("Accept: application/json; charset=utf-8")
    @POST("api/firebase/refresh")
    fun updateFirebaseTokenAsync(@Body body: UpdateFirebaseRequest, @Header("Authorization") token: String): Deferred<Result<MessageResponse>>
}
