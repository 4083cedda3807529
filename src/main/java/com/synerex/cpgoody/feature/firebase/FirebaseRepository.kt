/*
 * Sends a new push-messaging token to the backend for a user. The service's deferred call is
 * passed to the inherited request helper, which hands the caller a Result.
 */
package com.synerex.cpgoody.feature.firebase

import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.datasource.remote.RemoteDataSource

class FirebaseRepository(private val service: FirebaseService) : RemoteDataSource() {

    suspend fun updateFirebaseToken(accessToken: String, firebaseToken: String): Result<MessageResponse> {
        return request(service.updateFirebaseTokenAsync(UpdateFirebaseRequest(firebaseToken), accessToken))
    }
}
