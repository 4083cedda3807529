/*
 * Gson model for a response holding a single message, empty by default.
 */
package com.synerex.cpgoody.datasource.remote

import com.google.gson.annotations.SerializedName

data class MessageResponse(
    @SerializedName("message") var message: String = ""
)
