/*
 * Keeps the signed-in session in process-wide companion state: the update methods set the token,
 * admin and confirmed flags, the getters read them, and clearToken resets them all.
 */
package com.synerex.cpgoody.feature.auth

class TokenManager {

	companion object {

		private var accessToken: String = ""
		private var tokenType: String = ""
		private var expiresIn: Long = 0
		private var isAdmin = false
		private var isConfirmed: Boolean? = null

		fun isAlive(): Boolean {
			// Both token parts must be non-empty; expiresIn is not checked.
			return accessToken != "" && tokenType != ""
		}

		fun accessToken(): String {
			// For example, type "Bearer" and token "abc" give "Bearer abc".
			return "$tokenType $accessToken"
		}

		fun isAdmin(): Boolean {
			return isAdmin
		}

		fun isConfirmed(): Boolean? {
			return isConfirmed
		}

		fun updateToken(token: Token) {
			accessToken = token.accessToken
			tokenType = token.tokenType
			expiresIn = token.expiresIn
		}

		fun updateIsConfirmed(isConfirmed: Boolean?) {
			this.isConfirmed = isConfirmed
		}

		fun updateIsAdmin(isAdmin: Boolean) {
			this.isAdmin = isAdmin
		}

		fun clearToken() {
			accessToken = ""
			tokenType = ""
			expiresIn = 0
			isAdmin = false
			// After clearing, isConfirmed reads false rather than its starting null.
			isConfirmed = false
		}

	}

}
