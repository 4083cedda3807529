/*
 * Gson request body carrying the new and old passwords under snake_case JSON keys.
 */
package com.synerex.cpgoody.feature.auth.password

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
	@SerializedName("new_password") var newPassword: String,
	@SerializedName("old_password") var oldPassword: String
)
