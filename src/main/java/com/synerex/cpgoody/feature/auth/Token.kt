/*
 * Room row in table user_pref holding the stored access token. Gson maps its fields from
 * snake_case JSON keys, and id is the primary key, defaulting to 0.
 */
package com.synerex.cpgoody.feature.auth

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "user_pref")
data class Token(
    @SerializedName("access_token")
    var accessToken: String = "",
    @SerializedName("token_type")
    var tokenType: String = "",
    @SerializedName("expires_in")
    var expiresIn: Long = 0,
    @PrimaryKey
    var id: Int = 0
)
