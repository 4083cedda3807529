/*
 * Holds one process-wide base URL in a companion object, plus the header and JSON key names used
 * elsewhere; setting baseUrl writes both backing fields.
 */
package com.synerex.cpgoody.datasource.remote

class ApiUrl {
    companion object {
        private var BASE_URL = ""
        private var BASE_URL_UAT = ""

        var baseUrl: String
            get() = BASE_URL
            set(value) {
                BASE_URL = value
                BASE_URL_UAT = value
            }

        const val KEY_AUTH = "Authorization"
        const val KEY_BODY = "body"
        const val KEY_ERROR = "errors"
        const val KEY_MESSAGE = "message"
        const val KEY_STATUS_CODE = "statusCode"

        val imageUrl: String
            get() {
                // Relies on the stored base ending in a slash, so a base of x/ gives x/uploads/.
                return "${BASE_URL}uploads/"
            }
    }
}
