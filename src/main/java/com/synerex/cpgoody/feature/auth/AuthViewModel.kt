/*
 * Drives the sign-in lifecycle for the UI: restoring a saved session, signing up, in and out, and
 * requesting or changing a password. Each public suspend method launches its repository work on
 * the IO dispatcher in viewModelScope, joins that job, and returns a value captured inside it, so
 * callers get a result only after the network calls finish. TokenManager holds the in-memory token
 * plus admin and confirmed flags, while authRepo persists the token; clearToken wipes both
 * together. Failed responses go to onHandleError with their status code and message, and the
 * method returns null or false.
 */
package com.synerex.cpgoody.feature.auth

import androidx.lifecycle.viewModelScope

import com.ralvoro.android.core.connection.NetworkMonitor
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.synerex.cpgoody.config.ERR_NO_INTERNET_CONNECTION
import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.feature.auth.password.ChangePasswordRequest
import com.synerex.cpgoody.feature.auth.password.ForgotPasswordRequest
import com.synerex.cpgoody.feature.auth.signin.SignInRequest
import com.synerex.cpgoody.feature.auth.signup.SignUpRequest
import com.synerex.cpgoody.feature.firebase.FirebaseRepository
import com.synerex.cpgoody.feature.firebase.FirebaseService
import com.synerex.cpgoody.feature.user.Profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Most calls go through authRepo; only the Firebase token upload builds its own FirebaseRepository
 * on each call.
 */
class AuthViewModel(private val authRepo: AuthRepository) : BaseViewModel() {

    /**
     * Restores the stored token, and if it is alive, uploads the Firebase token and fetches the
     * profile. Returns that profile, or null when no live token exists or the profile request
     * fails.
     */
    suspend fun initialToken(): Profile? {
        var profile: Profile? = null
        viewModelScope.launch(Dispatchers.IO) {
            val token = authRepo.getToken()
            if (token != null) {
                TokenManager.updateToken(token)
            }
            Logger.warning(simpleName(), "Initial token completed")
            Logger.info(simpleName(), "Token is alive: ${TokenManager.isAlive()}")
            // Leaving the launch here keeps profile null, so "no session" and "profile failed"
            // look the same to the caller.
            if (!TokenManager.isAlive()) return@launch
            val firebaseToken = authRepo.getFirebaseToken()
            Logger.error("firebaseToken", firebaseToken)
            val result = FirebaseRepository(ApiService().provideService(FirebaseService::class.java))
                .updateFirebaseToken(TokenManager.accessToken(), firebaseToken)
            // The upload result is only logged; the profile fetch runs whether or not it
            // succeeded.
            Logger.info(simpleName(), "Update firebase token: ${result.isSuccessful}")
            val response = authRepo.getProfile()
            when {
                response.isSuccessful -> {
                    val data = response.data
                    // A missing data object counts as neither admin nor confirmed.
                    TokenManager.updateIsAdmin(data?.isAdmin ?: false)
                    TokenManager.updateIsConfirmed(data?.isConfirmed ?: false)
                    profile = data
                }
                !response.isSuccessful -> {
                    // 406 keeps the stored token
                    if (response.statusCode != 406) clearToken()
                    TokenManager.updateIsAdmin(false)
                    // Unlike the success path, confirmation is set to null here rather than false.
                    TokenManager.updateIsConfirmed(null)
                    onHandleError(response.statusCode, response.message)
                }
            }
        }.join()
        // profile is read only after join() has waited for the launched job, so the value assigned
        // inside it is the one returned.
        return profile
    }

    /**
     * Same token restore as initialToken, but it only uploads the Firebase token and returns it.
     * There is no profile fetch and no flag update, and it returns null when no live token exists.
     */
    suspend fun initialTokenFirebase(): String? {
        var firebaseToken: String? = null
        viewModelScope.launch(Dispatchers.IO) {
            val token = authRepo.getToken()
            if (token != null) {
                TokenManager.updateToken(token)
            }
            Logger.warning(simpleName(), "Initial token completed")
            Logger.info(simpleName(), "Token is alive: ${TokenManager.isAlive()}")
            if (!TokenManager.isAlive()) return@launch
            firebaseToken = authRepo.getFirebaseToken()
            Logger.error("firebaseToken", firebaseToken!!)
            val result = FirebaseRepository(ApiService().provideService(FirebaseService::class.java))
                .updateFirebaseToken(TokenManager.accessToken(), firebaseToken!!)
            Logger.info(simpleName(), "Update firebase token: ${result.isSuccessful}")
        }.join()
        return firebaseToken
    }

