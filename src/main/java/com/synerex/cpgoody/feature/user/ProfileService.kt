/*
 * Declares the Retrofit endpoints for reading and updating the user profile and uploading its
 * image, each returning a Deferred Result. The Authorization header and language defaults are
 * Kotlin default arguments, so they are read from TokenManager and LocalManager again on every
 * call that omits them.
 */
package com.synerex.cpgoody.feature.user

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

interface ProfileService {

    /**
     * The v2 read is a POST with a JSON body rather than a GET. The language goes into the URL
     * path and is taken from LocalManager when the caller passes none.
     */
    @POST("api/v2/user/profile/{lang}")
    @Headers("Accept: application/json")
    fun getProfileAsync(
            @Body body: GetProfileRequest = GetProfileRequest(),
            @Header("Authorization") token: String = TokenManager.accessToken(),
            @Path("lang") lang: String = LocalManager.getCurrentLang()
    ): Deferred<Result<Profile>>

    @GET("api/user/profile")
    @Headers("Accept: application/json")
    fun getProfileV1Async(
            @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<Profile>>

    @POST("api/user/profile/update")
    @Headers("Accept: application/json")
    fun updateProfileAsync(
            @Body body: UpdateProfileRequest,
            @Header("Authorization") token: String = TokenManager.accessToken()
    ) : Deferred<Result<MessageResponse>>

    /**
     * The caller builds the multipart body, so its form content type and boundary are sent exactly
     * as given.
     */
    @POST("api/user/image/update")
    @Headers("Accept: application/json")
    fun uploadProfileImageAsync(
            @Body body: MultipartBody,
            @Header("Authorization") token: String = TokenManager.accessToken()
    ) : Deferred<Result<MessageResponse>>
}
