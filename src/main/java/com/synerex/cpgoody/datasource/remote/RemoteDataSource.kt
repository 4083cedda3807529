/*
 * Awaits a deferred API call on the IO dispatcher and turns its outcome or failure into a Result
 * carrying a status code and message. request first checks connectivity, then awaits the job and
 * stamps its result with HTTP 200. An HttpException keeps its HTTP code and takes its text from
 * getHttpExceptionMessage, which reads the server's JSON "message" from the error body. Timeouts
 * map to 408, socket errors to ERR_SOCKET_EXCEPTION and anything else to ERR_UNKNOWN.
 */
package com.synerex.cpgoody.datasource.remote

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.ralvoro.android.core.connection.NetworkMonitor
import com.ralvoro.android.core.text.isJsonFormat
import com.synerex.cpgoody.GoodyApplication
import com.synerex.cpgoody.R
import com.synerex.cpgoody.config.ERR_NO_INTERNET_CONNECTION
import com.synerex.cpgoody.config.ERR_SOCKET_EXCEPTION
import com.synerex.cpgoody.config.ERR_UNKNOWN
import com.synerex.cpgoody.datasource.Result
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.charset.Charset

open class RemoteDataSource {

    suspend fun <T> request(job: Deferred<Result<T>>): Result<T> {
        return withContext(Dispatchers.IO) {
            // Checked before awaiting, so when offline the job is never awaited and
            // ERR_NO_INTERNET_CONNECTION is returned.
            if (!NetworkMonitor.isConnected()) {
                return@withContext Result.error<T>(
                    ERR_NO_INTERNET_CONNECTION,
                    "No Internet Connection"
                )
            }
            try {
                // statusCode becomes 200 for every Result the job returns, including one the job
                // itself built as an error.
                job.await().apply {
                    statusCode = HttpURLConnection.HTTP_OK
                }
            } catch (ex: HttpException) {
                ex.printStackTrace()
                Result.error<T>(ex.code(), getHttpExceptionMessage(ex))
            } catch (ex: SocketTimeoutException) {
                ex.printStackTrace()
                Result.error<T>(408, ex.message)
            } catch (ex: SocketException) {
                ex.printStackTrace()
                Result.error<T>(ERR_SOCKET_EXCEPTION, ex.message)
            } catch (ex: Throwable) {
                ex.printStackTrace()
                Result.error<T>(ERR_UNKNOWN, ex.message)
            }
        }
    }

    /**
     * Falls back to the HTTP status message when the body has no content type, is not JSON, or has
     * no text under the "message" key.
     */
    fun getHttpExceptionMessage(exception: HttpException): String {
        // A non-null content type here is what the !! on contentType below relies on; the charset
        // falls back to UTF-8 when the header names none.
        if (exception.response()?.errorBody()?.contentType() != null) {
            val errorBody = exception.response()?.errorBody()
            if (errorBody != null) {
                val error = errorBody.source()
                error.request(Long.MAX_VALUE) // Buffer the entire body.
                val contentType = errorBody.contentType()
                val charset: Charset =
                    contentType!!.charset(Charset.forName("UTF-8"))!!
                // Reads from a clone so the original buffered body bytes stay unconsumed.
                val bufferedBody = error.buffer.clone()
                val responseString = bufferedBody.readString(charset)

                if (responseString.isJsonFormat()) {
                    val jsonObject = Gson().fromJson(responseString, JsonElement::class.java).asJsonObject
                    // Only a primitive message is used: a message of "Invalid token" returns that
                    // text, an empty message returns the localized not-available string, and a
                    // nested object falls through to the status message.
                    if (jsonObject["message"]?.isJsonPrimitive == true) {
                        return jsonObject["message"].asString.let {
                            if (it.isEmpty()) {
                                GoodyApplication.context.resources.getString(R.string.sorry_it_s_not_available_at_the_moment)
                            } else {
                                it
                            }
                        }
                    }
                }
            }
        }
        // Retrofit's HttpException.message() gives the HTTP status message of the response.
        return exception.message()
    }
}
