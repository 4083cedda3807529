/*
 * Checks that a feed response whose body has no list loads as an empty list. refreshFeed does not
 * block, so JobHost.waitUntil runs the main looper until feed has a value, failing after its
 * default 15 seconds.
 */
package com.synerex.cpgoody.feature.mental

import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.datasource.remote.ApiUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MentalViewModelTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun feedWithoutListLoadsEmpty() {
        server.enqueue(MockResponse().setBody("""{"body":{}}"""))
        ApiUrl.baseUrl = server.url("/").toString()
        val model = MentalViewModel(MentalRepository(ApiService().provideService(MentalService::class.java)))
        model.refreshFeed()
        // Waiting for a non-null value tells the empty list apart from no value yet.
        JobHost.waitUntil("the feed") { model.feed.value != null }
        assertEquals(emptyList<MentalsItem>(), model.feed.value)
    }
}
