/*
 * Gson sign-in request body in which callers supply the email, password and Firebase token, while
 * device defaults to "android".
 */
package com.synerex.cpgoody.feature.auth.signin

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.BuildConfig

data class SignInRequest(
    @SerializedName("email") var email: String,
    @SerializedName("password") var password: String,
    @SerializedName("firebase_token") var firebaseToken: String,
    @SerializedName("device") var device: String = "android",
    @SerializedName("version") var version: String = BuildConfig.VERSION_CODE.toString()
)
