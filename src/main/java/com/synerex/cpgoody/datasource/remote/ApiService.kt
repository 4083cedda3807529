/*
 * Builds a Retrofit implementation of any given interface against ApiUrl.baseUrl. It uses Gson for
 * bodies, a coroutine call adapter for Deferred results, and a fresh OkHttp client with 30-second
 * connect and read timeouts and a 10-second write timeout.
 */
package com.synerex.cpgoody.datasource.remote

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiService {
    /**
     * ApiUrl.baseUrl must be set to a non-empty value before this is called, because the
     * last-character check indexes length - 1.
     */
    fun <T> provideService(service: Class<T>, isLogging: Boolean = true): T {
        // Retrofit requires the base URL to end with a slash
        val baseUrl = if (ApiUrl.baseUrl[ApiUrl.baseUrl.length - 1] == '/') {
            ApiUrl.baseUrl
        } else {
            "${ApiUrl.baseUrl}/"
        }

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(createClient(isLogging))
            .build()
            .create(service)
    }

    private fun createClient(isLogging: Boolean = true): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)

        return builder.build()
    }
}
