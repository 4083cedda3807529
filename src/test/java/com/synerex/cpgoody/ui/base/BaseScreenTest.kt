/*
 * Checks how BaseScreen.errorHandler turns a status code and message into alert text, and that a
 * 401 ends the session. A bare subclass is added to a themed activity once, on first use, and
 * alertAfter clears earlier dialogs, calls the handler, runs the main looper and reads the newest
 * dialog's message. Some codes pick a string resource from the message, and others show the
 * message itself.
 */
package com.synerex.cpgoody.ui.base

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.datasource.remote.ApiUrl
import com.synerex.cpgoody.feature.auth.Token
import com.synerex.cpgoody.feature.auth.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {

    /**
     * A bare screen with an empty FrameLayout, enough to call errorHandler on an added fragment.
     */
    class Screen : BaseScreen() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }

    private val screen: Screen by lazy {
        // The theme is set before setup so the activity and its dialogs are built with AppTheme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // commitNow attaches the screen at once, so errorHandler runs on an added fragment.
        Screen().also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    /** The text of the alert that errorHandler raises, or null when it raises none. */
    private fun alertAfter(statusCode: Int, message: String): CharSequence? {
        // Clearing earlier dialogs means a call that raises none returns null rather than the
        // previous alert.
        ShadowDialog.reset()
        screen.errorHandler(statusCode, message)
        // Runs work posted to the main looper, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text
    }

    @Test
    fun statusCodesGiveTheirAlertText() {
        val text = { id: Int -> screen.getString(id) }
        assertEquals(text(R.string.server_down_msg), alertAfter(408, "timeout"))
        // A 400 whose message speaks of the old password maps to a resource; any other 400 message
        // is shown as it is.
        assertEquals(text(R.string.old_password_invalid), alertAfter(400, "Old password is wrong"))
        assertEquals("Bad request", alertAfter(400, "Bad request").toString())
        assertEquals(text(R.string.email_not_found), alertAfter(404, "email was not found"))
        // A 404 maps to email_not_found only for that message; a plain HTTP 404 counts as the
        // server being down.
        assertEquals(text(R.string.server_down_msg), alertAfter(404, "HTTP 404 Not Found"))
        assertEquals(text(R.string.no_internet_connection), alertAfter(480, "No Internet Connection"))
        assertEquals(text(R.string.server_down_msg), alertAfter(481, "unreachable"))
        assertEquals("Server error", alertAfter(500, "Server error").toString())
        // A blank message raises no alert at all.
        assertNull(alertAfter(500, " "))
    }

    @Test
    fun sessionExpiryClearsTheTokenAndAsksToSignInAgain() {
        ApiUrl.baseUrl = "http://localhost/" // as the remote config start sets it
        // A token whose third value is 0L; the test then expects a 401 to leave TokenManager not
        // alive.
        TokenManager.updateToken(Token("abc", "bearer", 0L))
        assertEquals(screen.getString(R.string.sign_in_again), alertAfter(401, "Unauthorized").toString())
        assertFalse(TokenManager.isAlive())
    }
}
