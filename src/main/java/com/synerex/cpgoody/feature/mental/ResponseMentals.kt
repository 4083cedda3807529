/*
 * Top-level envelope pairing the server message with the post body; both stay null when absent.
 */
package com.synerex.cpgoody.feature.mental

import com.google.gson.annotations.SerializedName

data class ResponseMentals(
    @SerializedName("message") val message: String? = null,
    @SerializedName("body") val body: BodyMentals? = null
)
