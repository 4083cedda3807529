/*
 * Gson request body holding only the email address under the JSON key "email".
 */
package com.synerex.cpgoody.feature.auth.password

import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequest(@SerializedName("email") var email: String)
