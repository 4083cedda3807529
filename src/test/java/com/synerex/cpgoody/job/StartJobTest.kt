package com.synerex.cpgoody.job

import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.JobHost.signIn
import com.synerex.cpgoody.JobHost.waitForScreen
import com.synerex.cpgoody.ui.MainScreen
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @Before
    fun setUp() = JobHost.reset()

    @Test
    fun signedInUserResumesOnMainScreen() {
        signIn(JobHost.launch())
        JobHost.launch().waitForScreen<MainScreen>()
    }
}
