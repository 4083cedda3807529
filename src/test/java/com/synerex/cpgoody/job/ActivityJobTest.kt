/*
 * Drives the app's Activity tab end to end under Robolectric, signed in as the admin, the way a
 * user taps through it. Each test starts from JobHost.reset(), a fresh MainActivity and a sign-in.
 * Earlier user data is created through the app's own repositories against the same backend.
 * Assertions read visible texts through JobHost.texts and poll with waitUntil. System pickers such
 * as the camera, gallery and date picker are answered through Robolectric shadows rather than real
 * activities.
 */
package com.synerex.cpgoody.job

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.JobHost.activityTab
import com.synerex.cpgoody.JobHost.chooseFromMenu
import com.synerex.cpgoody.JobHost.clickText
import com.synerex.cpgoody.JobHost.png
import com.synerex.cpgoody.JobHost.signIn
import com.synerex.cpgoody.JobHost.tapAskingPermissions
import com.synerex.cpgoody.JobHost.view
import com.synerex.cpgoody.JobHost.waitForChild
import com.synerex.cpgoody.JobHost.waitForScreen
import com.synerex.cpgoody.JobHost.waitUntil
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.datasource.remote.ApiService
import com.synerex.cpgoody.feature.activity.ActivityService
import com.synerex.cpgoody.feature.activity.record.RecordRepository
import com.synerex.cpgoody.feature.user.ProfileHelper
import com.synerex.cpgoody.ui.BeforeAfterScreen
import com.synerex.cpgoody.ui.activity.AddRecordScreen
import com.synerex.cpgoody.ui.component.itemselection.ItemSelectionDialog
import com.synerex.cpgoody.ui.component.listdecoration.SwipeMenuListItemCallback
import com.synerex.cpgoody.ui.history.DayHistoryScreen
import com.synerex.cpgoody.ui.history.MonthHistoryScreen
import com.synerex.cpgoody.ui.profile.ProfileImageDialog
import com.synerex.cpgoody.ui.profile.ProfileScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class ActivityJobTest {
    /**
     * The activity under test; some tests replace it with a new launch so screens reload data
     * recorded after setUp.
     */
    private lateinit var app: MainActivity
    /**
     * Fixed once per test instance, so every record and month lookup in a test uses the same day.
     */
    private val today = LocalDate.now()

    /**
     * Order matters: reset before launch, and sign in before any tab is opened.
     */
    @Before
    fun setUp() {
        JobHost.reset()
        app = JobHost.launch()
        signIn(app)
    }

    @Test
    @Config(qualifiers = "w411dp-xxhdpi")
    fun overviewShowsMyCompanysStepsAndPointsUnderMyProfile() {
        // Type 2 is Running at 2 points per 1,000 steps, so 4,000 steps should show as 8 points;
        // the activity is relaunched so the tab loads this record.
        record(today, 2, 4000)
        app = JobHost.launch()
        val tab = app.activityTab()
        waitFor(tab, R.id.tv_point, "8 points")
        val seen = JobHost.texts(tab.requireView())
        assertTrue(seen.toString(), "Admin Goody" in seen && "4000" in seen)
        // Only columns with a fixed layout width are checked; match_parent and wrap_content are
        // negative and are skipped by the filter.
        val card = tab.view<ViewGroup>(R.id.my_record)
        // Each column gets the width it asked for, inside the card's padding.
        assertTrue((0 until card.childCount).map { card.getChildAt(it) }.filter { it.layoutParams.width > 0 }.all { it.width == it.layoutParams.width })
    }

    @Test
    fun pointsLabelOpensTheScoreText() {
        app.activityTab().view<View>(R.id.tv_point).performClick()
        // The expected text pins the scoring table: walking, running and swimming earn 1, 2 and 4
        // points per 1,000 steps.
        assertEquals("Walking: 1,000 steps = 1 point(s)\nRunning: 1,000 steps = 2 point(s)\nSwimming: 1,000 steps = 4 point(s)", JobHost.alertMessage())
    }

    @Test
    fun recordedSwimShowsInOverviewAndHistory() {
        app.activityTab().view<View>(R.id.btn_add_record).performClick()
        val form = app.waitForScreen<AddRecordScreen>()
        // Saving before any picture is chosen must be refused with the add-picture alert.
        form.view<View>(R.id.btn_save).performClick()
        assertEquals(form.getString(R.string.please_add_picture), JobHost.alertMessage())
        dismissAlert()

        // The image button starts a picker once permissions are granted; deliver answers it with a
        // freshly written PNG file URI.
        app.tapAskingPermissions(form.view(R.id.btn_add_image))
        deliver(Intent().setData(Uri.fromFile(png())))
        choose(form, "Running")
        // Choosing km while Running shows that the step/km unit radio buttons exist for that type.
        form.view<View>(R.id.rdb_km).performClick()
        assertTrue(form.view<View>(R.id.rdb_step).isShown)
        // Switching to Swimming hides both unit choices and forces metres, which the next two
        // assertions check.
        choose(form, "Swimming")
        assertFalse(form.view<View>(R.id.rdb_step).isShown || form.view<View>(R.id.rdb_km).isShown)
        assertTrue(form.view<android.widget.RadioButton>(R.id.rdb_metre).isChecked)
        // The date picker is set to today and confirmed; the label fills in only after the
        // dialog's callback runs, hence the wait.
        form.view<View>(R.id.tv_calendar).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(today.year, today.monthValue - 1, today.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the date") { form.text(R.id.tv_calendar).isNotBlank() }
        form.view<EditText>(R.id.edt_steps).setText("65")
        form.view<View>(R.id.btn_save).performClick()
        // The confirmation text embeds the formatted date, so only its fixed prefix and suffix are
        // compared.
        assertTrue(JobHost.alertMessage(), JobHost.alertMessage().startsWith("Add Swimming on ") && JobHost.alertMessage().endsWith(": 65 metres?"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("success") { JobHost.alertMessage() == form.getString(R.string.add_data_completed) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The success alert is dismissed first; the overview and history are then read from the
        // Activity tab.
        val tab = app.activityTab()
        waitFor(tab, R.id.tv_recent_step, "85")
        app.chooseFromMenu(tab, "Activity history")
        waitFor(history(), R.id.history_list, "85 step |")
    }

    @Test
    fun profileHeaderOpensBeforeAndAfter() {
        // Two profile updates make 70 the earlier and 68 the later weight, which the before/after
        // screen shows on each side.
        profile("70", "175"); profile("68", "175")
        app.activityTab().view<View>(R.id.profile_layout).performClick()
        val tapped = SystemClock.uptimeMillis()
        val screen = app.waitForScreen<BeforeAfterScreen>()
        waitUntil("both sides") { screen.text(R.id.tv_weight_before).endsWith("70") && screen.text(R.id.tv_weight_after).endsWith("68") }
        // Holds the test until more than 1,000 ms of uptime have passed since the tap.
        waitUntil("a second after the tap") { SystemClock.uptimeMillis() > tapped + 1000 }
    }

    @Test
    fun profileEditUpdatesNamesAndBmi() {
        val tab = app.activityTab()
        app.chooseFromMenu(tab, "Profile")
        val screen = app.waitForScreen<ProfileScreen>()
        waitUntil("my names") { screen.view<EditText>(R.id.edt_first_name).text.toString() == "Admin" }
        // An empty weight must block saving with the weight-required alert before any other field
        // is checked.
        screen.view<EditText>(R.id.edt_weight).setText("")
        screen.view<View>(R.id.btn_save).performClick()
        assertEquals(screen.getString(R.string.weight_required), JobHost.alertMessage())
        dismissAlert()
        screen.view<EditText>(R.id.edt_last_name).setText("Walker")
        screen.view<EditText>(R.id.edt_weight).setText("70")
        screen.view<EditText>(R.id.edt_height).setText("175")
        screen.view<View>(R.id.btn_save).performClick()
        // Waits for the progress dialog to go and the saved last name to come back into the form.
        waitUntil("the saved profile") { app.supportFragmentManager.findFragmentByTag("ProgressDialog") == null && screen.view<EditText>(R.id.edt_last_name).text.toString() == "Walker" }
        app.onBackPressed()
        val header = JobHost.texts(app.activityTab().view(R.id.profile_layout))
        // BMI from 70 kg and 175 cm: 70 / (1.75 × 1.75) = 70 / 3.0625 ≈ 22.857, shown as 22.86.
        assertTrue(header.toString(), "Admin Walker" in header && header.any { "22.86" in it })
    }

    @Test
    fun profilePictureFromCameraThenGalleryIsUploaded() {
        app.chooseFromMenu(app.activityTab(), "Profile")
        val screen = app.waitForScreen<ProfileScreen>()
        app.tapAskingPermissions(screen.view(R.id.btn_change_profile_image))
        assertEquals(screen.getString(R.string.warning_before_upload_profile_image), JobHost.alertMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        choose(screen, "Camera")
        // Reads the private helper field to learn the URI the screen handed to the camera.
        val shot = (ProfileScreen::class.java.getDeclaredField("helper").apply { isAccessible = true }.get(screen) as ProfileHelper).profileImageUri!!
        // Writes the test image at that URI's path and answers with no data, as a camera that
        // saves to a given URI does.
        png(File(shot.path!!))
        deliver(null)
        confirmPicture(screen)
        waitUntil("the new picture") { profileImage(screen).isNotBlank() }
        val first = profileImage(screen)

        // The second upload goes through the Gallery choice and must yield a different stored
        // image than the first.
        app.chooseFromMenu(screen, "Change profile image")
        choose(screen, "Gallery")
        deliver(Intent().setData(Uri.fromFile(png())))
        confirmPicture(screen)
        waitUntil("the second picture") { profileImage(screen).let { it.isNotBlank() && it != first } }
    }

    @Test
    fun monthlyHistoryListsMonthsWithSteps() {
        record(today.withDayOfMonth(1), 1, 3000)
        // In January the previous month falls in the prior year, so the takeIf fails and the 2,000
        // steps land on today instead.
        record(today.minusMonths(1).withDayOfMonth(1).takeIf { it.year == today.year } ?: today, 1, 2000)
        app.chooseFromMenu(app.activityTab(), "Activity history")
        // January example: both records are in the current month, 3,000 + 2,000 = 5,000; otherwise
        // this month shows 3,000 and last month 2,000.
        waitFor(history(), R.id.history_list, if (today.monthValue == 1) "5,000" else "3,000")
        if (today.monthValue > 1) waitFor(history(), R.id.history_list, "2,000")
    }

    @Test
    fun monthRecordsListEachRecord() {
        record(today, 1, 1000); record(today, 2, 2000)
        openDayHistory()
    }

    @Test
    fun swipeDeleteRemovesTheRecord() {
        record(today, 1, 1000); record(today, 2, 2000)
        val day = openDayHistory()
        // Reaches the private swipe callback and its menu handler so the Delete action can be
        // invoked without a swipe gesture.
        val callback = DayHistoryScreen::class.java.getDeclaredField("swipeMenuCallback").apply { isAccessible = true }.get(day) as SwipeMenuListItemCallback
        val onSelected = SwipeMenuListItemCallback::class.java.getDeclaredField("onSwipeMenuSelected").apply { isAccessible = true }.get(callback)
        @Suppress("UNCHECKED_CAST") val menus = SwipeMenuListItemCallback::class.java.getDeclaredField("menus").apply { isAccessible = true }.get(callback) as List<com.synerex.cpgoody.ui.component.listdecoration.SwipeMenu>
        // Invokes the handler for row 0 with the Delete menu; the row left afterwards holds 1,000,
        // so row 0 was the 2,000 record.
        @Suppress("UNCHECKED_CAST") (onSelected as (Int, com.synerex.cpgoody.ui.component.listdecoration.SwipeMenu) -> Unit)(0, menus.single { it.title == "Delete" })
        assertEquals(day.getString(R.string.delete_activity_confirm_msg), JobHost.alertMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("one row left") { day.view<RecyclerView>(R.id.history_list).adapter!!.itemCount == 1 }
        assertTrue(day.text(R.id.history_list).contains("1,000"))
    }

    // --- helpers: the app as a user drives it ---

    private fun history(): MonthHistoryScreen = app.waitForScreen()

    /**
     * Expects two records on today worth 1,000 and 2,000 steps, made by the caller.
     */
    private fun openDayHistory(): DayHistoryScreen {
        app.chooseFromMenu(app.activityTab(), "Activity history")
        val months = history()
        // The month row totals the day's records, 1,000 + 2,000 = 3,000.
        waitFor(months, R.id.history_list, "3,000")
        // Month names are indexed from zero, so January is entry 0 of R.array.months.
        clickText(months.requireView(), months.resources.getStringArray(R.array.months)[today.monthValue - 1])
        val day = app.waitForScreen<DayHistoryScreen>()
        waitFor(day, R.id.history_list, "2,000")
        assertEquals(2, day.view<RecyclerView>(R.id.history_list).adapter!!.itemCount)
        return day
    }

    /** Picks [title] in the ItemSelectionDialog that [host] shows. */
    private fun choose(host: Fragment, title: String) {
        // Only the add-record form needs a tap to open the selection dialog; other hosts have
        // already shown it when this is called.
        if (host is AddRecordScreen) host.view<View>(R.id.tv_activity_type).performClick()
        clickText(waitForChild<ItemSelectionDialog>(host).dialog!!.window!!.decorView, title)
    }

    private fun confirmPicture(screen: ProfileScreen) = waitForChild<ProfileImageDialog>(screen).requireView().findViewById<View>(R.id.btn_confirm).performClick()

    private fun profileImage(screen: ProfileScreen) = com.synerex.cpgoody.common.getProfileViewModel(screen).profile.value?.profileImage ?: ""

    /** Answers the camera or gallery that the screen started last. */
    private fun deliver(data: Intent?) {
        // Takes the most recent activity started for result and answers it with RESULT_OK and the
        // given data.
        val started = shadowOf(app).nextStartedActivityForResult
        shadowOf(app).receiveResult(started.intent, RESULT_OK, data)
        // The condition is already true, so this wait ends at its first check.
        JobHost.waitUntil("the result") { true }
    }

    /**
     * On timeout the AssertionError is replaced by one that shows the text actually on screen.
     */
    private fun waitFor(screen: Fragment, id: Int, text: String) =
        try { waitUntil(text) { text in screen.text(id) } } catch (e: AssertionError) { throw AssertionError("'$text' not in '${screen.text(id)}'") }

    private fun Fragment.text(id: Int) = JobHost.texts(view(id)).joinToString(" ")

    private fun dismissAlert() = ShadowDialog.getLatestDialog().dismiss()

    // --- setup through the app's own repositories (the data a user made earlier) ---

    private fun record(date: LocalDate, type: Int, steps: Int) = runBlocking {
        // The date goes to the repository in yyyyMMdd form; the call blocks until the backend
        // answers, and a failed response fails the test with its message.
        RecordRepository(ApiService().provideService(ActivityService::class.java)).addRecord(date.format(DateTimeFormatter.BASIC_ISO_DATE), type, steps)
    }.also { assertTrue(it.message, it.isSuccessful) }

    private fun profile(weight: String, height: String) = runBlocking {
        // Names stay Admin Goody, so only weight and height change between calls.
        com.synerex.cpgoody.feature.user.ProfileRepository(ApiService().provideService(com.synerex.cpgoody.feature.user.ProfileService::class.java))
            .updateProfile(com.synerex.cpgoody.feature.user.UpdateProfileRequest("Admin", "Goody", weight, height))
    }.also { assertTrue(it.message, it.isSuccessful) }
}
