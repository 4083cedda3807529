package com.synerex.cpgoody

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.synerex.cpgoody.backend.BackendServer
import com.synerex.cpgoody.datasource.local.AppDatabase
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.ui.MainScreen
import com.synerex.cpgoody.ui.activity.ActivityScreen
import com.synerex.cpgoody.ui.component.MenuBottomSheet
import com.synerex.cpgoody.ui.profile.ProfileScreen
import com.synerex.cpgoody.utility.firebaseToken
import com.synerex.cpgoody.utility.getAppPreferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * What the host does for the job tests and the start command: the backend stand-in on the port that the
 * app's remote-config defaults name, MainActivity built and resumed, and the main looper run while the
 * app's background work answers.
 */
object JobHost {
    val backend: BackendServer by lazy { BackendServer().start() }

    /** The first exception that no code of the app caught since [reset], on any thread; [waitUntil] fails the test with it. */
    @Volatile private var uncaught: Throwable? = null

    /** A fresh install against a freshly seeded backend. */
    fun reset() {
        uncaught = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> if (uncaught == null) uncaught = e }
        backend.reset()
        TokenManager.clearToken()
        TokenManager.updateIsConfirmed(null)
        AppDatabase.destroyInstance()
        // A saved push token spares sign-in its wait for Firebase, which the host has not set up.
        RuntimeEnvironment.getApplication().getAppPreferences().firebaseToken = "push-token"
    }

    /** MainActivity started, with the permission dialog that it opens at start answered. */
    fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().apply { answerPermissions() }

    /** Runs the main looper, its clock and the frames it draws until [done] holds, or fails after [seconds]. */
    fun waitUntil(what: String, seconds: Int = 15, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            uncaught?.let { throw AssertionError("uncaught exception", it) }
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

    /** MainScreen's Activity tab, once it shows. */
    fun MainActivity.activityTab(): ActivityScreen {
        fun tab() = (screen() as? MainScreen)?.childFragmentManager?.findFragmentById(R.id.navigation_host_fragment) as? ActivityScreen
        waitUntil("the Activity tab") { tab()?.isResumed == true }
        return tab()!!
    }

    /** The dialog of type [T] that [host] shows, once it shows. */
    inline fun <reified T : DialogFragment> waitForChild(host: Fragment): T {
        waitUntil(T::class.simpleName!!) { host.childFragmentManager.fragments.any { it is T && it.dialog?.isShowing == true } }
        return host.childFragmentManager.fragments.last { it is T && it.dialog?.isShowing == true } as T
    }

    /** Taps the shown text [text] under [root], or the nearest parent that listens for the tap. */
    fun clickText(root: View, text: String) {
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        waitUntil("'$text'") { find(root) != null }
        var view = find(root)!!
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        waitUntil("the tap") { true }
    }

    /** Opens [host]'s toolbar menu sheet and picks [title] on it. */
    fun MainActivity.chooseFromMenu(host: Fragment, title: String) {
        shadowOf(this).clickMenuItem(if (host is ProfileScreen) R.id.menu_profile else R.id.menu_main)
        clickText(waitForChild<MenuBottomSheet>(host).dialog!!.window!!.decorView, title)
    }

    /** Taps [button] and answers the permission request that the tap makes, if it makes one. */
    fun MainActivity.tapAskingPermissions(button: View) {
        button.performClick()
        answerPermissions()
    }

    /**
     * Taps [button] on [sheet], answers the permission dialog, checks that the gallery opened for pictures and
     * answers it with a small PNG.
     */
    fun pickImage(sheet: Fragment, button: Int) {
        val app = sheet.requireActivity() as MainActivity
        app.tapAskingPermissions(sheet.view(button))
        val pick = shadowOf(app).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), listOf(pick.action, pick.data, pick.type))
        sheet.onActivityResult(1503, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png())))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers the system's permission dialog that [this] opened last, if one is open, as SDK 35 does for an app that
     * targets 33 or later: the legacy storage pair refused at once, the rest allowed by the user.
     */
    private fun MainActivity.answerPermissions() {
        val dialog = shadowOf(this).peekNextStartedActivityForResult()?.intent?.takeIf { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" } ?: return
        shadowOf(this).nextStartedActivityForResult
        val asked = shadowOf(this).lastRequestedPermission.requestedPermissions
        val legacy = listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(application).grantPermissions(*asked.filter { it !in legacy }.toTypedArray())
        shadowOf(this).receiveResult(dialog, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", asked.map { if (it in legacy) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }.toIntArray()))
        waitUntil("the answer") { true }
    }

    /** Pull to refresh as the gesture ends: the listener that SwipeRefreshLayout calls. */
    fun SwipeRefreshLayout.pull() =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** A small PNG written to [file], as a camera or a gallery gives one. */
    fun png(file: File = File(RuntimeEnvironment.getApplication().cacheDir, "pick-${System.nanoTime()}.png")): File = file.apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private val http = OkHttpClient()

    /** A call to the backend as another device makes it: a GET without [parts], else a multipart POST (a File goes as a PNG). */
    fun api(token: String?, path: String, vararg parts: Pair<String, Any>): JsonObject {
        val request = Request.Builder().url(backend.baseUrl + path).apply { token?.let { header("Authorization", "Bearer $it") } }
        if (parts.isNotEmpty()) request.post(MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            parts.forEach { (k, v) -> if (v is File) addFormDataPart(k, v.name, v.asRequestBody("image/png".toMediaType())) else addFormDataPart(k, v.toString()) }
        }.build())
        return http.newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** The access token that signing in with [email] and [password] gives. */
    fun token(email: String, password: String) =
        api(null, "api/v2/signin/en", "email" to email, "password" to password, "version" to 61)["body"].asJsonObject["access_token"].asString
}
