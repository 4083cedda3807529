/*
 * Maps the sign-in JSON reply, with defaults so missing fields come out empty, zero or a default
 * Profile.
 */
package com.synerex.cpgoody.feature.auth.signin

import com.google.gson.annotations.SerializedName
import com.synerex.cpgoody.feature.auth.Token
import com.synerex.cpgoody.feature.user.Profile

data class SignInResponse(
	@SerializedName("access_token") var accessToken: String = "",
	@SerializedName("token_type") var tokenType: String = "",
	@SerializedName("expires_in") var expiresIn: Long = 0,
	@SerializedName("user") var profile: Profile = Profile()
) {

	/**
	 * Built anew on each read, so it reflects later changes to the var fields.
	 */
	val token: Token
		get() = Token(accessToken = accessToken, tokenType = tokenType, expiresIn = expiresIn)

}
