/*
 * Checks that BusinessGroupsViewModel treats absent groups or companies in the response as empty
 * lists. load() queues one body and points ApiUrl at the server before building the service. It
 * then requires loadBusinessGroup to return true and idles the main looper, so work posted there
 * settles before the checks.
 */
package com.synerex.cpgoody.feature.company

import android.os.Looper
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.datasource.remote.ApiUrl
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BusinessGroupsViewModelTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun load(body: String): BusinessGroupsViewModel {
        server.enqueue(MockResponse().setBody(body))
        ApiUrl.baseUrl = server.url("/").toString()
        val model = BusinessGroupsViewModel(BusinessGroupsRepository(ApiService().provideService(BusinessGroupsService::class.java)))
        assertTrue(runBlocking { model.loadBusinessGroup() })
        shadowOf(Looper.getMainLooper()).idle()
        return model
    }

    @Test
    fun missingGroupsOrCompaniesGiveEmptyLists() {
        assertTrue(load("""{"body":{}}""").run { isBusinessGroupLoaded && businessGroupItems.isEmpty() })
        val model = load("""{"body":{"businessGroup":[{"id":3,"business_name":"Goody"}]}}""")
        // Selecting group 3, whose entry has no companies field, is expected to give an empty
        // company list rather than fail.
        model.currentBusinessGroupId = 3
        assertTrue(model.companyGroupItems.isEmpty())
    }
}
