/*
 * Declares the Retrofit endpoints for sign-up, sign-in, profile, password and sign-out, each
 * returning a Deferred of Result. Per-call values such as the language path segment and the
 * Authorization header are Kotlin default arguments. When a caller omits them, they are read from
 * LocalManager.currentLang and TokenManager.accessToken() on every call.
 */
package com.synerex.cpgoody.feature.auth

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.feature.auth.password.ChangePasswordRequest
import com.synerex.cpgoody.feature.auth.password.ForgotPasswordRequest
import com.synerex.cpgoody.feature.auth.signin.SignInRequest
import com.synerex.cpgoody.feature.auth.signin.SignInResponse
import com.synerex.cpgoody.feature.auth.signup.SignUpRequest
import com.synerex.cpgoody.feature.user.GetProfileRequest
import com.synerex.cpgoody.feature.user.Profile
import com.synerex.cpgoody.utility.LocalManager
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AuthService {

    @Headers("Accept: application/json; charset=utf-8")
    @POST("api/signup")
    fun signUpAsync(@Body body: SignUpRequest): Deferred<Result<MessageResponse>>

    @Headers("Accept: application/json;  charset=utf-8")
    @POST("api/signin")
    fun signInV1Async(@Body body: SignInRequest): Deferred<Result<SignInResponse>>

    /**
     * The language goes into the path, so a currentLang of en gives api/v2/signin/en.
     */
    @Headers("Accept: application/json;  charset=utf-8")
    @POST("api/v2/signin/{lang}")
    fun signInAsync(@Body body: SignInRequest, @Path(value = "lang") lang: String = LocalManager.currentLang): Deferred<Result<SignInResponse>>

    /**
     * The profile is fetched with POST, sending a default-constructed GetProfileRequest, the
     * access token header and the language path segment.
     */
    @Headers("Accept: application/json")
    @POST("api/v2/user/profile/{lang}")
    fun getProfileAsync(
        @Body body: GetProfileRequest = GetProfileRequest(),
        @Header("Authorization") token: String = TokenManager.accessToken(),
        @Path("lang") lang: String = LocalManager.currentLang
    ): Deferred<Result<Profile>>

    @Headers("Accept: application/json;  charset=utf-8")
    @POST("api/password/forgot")
    fun forgotPasswordAsync(@Body body: ForgotPasswordRequest): Deferred<Result<MessageResponse>>

    /**
     * Unlike forgot password, this call carries the Authorization header, so it is tied to the
     * current access token.
     */
    @Headers("Accept: application/json;  charset=utf-8")
    @POST("api/password/reset")
    fun changePasswordAsync(
        @Body body: ChangePasswordRequest,
        @Header("Authorization") token: String = TokenManager.accessToken(),
    ): Deferred<Result<MessageResponse>>

    /**
     * A GET that sends the Firebase token as the firebase_token query parameter alongside the
     * Authorization header.
     */
    @GET("api/signout")
    @Headers("Accept: application/json;  charset=utf-8")
    fun signOutAsync(
        @Query("firebase_token") firebaseToken: String,
        @Header("Authorization") token: String = TokenManager.accessToken()
    ): Deferred<Result<MessageResponse>>
}
