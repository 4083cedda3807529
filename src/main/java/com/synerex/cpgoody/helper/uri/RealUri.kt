package com.synerex.cpgoody.helper.uri

/**
 * Fields are var and feed hashCode; don't mutate while in hashed collections.
 */
data class RealUri constructor(
    var path: String = "",
    var isTempFile: Boolean = false
) {}
