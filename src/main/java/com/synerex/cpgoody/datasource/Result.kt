/*
 * Generic response wrapper that Gson fills from the statusCode, message and body fields. Success
 * means a status of exactly 200, so other 2xx codes such as 201 count as failures; the factories
 * build either a 200 result with no message or an error result with no data.
 */
package com.synerex.cpgoody.datasource

import com.google.gson.annotations.SerializedName

import java.net.HttpURLConnection

data class Result<T>(
    @SerializedName("statusCode") var statusCode: Int = 0,
    @SerializedName("message") var message: String? = "",
    @SerializedName("body") var data: T? = null
) {
    companion object {
        fun <T> success(data: T?): Result<T> {
            return Result(HttpURLConnection.HTTP_OK, null, data)
        }

        fun <T> error(statusCode: Int, message: String?): Result<T> {
            return Result(statusCode, message)
        }
    }

    fun isSuccessful(): Boolean {
        return statusCode == HttpURLConnection.HTTP_OK
    }

    @get:JvmName("isSuccessfulValue")
    val isSuccessful: Boolean
        get() = isSuccessful()
}
