/*
 * Holds an untyped downstream response payload nested inside FirebaseLog.
 */
package com.synerex.cpgoody.feature.noti

data class DownstreamResponse(
    val any: Any? = null
)
