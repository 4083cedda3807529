/*
 * Gives the auth screens one entry point. Remote calls go through AuthService and the inherited
 * request helper, and token storage is delegated to AuthLocalDataSource. Each remote method calls
 * the service, which returns a Deferred, and passes it to request to get a Result.
 */
package com.synerex.cpgoody.feature.auth

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.datasource.remote.RemoteDataSource
import com.synerex.cpgoody.feature.auth.password.ChangePasswordRequest
import com.synerex.cpgoody.feature.auth.password.ForgotPasswordRequest
import com.synerex.cpgoody.feature.auth.signin.SignInRequest
import com.synerex.cpgoody.feature.auth.signin.SignInResponse
import com.synerex.cpgoody.feature.auth.signup.SignUpRequest
import com.synerex.cpgoody.feature.user.Profile
import kotlinx.coroutines.Job

class AuthRepository(
    private val localDataSource: AuthLocalDataSource, private val service: AuthService
) : RemoteDataSource() {
    suspend fun signUp(body: SignUpRequest): Result<MessageResponse> = request(service.signUpAsync(body))
    suspend fun signIn(body: SignInRequest): Result<SignInResponse> = request(service.signInAsync(body))
    /**
     * No arguments are passed, so the body, the Authorization header and the language come from
     * the AuthService defaults at call time.
     */
    suspend fun getProfile(): Result<Profile> = request(service.getProfileAsync())
    suspend fun forgotPassword(body: ForgotPasswordRequest): Result<MessageResponse> =
        request(service.forgotPasswordAsync(body))

    suspend fun changePassword(body: ChangePasswordRequest): Result<MessageResponse> {
        return request(service.changePasswordAsync(body))
    }

    /**
     * The Firebase token goes in as a query parameter, and the Authorization header comes from the
     * service default.
     */
    suspend fun signOut(firebaseToken: String): Result<MessageResponse> {
        return request(service.signOutAsync(firebaseToken))
    }

    /**
     * These four delegate unchanged to AuthLocalDataSource, keeping its dispatcher and waiting
     * behaviour.
     */
    fun getToken(): Token? = localDataSource.getToken()
    suspend fun updateToken(token: Token) = localDataSource.updateToken(token)
    fun clearToken(): Job = localDataSource.clearToken()
    suspend fun getFirebaseToken(): String = localDataSource.getFirebaseToken()

}
