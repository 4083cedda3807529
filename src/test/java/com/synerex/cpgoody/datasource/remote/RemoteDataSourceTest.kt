/*
 * Checks how RemoteDataSource.request turns a Deferred Result into status codes and messages. Each
 * test points ApiUrl at a fresh MockWebServer and builds TestService through ApiService. It then
 * either queues responses for a real call or passes a Deferred that has already failed with a
 * chosen exception. request runs inside runBlocking, so each assertion sees the finished Result.
 */
package com.synerex.cpgoody.datasource.remote

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import com.synerex.cpgoody.R
import com.synerex.cpgoody.datasource.Result
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.http.GET
import java.net.SocketException
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceTest {

    /**
     * A minimal service whose single GET returns the Deferred Result shape that request takes.
     */
    interface TestService {
        @GET("api/test")
        fun getAsync(): Deferred<Result<MessageResponse>>
    }

    private val server = MockWebServer()
    private lateinit var service: TestService

    @Before
    fun setUp() {
        server.start()
        // Set before the service is built, so its calls go to this test's server.
        ApiUrl.baseUrl = server.url("/").toString()
        service = ApiService().provideService(TestService::class.java)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun request(job: Deferred<Result<MessageResponse>> = service.getAsync()) =
        runBlocking { RemoteDataSource().request(job) }

    /**
     * A Deferred already completed with the given error, so request sees that exception without
     * any network call.
     */
    private fun failing(error: Throwable) = CompletableDeferred<Result<MessageResponse>>().apply { completeExceptionally(error) }

    @Test
    fun deliveredBodyIsMarked200() {
        // The body's own statusCode of 201 is ignored: a delivered body is expected to come back
        // marked 200.
        server.enqueue(MockResponse().setBody("""{"statusCode":201,"body":{"message":"done"}}"""))
        val result = request()
        assertEquals(200, result.statusCode)
        assertEquals("done", result.data?.message)
    }

    @Test
    fun noConnectionGives480() {
        val context = RuntimeEnvironment.getApplication()
        // With no active network and nothing queued on the server, the test expects 480 with a
        // fixed message.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val result = request()
        assertEquals(480, result.statusCode)
        assertEquals("No Internet Connection", result.message)
    }

    /**
     * The four responses are consumed in order. A non-empty JSON message is kept, and an empty one
     * gives the string resource. A body that is not JSON, or whose message is null, gives the
     * generic server or client text for its 5xx or 4xx code.
     */
    @Test
    fun httpErrorKeepsCodeWithBodyMessageOrFallback() {
        val json = "Content-Type" to "application/json"
        server.enqueue(MockResponse().setResponseCode(422).setHeader(json.first, json.second).setBody("""{"message":"Wrong password"}"""))
        server.enqueue(MockResponse().setResponseCode(401).setHeader(json.first, json.second).setBody("""{"message":""}"""))
        server.enqueue(MockResponse().setResponseCode(500).setHeader(json.first, json.second).setBody("oops"))
        server.enqueue(MockResponse().setResponseCode(400).setHeader(json.first, json.second).setBody("""{"message":null}"""))

        assertEquals(Result<MessageResponse>(422, "Wrong password"), request())
        val fallback = RuntimeEnvironment.getApplication().getString(R.string.sorry_it_s_not_available_at_the_moment)
        assertEquals(Result<MessageResponse>(401, fallback), request())
        assertEquals(Result<MessageResponse>(500, "Server Error"), request())
        assertEquals(Result<MessageResponse>(400, "Client Error"), request())
    }

    @Test
    fun timeoutGives408AndSocketErrorGives481() {
        assertEquals(Result<MessageResponse>(408, "timeout"), request(failing(SocketTimeoutException("timeout"))))
        assertEquals(Result<MessageResponse>(481, "reset"), request(failing(SocketException("reset"))))
        // Any other exception is expected to give 999; only the code is checked.
        assertEquals(999, request(failing(IllegalStateException("other"))).statusCode)
    }
}
