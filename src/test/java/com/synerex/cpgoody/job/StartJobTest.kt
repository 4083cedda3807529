package com.synerex.cpgoody.job

import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.JobHost.signIn
import com.synerex.cpgoody.JobHost.waitForScreen
import com.synerex.cpgoody.DeepLinkActivity
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.ui.MainScreen
import com.synerex.cpgoody.ui.SignInScreen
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
        JobHost.launch().waitForScreen<MainScreen>()
    }

    @Test
    fun deepLinkHandsOnToTheApp() {
        val link = Robolectric.buildActivity(DeepLinkActivity::class.java).setup().get()
        val next = shadowOf(link).nextStartedActivity
        assertTrue(link.isFinishing && next.component!!.className == MainActivity::class.java.name)
        JobHost.launch(next).waitForScreen<SignInScreen>()
    }
}
