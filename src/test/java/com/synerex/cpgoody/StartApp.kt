package com.synerex.cpgoody

import com.synerex.cpgoody.JobHost.screen
import com.synerex.cpgoody.ui.SplashScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README, "Start"): the backend stand-in, MainActivity opened under Robolectric as the
 * job tests' host does, and the texts of the first screen that it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        JobHost.backend
        val app = JobHost.launch()
        JobHost.waitUntil("the first screen") { app.screen().let { it != null && it !is SplashScreen && it.isResumed } }
        println("${app.screen()!!::class.simpleName}: ${JobHost.texts(app.screen()!!.requireView())}")
    }
}
