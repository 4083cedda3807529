/*
 * Covers how the app starts: a signed-in user resumes on MainScreen, a backend minimum version
 * that forces an update raises an alert and leaves the splash screen up, and a deep link is passed
 * on to MainActivity. Each test resets JobHost first, so a fresh launch with no sign-in lands on
 * the sign-in screen.
 */
package com.synerex.cpgoody.job

import android.content.Intent
import android.net.Uri
import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.JobHost.screen
import com.synerex.cpgoody.JobHost.signIn
import com.synerex.cpgoody.JobHost.waitForScreen
import com.synerex.cpgoody.JobHost.waitUntil
import com.synerex.cpgoody.DeepLinkActivity
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.ui.MainScreen
import com.synerex.cpgoody.ui.SignInScreen
import com.synerex.cpgoody.ui.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @Before
    fun setUp() = JobHost.reset()

    @Test
    fun signedInUserResumesOnMainScreen() {
        signIn(JobHost.launch())
        // The second launch must reach MainScreen without signing in again.
        JobHost.launch().waitForScreen<MainScreen>()
    }

    @Test
    fun forcedUpdateAtStartOpensNoScreen() {
        signIn(JobHost.launch())
        // Set after the first sign-in, so only the next launch meets the forced update.
        JobHost.backend.minVersion = 62
        val app = JobHost.launch()
        assertEquals(app.getString(R.string.update_app_info_msg), JobHost.alertMessage())
        // The condition is true at once; it serves only as a settle point before the screen is
        // checked.
        waitUntil("the start to settle") { true }
        assertTrue(app.screen() is SplashScreen)
    }

    @Test
    fun deepLinkHandsOnToTheApp() {
        val uri = Uri.parse("cpgoody://feed")
        // The deep link is built with a refreshNews extra, which must be passed on to the activity
        // it starts.
        val link = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, uri).putExtra("refreshNews", true)).setup().get()
        val next = shadowOf(link).nextStartedActivity
        assertTrue(link.isFinishing && next.component!!.className == MainActivity::class.java.name)
        // MainActivity must get the same URI and the refreshNews flag set to true.
        assertEquals(uri to true, next.data to next.getBooleanExtra("refreshNews", false))
        // After the reset there is no session, so the handed-on launch stops at sign-in.
        JobHost.launch(next).waitForScreen<SignInScreen>()
    }
}