    /**
     * Returns only whether the server accepted the request; no token is stored here.
     */
    suspend fun signUp(body: SignUpRequest): Boolean {
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val response = authRepo.signUp(body)
            isSuccess = response.isSuccessful
            when {
                !isSuccess -> onHandleError(response.statusCode, response.message)
            }
        }.join()
        return isSuccess
    }

    suspend fun signIn(email: String, password: String): Profile? {
        // Without a connection no job is launched and the caller gets null at once.
        if (!NetworkMonitor.isConnected()) {
            onHandleError(ERR_NO_INTERNET_CONNECTION, "No Internet Connection")
            return null
        }
        var profile: Profile? = null
        viewModelScope.launch(Dispatchers.IO) {
            val firebaseToken = authRepo.getFirebaseToken()
            // The Firebase token travels inside the sign-in request, so no separate upload follows
            // as in initialToken.
            val requestSignIn = SignInRequest(email, password, firebaseToken)
            val signIn = authRepo.signIn(requestSignIn)
            when {
                !signIn.isSuccessful -> {
                    onHandleError(signIn.statusCode, signIn.message)
                    return@launch
                }
            }

            // If a successful sign-in carries no token, nothing is stored, and the profile request
            // uses whatever token TokenManager already holds.
            val token = signIn.data?.token
            when {
                token != null -> {
                    // Persisting it as well as setting it in memory lets a later initialToken
                    // restore the session.
                    authRepo.updateToken(token)
                    TokenManager.updateToken(token)
                }
            }

            // If this fails, profile stays null even though sign-in itself succeeded.
            val response = authRepo.getProfile()
            when {
                response.isSuccessful -> {
                    val data = response.data
                    TokenManager.updateIsAdmin(data?.isAdmin ?: false)
                    TokenManager.updateIsConfirmed(data?.isConfirmed ?: false)
                    profile = data
                }
                !response.isSuccessful -> {
                    // 406 keeps the stored token
                    if (response.statusCode != 406) clearToken()
                    onHandleError(response.statusCode, response.message)
                }
            }
        }.join()
        return profile
    }

    /**
     * Local tokens are cleared only when the server accepts the sign-out; on failure the stored
     * session stays.
     */
    suspend fun signOut(): Boolean {
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val firebaseToken = authRepo.getFirebaseToken()
            val response = authRepo.signOut(firebaseToken)
            isSuccess = response.isSuccessful
            when {
                isSuccess -> clearToken()
                !isSuccess -> onHandleError(response.statusCode, response.message)
            }
        }.join()
        return isSuccess
    }

    /**
     * Returns whether the server accepted the reset request; tokens are left untouched.
     */
    suspend fun forgotPassword(email: String): Boolean {
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val forgotPasswordRequest = ForgotPasswordRequest(email)
            val response = authRepo.forgotPassword(forgotPasswordRequest)
            isSuccess = response.isSuccessful
            when {
                !response.isSuccessful -> onHandleError(response.statusCode, response.message)
            }
        }.join()
        return isSuccess
    }

    suspend fun changePassword(oldPassword: String, newPassword: String): Boolean {
        var isSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val changPasswordRequest = ChangePasswordRequest(newPassword, oldPassword)

            val response = authRepo.changePassword(changPasswordRequest)
            isSuccess = response.isSuccessful
            when {
                !response.isSuccessful -> onHandleError(response.statusCode, response.message)
            }
        }.join()
        return isSuccess
    }

    /**
     * Clears memory and storage together, so a later initialToken finds nothing to restore.
     */
    private fun clearToken() {
        TokenManager.clearToken()
        authRepo.clearToken()
    }

}
