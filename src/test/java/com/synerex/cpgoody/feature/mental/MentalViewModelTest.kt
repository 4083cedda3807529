package com.synerex.cpgoody.feature.mental

import android.os.Looper
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.datasource.remote.ApiUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        val deadline = System.currentTimeMillis() + 10_000
        while (model.feed.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(emptyList<MentalsItem>(), model.feed.value)
    }
}
