/*
 * Mutable holder pairing a URI string with a copy flag.
 */
package com.synerex.cpgoody.helper.uri

data class RealUri constructor(
    var realUriString: String = "",
    var isCopy: Boolean = false
) {
    /**
     * Returns the stored string unparsed.
     */
    val path: String get() = realUriString
    fun isTempFile() = isCopy
}
