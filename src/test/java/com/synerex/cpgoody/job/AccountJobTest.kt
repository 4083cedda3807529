/*
 * Drives account flows end to end as a user would. MainActivity runs under Robolectric against the
 * JobHost backend, forms are filled by view id and buttons are clicked. Results are read from
 * alerts, screens and the backend's own records, such as its outbox and push tokens. setUp resets
 * JobHost to a fresh install and a seeded backend, then launches MainActivity before each test.
 * The private helpers at the end step the main looper after each tap, so a step's effects settle
 * before the next line reads them. alert() dismisses each dialog, so a later alert is not confused
 * with it.
 */
package com.synerex.cpgoody.job

import android.Manifest
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synerex.cpgoody.GoodyApplication
import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.JobHost.screen
import com.synerex.cpgoody.JobHost.signIn
import com.synerex.cpgoody.JobHost.view
import com.synerex.cpgoody.JobHost.activityTab
import com.synerex.cpgoody.JobHost.chooseFromMenu
import com.synerex.cpgoody.JobHost.waitForChild
import com.synerex.cpgoody.JobHost.waitForScreen
import com.synerex.cpgoody.JobHost.waitUntil
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.datasource.remote.ApiUrl
import com.synerex.cpgoody.service.FireBaseMessagingService
import com.synerex.cpgoody.ui.ChangePasswordScreen
import com.synerex.cpgoody.ui.ForgotPasswordScreen
import com.synerex.cpgoody.ui.MainScreen
import com.synerex.cpgoody.ui.PolicyScreen
import com.synerex.cpgoody.ui.PopupCommentBottomSheet
import com.synerex.cpgoody.ui.SignInScreen
import com.synerex.cpgoody.ui.SignUpScreen
import com.synerex.cpgoody.ui.component.itemselection.ItemSelectionDialog
import com.synerex.cpgoody.ui.feed.FeedScreen
import com.synerex.cpgoody.ui.profile.ProfileScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AccountJobTest {
    private lateinit var app: MainActivity
    /**
     * A getter rather than a stored value, so each read goes through JobHost's lazy backend.
     */
    private val backend get() = JobHost.backend

    @Before
    fun setUp() {
        JobHost.reset()
        app = JobHost.launch()
    }

    @Test
    fun outdatedAppIsToldToUpdate() {
        val form = app.waitForScreen<SignInScreen>()
        assertNull("the Play stand-in has no update", ShadowDialog.getLatestDialog())
        // The minimum is raised only after SignInScreen shows; the update alert is expected from
        // the sign-in submission that follows.
        backend.minVersion = 62
        submit(form, R.id.btn_sign_in, R.id.edt_email to backend.adminEmail, R.id.edt_password to backend.adminPassword)
        assertEquals(app.getString(R.string.update_app_info_msg), alert())
    }

    @Test
    fun signInChecksTheFormAndThePassword() {
        val form = app.waitForScreen<SignInScreen>()
        // The cases run in order on one form, and alert() dismisses each alert before the next
        // submission. The last case expects the backend's own rejection text.
        for ((email, password, message) in listOf(
            Triple("", "x", app.getString(R.string.email_required)),
            Triple("admin@", "x", app.getString(R.string.email_not_valid)),
            Triple(backend.adminEmail, "", app.getString(R.string.password_required)),
            Triple(backend.adminEmail, "wrong", "These credentials do not match our records."))) {
            submit(form, R.id.btn_sign_in, R.id.edt_email to email, R.id.edt_password to password)
            assertEquals(message, alert())
        }
        signIn(app)
    }

    @Test
    fun newAccountSignsInWithTheMailedPassword() {
        click(app.waitForScreen<SignInScreen>(), R.id.btn_sign_up)
        val form = app.waitForScreen<SignUpScreen>()
        // The pickers live in a child fragment of SignUpScreen, so they are found through its
        // childFragmentManager.
        val groups = form.childFragmentManager.findFragmentById(R.id.company_fragment)!!
        click(groups, R.id.tv_business_group)
        // A second showing ItemSelectionDialog must appear in the same host after the first pick,
        // for the second pickFirst to answer.
        pickFirst(groups)
        pickFirst(groups)
        form.view<View>(R.id.checkbox_privacy).performClick()
        // No password is typed. The sign-in below takes it from the one outbox entry addressed to
        // this email, and single fails on none or duplicates.
        submit(form, R.id.btn_create_account, R.id.edt_first_name to "Nida", R.id.edt_last_name to "Sook", R.id.edt_email to "nida@freshmart.test")
        assertEquals(app.getString(R.string.sign_up_completed_msg), alert())
        signIn(app, "nida@freshmart.test", backend.outbox.single { it.to == "nida@freshmart.test" }.password)
    }

    @Test
    fun businessGroupPickerRestoredBySystemTakesASearch() {
        // Its own controller is built because recreate() is needed to destroy and restore the
        // activity as the system does.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(controller.get().waitForScreen<SignInScreen>(), R.id.btn_sign_up)
        val groups = controller.get().waitForScreen<SignUpScreen>().childFragmentManager.findFragmentById(R.id.company_fragment)!!
        click(groups, R.id.tv_business_group)
        waitForChild<ItemSelectionDialog>(groups)
        // recreate runs while the picker is open, so the dialog comes back from saved state inside
        // the restored host.
        controller.recreate()
        val restored = controller.get().waitForScreen<SignUpScreen>().childFragmentManager.findFragmentById(R.id.company_fragment)!!
        // There is no assertion beyond this: setting a query on the restored dialog's SearchView
        // must not throw.
        waitForChild<ItemSelectionDialog>(restored).dialog!!.findViewById<android.widget.SearchView>(R.id.search_view).setQuery("Fresh", false)
    }

    @Test
    fun privacyPolicyOpensFromSignUp() {
        click(app.waitForScreen<SignInScreen>(), R.id.btn_sign_up)
        click(app.waitForScreen<SignUpScreen>(), R.id.tv_privacy_info)
        val web = app.waitForScreen<PolicyScreen>().view<WebView>(R.id.web_view)
        // The policy page is expected to load from the backend's base URL plus policy.
        assertEquals(backend.baseUrl + "policy", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun forgottenPasswordIsMailedAndMustBeChanged() {
        click(app.waitForScreen<SignInScreen>(), R.id.btn_forgot_password)
        // An address the backend does not know gives email_not_found; resetAndSignIn then waits
        // for the same ForgotPasswordScreen.
        submit(app.waitForScreen<ForgotPasswordScreen>(), R.id.btn_send, R.id.edt_email to "nobody@cpgoody.test")
        assertEquals(app.getString(R.string.email_not_found), alert())
        resetAndSignIn()
        waitUntil("the forced change") { app.screen() is ChangePasswordScreen }
    }

    @Test
    fun passwordChangeIsForcedThenOfferedInTheProfileMenu() {
        click(app.waitForScreen<SignInScreen>(), R.id.btn_forgot_password)
        val mailed = resetAndSignIn()
        waitUntil("the forced change") { app.screen() is ChangePasswordScreen && app.screen()!!.isResumed }
        val change = app.screen()!!
        // A wrong old password is rejected while the screen stays, so the second submit reuses the
        // same fragment.
        submit(change, R.id.btn_change_password, R.id.edt_old_password to "wrong", R.id.edt_new_password to "secret99")
        assertEquals(app.getString(R.string.old_password_invalid), alert())
        submit(change, R.id.btn_change_password, R.id.edt_old_password to mailed, R.id.edt_new_password to "secret99")
        assertEquals(app.getString(R.string.change_password_completed_msg), alert())
        // After a successful change, MainScreen shows. The change stays reachable from the home
        // menu's Profile entry and then ProfileScreen's own menu.
        app.waitForScreen<MainScreen>()
        app.chooseFromMenu(app.activityTab(), app.getString(R.string.profile))
        app.chooseFromMenu(app.waitForScreen<ProfileScreen>(), app.getString(R.string.change_password))
        app.waitForScreen<ChangePasswordScreen>()
    }

    @Test
    fun signOutFromTheHomeMenu() {
        signIn(app)
        app.chooseFromMenu(app.activityTab(), app.getString(R.string.logout))
        app.waitForScreen<SignInScreen>()
        // A fresh launch also lands on SignInScreen, so sign-out is expected to clear the stored
        // session, not only the screen.
        JobHost.launch().waitForScreen<SignInScreen>()
    }

    @Test
    fun newPushTokenReachesTheBackendBeforeAnyScreen() {
        signIn(app)
        // The base URL is blanked before onCreate runs again. The token upload is then expected to
        // reach the backend, which needs startup to set the base URL once more.
        ApiUrl.baseUrl = ""
        (RuntimeEnvironment.getApplication() as GoodyApplication).onCreate()
        val service = Robolectric.buildService(FireBaseMessagingService::class.java).create().get()
        // handleIntent runs on a separate thread, so it runs off the main thread, and join makes
        // sure it has returned before the wait.
        thread { service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-push-token")) }.join()
        waitUntil("the token on the backend") { "fresh-push-token" in backend.pushTokens(backend.adminEmail) }
    }

    @Test
    fun pushNotificationOpensTheFeedWithItsMessage() {
        signIn(app)
        // Signing in is expected to have left POST_NOTIFICATIONS as the only permission in the
        // last request.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(app).lastRequestedPermission.requestedPermissions.toList())
        val refreshed = mutableListOf<Intent>()
        val context = RuntimeEnvironment.getApplication()
        // A local receiver counts refreshNews broadcasts; the message is expected to cause exactly
        // one.
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { refreshed += intent }
        }, IntentFilter("refreshNews"))
        val service = Robolectric.buildService(FireBaseMessagingService::class.java).create().get()
        // The extras carry a notification payload with its title and body keys, as a messaging
        // intent delivers it.
        thread { service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Walk rally"); putString("gcm.n.body", "Join the walk rally today")
        }).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)) }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, refreshed.size)
        val manager = context.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.single()
        assertNotNull(manager.getNotificationChannel(posted.channelId))
        // The posted notification's content intent starts a new MainActivity. Its feed tab is
        // expected to show a PopupCommentBottomSheet with the message body.
        val opened = JobHost.launch(shadowOf(posted.contentIntent).savedIntent)
        val main = opened.waitForScreen<MainScreen>()
        main.view<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_feed
        val feed = main.childFragmentManager.findFragmentById(R.id.navigation_host_fragment) as FeedScreen
        waitUntil("the popup") { feed.parentFragmentManager.fragments.any { it is PopupCommentBottomSheet && it.dialog?.isShowing == true } }
        val popup = feed.parentFragmentManager.fragments.single { it is PopupCommentBottomSheet } as DialogFragment
        assertEquals("Join the walk rally today", popup.view<TextView>(R.id.text_content).text.toString())
        waitUntil("the popup to close by itself") { popup.dialog?.isShowing != true }

        // The manager is fetched again on each call, since MainScreen may be a new instance after
        // navigation.
        fun popupShown() = opened.waitForScreen<MainScreen>().childFragmentManager.fragments.any { it is PopupCommentBottomSheet && it.dialog?.isShowing == true }
        opened.chooseFromMenu(feed, "Profile")
        opened.waitForScreen<ProfileScreen>()
        // Going to Profile and back must not show the popup again, so the message is expected to
        // show only once.
        opened.onBackPressed()
        waitUntil("the feed again") { feed.isResumed }
        assertFalse(popupShown())
        val again = opened.waitForScreen<MainScreen>()
        // Switching to the board tab and back builds a new FeedScreen, which must not reopen the
        // popup either.
        again.view<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).apply { selectedItemId = R.id.menu_board; selectedItemId = R.id.menu_feed }
        waitUntil("a new feed") { (again.childFragmentManager.findFragmentById(R.id.navigation_host_fragment) as? FeedScreen)?.run { this != feed && isResumed } == true }
        assertFalse(popupShown())
    }

    // --- the app as a user drives it ---

    /** Sends a reset for the admin from ForgotPasswordScreen, signs in with the mailed password and returns it. */
    private fun resetAndSignIn(): String {
        val form = app.waitForScreen<ForgotPasswordScreen>()
        submit(form, R.id.btn_send, R.id.edt_email to backend.adminEmail)
        assertEquals(app.getString(R.string.reset_password_completed_msg), alert())
        // outbox.last() is the mail this reset sent; its password is used to sign in and is
        // returned for the change-password step.
        val password = backend.outbox.last().password
        signIn(app, backend.adminEmail, password)
        return password
    }

    private fun submit(screen: Fragment, button: Int, vararg fields: Pair<Int, String>) {
        // All fields are set before the click, so the button's handler reads the complete form.
        fields.forEach { (id, text) -> screen.view<TextView>(id).text = text }
        click(screen, button)
    }

    private fun click(screen: Fragment, id: Int) {
        screen.view<View>(id).performClick()
        // A condition that always holds steps the main looper once for 100 ms, letting work posted
        // by the tap run. It also fails the test on any exception left uncaught since reset.
        waitUntil("the tap") { true }
    }

    /** The message of the alert that shows next; the alert is then closed. */
    private fun alert(): String = JobHost.alertMessage().also { ShadowDialog.getLatestDialog().dismiss() }

    private fun pickFirst(host: Fragment) {
        // The rows may arrive after the dialog shows, so the list is waited on until it has
        // children.
        val list = waitForChild<ItemSelectionDialog>(host).dialog!!.findViewById<ViewGroup>(R.id.list)
        waitUntil("the items") { list.childCount > 0 }
        // Tapping the first row picks it, and the looper step after lets the pick take effect.
        list.getChildAt(0).performClick()
        waitUntil("the pick") { true }
    }
}
