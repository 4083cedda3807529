package com.synerex.cpgoody

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.synerex.cpgoody.backend.BackendServer
import com.synerex.cpgoody.datasource.local.AppDatabase
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.utility.firebaseToken
import com.synerex.cpgoody.utility.getAppPreferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * What the host does for the job tests and the start command: the backend stand-in on the port that the
 * app's remote-config defaults name, MainActivity built and resumed, and the main looper run while the
 * app's background work answers.
 */
object JobHost {
    val backend: BackendServer by lazy { BackendServer().start() }

    /** A fresh install against a freshly seeded backend. */
    fun reset() {
        backend.reset()
        TokenManager.clearToken()
        TokenManager.updateIsConfirmed(null)
        AppDatabase.destroyInstance()
        // A saved push token spares sign-in its wait for Firebase, which the host has not set up.
        RuntimeEnvironment.getApplication().getAppPreferences().firebaseToken = "push-token"
    }

    fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** Runs the main looper, its clock and the frames it draws until [done] holds, or fails after [seconds]. */
    fun waitUntil(what: String, seconds: Int = 15, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    inline fun <reified T : Fragment> MainActivity.waitForScreen(seconds: Int = 15): T {
        waitUntil("${T::class.simpleName}", seconds) { screen() is T && screen()!!.isResumed }
        return screen() as T
    }

    /** The texts a user sees in [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The message of the alert shown last, once it shows. */
    fun alertMessage(): String {
        waitUntil("an alert") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(android.R.id.message) != null } == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    /** Signs in through the sign-in form, as a user does, and waits for MainScreen. */
    fun signIn(activity: MainActivity, email: String = backend.adminEmail, password: String = backend.adminPassword) {
        val form = activity.waitForScreen<com.synerex.cpgoody.ui.SignInScreen>()
        form.view<TextView>(R.id.edt_email).text = email
        form.view<TextView>(R.id.edt_password).text = password
        form.view<View>(R.id.btn_sign_in).performClick()
        activity.waitForScreen<com.synerex.cpgoody.ui.MainScreen>()
    }
}
