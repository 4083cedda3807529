/*
 * Keeps the session Token in local storage through TokenDao and supplies the Firebase instance
 * token, which is cached in SharedPreferences. Token writes and deletes run on the IO dispatcher.
 * The Firebase token is read from preferences first and is fetched from FirebaseInstanceId only
 * when the cached value is blank.
 */
package com.synerex.cpgoody.feature.auth

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.ralvoro.android.core.util.Logger
import com.synerex.cpgoody.datasource.local.TokenDao
import com.synerex.cpgoody.utility.firebaseToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthLocalDataSource(private val dao: TokenDao, internal val preferences: SharedPreferences) {
    fun getToken(): Token? = dao.getToken()
    /**
     * Suspends until the IO write finishes, because join waits for the launched job.
     */
    suspend fun updateToken(token: Token) {
        CoroutineScope(Dispatchers.IO).launch {
            dao.setToken(token)
        }.join()
    }

    /**
     * Returns the launched Job without waiting, so a caller that needs the row gone must join it.
     */
    fun clearToken(): Job = CoroutineScope(Dispatchers.IO).launch {
        dao.deleteToken()
    }

    /**
     * Returns the cached token when it is not blank. Otherwise it registers a listener that stores
     * the fetched token, then returns whatever token holds after the five-second wait.
     */
    suspend fun getFirebaseToken(): String {
        var token = preferences.firebaseToken
        if (token.isBlank()) {
            withContext(Dispatchers.IO) {
                try {
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener(OnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Logger.warning("Firebase", "New firebase token received")
                                token = task.result?.token ?: ""
                                // Caching the token here lets later calls skip both the fetch and
                                // the wait.
                                preferences.firebaseToken = task.result?.token ?: ""
                            }
                        })
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Give the listener time to deliver the token before returning
                delay(5_000)
            }
        }
        return token
    }
}
