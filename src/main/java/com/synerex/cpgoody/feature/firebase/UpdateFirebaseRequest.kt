/*
 * Gson request body that sends the token under the "firebase_token" key.
 */
package com.synerex.cpgoody.feature.firebase

import com.google.gson.annotations.SerializedName

data class UpdateFirebaseRequest(
        @SerializedName("firebase_token") var firebaseToken: String = ""
)
