/*
 * Gson model wrapping the "downstreamResponse" object of a notification's "firebase_log" field.
 */
package com.synerex.cpgoody.feature.noti

import com.google.gson.annotations.SerializedName

data class FirebaseLog(

    @field:SerializedName("downstreamResponse")
    val downstreamResponse: DownstreamResponse? = null
)
