/*
 * Checks how MainActivity starts when no token is stored. Fragment lifecycle callbacks record each
 * fragment whose view is created. The main looper is idled until the container holds SignInScreen
 * or ten seconds pass. The test then expects SplashScreen to have been the first fragment shown
 * and SignInScreen to be the current one.
 */
package com.synerex.cpgoody

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.synerex.cpgoody.ui.SignInScreen
import com.synerex.cpgoody.ui.SplashScreen
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = JobHost.reset()

    @Test
    fun startShowsTheSplashScreenThenSignInWhenNoTokenIsStored() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val shown = mutableListOf<Fragment>()
        // The callbacks are registered before setup() so the first fragment, created during
        // onCreate, is recorded; false keeps them to this manager and leaves out child fragments.
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                shown += f
            }
        }, false)
        val activity = controller.setup().get()
        val container = { activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) }
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (container() is SignInScreen) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)

        assertTrue("first screen: ${shown.firstOrNull()}", shown.firstOrNull() is SplashScreen)
        assertTrue("screen now: ${container()}", container() is SignInScreen)
    }
}
