/*
 * Drives the mental board end to end under Robolectric: each test seeds posts, comments and likes
 * through the backend's HTTP endpoints with api and token, launches the app, signs in and opens
 * the Mental tab, taps views, and waits with waitUntil until the list reflects the change. Most
 * tests then read the backend back through the same endpoints. setUp calls JobHost.reset() and
 * then takes the admin token that postId and the other readers use. Data seeded before openBoard
 * shows on the first load; data added after it needs a pull-to-refresh. card and row only search
 * rows that are laid out, so every lookup follows a wait for the text.
 */
package com.synerex.cpgoody.job

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.JobHost.backend
import com.synerex.cpgoody.JobHost.api
import com.synerex.cpgoody.JobHost.clickText
import com.synerex.cpgoody.JobHost.png
import com.synerex.cpgoody.JobHost.pull
import com.synerex.cpgoody.JobHost.token
import com.synerex.cpgoody.JobHost.waitForChild
import com.synerex.cpgoody.JobHost.waitUntil
import com.synerex.cpgoody.JobHost.signIn
import com.synerex.cpgoody.JobHost.pickImage
import com.synerex.cpgoody.JobHost.texts
import com.synerex.cpgoody.JobHost.view
import com.synerex.cpgoody.JobHost.waitForScreen
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.datasource.local.AppDatabase
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.ui.MainScreen
import com.synerex.cpgoody.ui.mental.CreateNewsMentalBottomSheet
import com.synerex.cpgoody.ui.mental.MentalFragment
import com.synerex.cpgoody.ui.mental.comment.MentalEditCommentBottomSheet
import com.synerex.cpgoody.ui.mental.comment.MentalUserCommentBottomSheetList
import com.synerex.cpgoody.ui.mental.userlike.MentalUserLikeBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The mental board, from MainScreen's Mental tab against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MentalJobTest {
    /**
     * Admin token, taken again in setUp for each test and used both to seed data and to read the
     * backend's view of it.
     */
    private lateinit var admin: String

    @Before
    fun setUp() {
        JobHost.reset()
        // Taken only after JobHost.reset(), so the token is requested fresh for each test rather
        // than carried over from an earlier one.
        admin = token(backend.adminEmail, backend.adminPassword)
    }

    @Test
    fun boardShowsPostsAndPullToRefreshLoadsNewOnes() {
        // Bea's full name on the card is "Bea Member", because member() always signs up with last
        // name "Member".
        val bea = member("Bea")
        api(token(bea), "api/mentals/store", "body" to "Feeling calm today")
        api(token(bea), "api/mentals/comment/store", "mental_id" to postId("Feeling calm today"), "comment" to "me too")
        val board = openBoard()
        waitUntil("the first post") { "Feeling calm today" in texts(board.list()) }
        // The "0" and "1" are the post's like count and comment count: nobody liked it, and Bea
        // added one comment.
        assertTrue(texts(board.list()).containsAll(listOf("Bea Member", "Feeling calm today", "0", "1")))
        // Posted after the board loaded, so it can only appear through the pull on the next line.
        api(admin, "api/mentals/store", "body" to "Walk at noon")
        board.view<SwipeRefreshLayout>(R.id.feed_layout).pull()
        // The index check also fails when the new post is missing: indexOf gives -1, which is
        // outside 0 until the old post's index.
        waitUntil("the second post on top") { texts(board.list()).let { it.indexOf("Walk at noon") in 0 until it.indexOf("Feeling calm today") } }

        // Switching to the feed tab detaches the board; the broadcast below then reaches a board
        // that is no longer added.
        val activity = board.requireActivity()
        activity.findViewById<View>(R.id.menu_feed).performClick()
        waitUntil("the board to close") { !board.isAdded }
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("refreshNews").putExtra("refreshNews", true))
        // Reads the board's isRefreshNewsWhenStart flag by reflection, with isAccessible set, and
        // expects the refreshNews broadcast to leave it false after the board closed.
        assertFalse(MentalFragment::class.java.getDeclaredField("isRefreshNewsWhenStart").apply { isAccessible = true }.getBoolean(board))
    }

    @Test
    fun writePostWithAndWithoutImage() {
        val board = openBoard()
        val sheet = openCreateSheet(board)
        // Sharing with empty content must only raise the content-required toast.
        sheet.view<View>(R.id.btn_share).performClick()
        assertEquals(board.getString(R.string.news_content_required), ShadowToast.getTextOfLatestToast())
        sheet.view<TextView>(R.id.edt_content).text = "Plain words"
        sheet.view<View>(R.id.btn_share).performClick()
        waitUntil("the plain post") { "Plain words" in texts(board.list()) }
        val second = openCreateSheet(board)
        second.view<TextView>(R.id.edt_content).text = "With a picture"
        pickImage(second, R.id.btn_add_image)
        second.view<View>(R.id.btn_share).performClick()
        waitUntil("the post with a picture") { "With a picture" in texts(board.list()) }
        // The backend lists newest first, so the picture post comes before the plain one; its
        // image_url array holds one entry, the plain post's holds none.
        val posts = api(admin, "api/mentals")["body"].asJsonObject["mentals"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("With a picture", "Plain words"), posts.map { it["body"].asString })
        assertEquals(listOf(1, 0), posts.map { it["image_url"].asJsonArray.size() })
        assertTrue(card(board, "With a picture").findViewById<View>(R.id.news_image).isShown)
    }

    @Test
    fun likeAndUnlikePost() {
        api(admin, "api/mentals/store", "body" to "Like me")
        val board = openBoard()
        waitUntil("the post") { "Like me" in texts(board.list()) }
        // The same button toggles: the first tap likes the post, and the second removes the like.
        card(board, "Like me").findViewById<View>(R.id.like_button).performClick()
        waitUntil("one like") { card(board, "Like me").findViewById<TextView>(R.id.like_count_label).text == "1" }
        card(board, "Like me").findViewById<View>(R.id.like_button).performClick()
        waitUntil("no like") { card(board, "Like me").findViewById<TextView>(R.id.like_count_label).text == "0" }
        // The like count is checked on the backend too, not only on the label.
        assertEquals(0, api(admin, "api/mentals/userLike", "mental_id" to postId("Like me"))["body"].asJsonObject["count_like"].asInt)
    }

    @Test
    fun seeWhoLikedPost() {
        val bea = member("Bea")
        api(admin, "api/mentals/store", "body" to "Liked twice")
        val id = postId("Liked twice")
        api(admin, "api/mentals/like", "mental_id" to id)
        api(token(bea), "api/mentals/like", "mental_id" to id)
        val board = openBoard()
        waitUntil("the post") { "Liked twice" in texts(board.list()) }
        card(board, "Liked twice").findViewById<View>(R.id.layout_userlike).performClick()
        val sheet = waitForChild<MentalUserLikeBottomSheet>(board)
        // The names must match the exact spacing and tab that the likers sheet renders; "2" is the
        // liker count.
        waitUntil("the likers") { texts(sheet.requireView()).containsAll(listOf("2", " Admin \t Goody", " Bea \t Member")) }
    }

    @Test
    fun readCommentsOfPost() {
        val bea = member("Bea")
        api(admin, "api/mentals/store", "body" to "Talk to me")
        val id = postId("Talk to me")
        api(admin, "api/mentals/comment/store", "mental_id" to id, "comment" to "First answer")
        api(token(bea), "api/mentals/comment/store", "mental_id" to id, "comment" to "Second answer")
        api(admin, "api/mentals/comment/store", "mental_id" to id, "comment" to "Hidden answer")
        // Hides first() of the listed comments. The test then expects "Hidden answer" to be
        // missing, so that first entry must be the newest comment.
        api(admin, "api/mentals/comment/hide", "comment_id" to commentIds(admin, id).first())
        // Opened as Bea, a non-admin, so the hidden comment must not appear and the count label
        // reads "2", not "3".
        val board = openBoard(bea)
        waitUntil("the post") { "Talk to me" in texts(board.list()) }
        val sheet = openComments(board, "Talk to me")
        waitUntil("the comments") { texts(sheet.list()).containsAll(listOf("First answer", "Second answer")) }
        assertFalse("Hidden answer" in texts(sheet.list()))
        assertEquals("2", sheet.view<TextView>(R.id.comment_count_label).text)
    }

    @Test
    fun commentWithAndWithoutImage() {
        api(admin, "api/mentals/store", "body" to "Say something")
        val id = postId("Say something")
        val board = openBoard()
        waitUntil("the post") { "Say something" in texts(board.list()) }
        val sheet = openComments(board, "Say something")
        sheet.view<TextView>(R.id.et_message).text = "Words only"
        sheet.view<View>(R.id.btn_send_message).performClick()
        // The input is cleared as soon as send is tapped, before the new comment shows in the
        // list.
        assertEquals("", sheet.view<TextView>(R.id.et_message).text.toString())
        waitUntil("the plain comment") { "Words only" in texts(sheet.list()) }
        pickImage(sheet, R.id.image_btn_selete)
        assertTrue(sheet.view<View>(R.id.mental_selete_image_btn).isShown)
        sheet.view<TextView>(R.id.et_message).text = "Words and a picture"
        sheet.view<View>(R.id.btn_send_message).performClick()
        waitUntil("the comment with a picture") { "Words and a picture" in texts(sheet.list()) }
        // After the comment with a picture is sent, the attached preview is taken away again.
        waitUntil("the attachment cleared") { !sheet.view<View>(R.id.mental_selete_image_btn).isShown }
        pickImage(sheet, R.id.image_btn_selete)
        sheet.view<View>(R.id.btn_remove_image).performClick()
        // Removing the picture hides both the preview and its remove button.
        assertFalse(sheet.view<View>(R.id.mental_selete_image_btn).isShown || sheet.view<View>(R.id.btn_remove_image).isShown)
        sheet.view<TextView>(R.id.et_message).text = "Picture taken off"
        sheet.view<View>(R.id.btn_send_message).performClick()
        waitUntil("the comment without it") { "Picture taken off" in texts(sheet.list()) }
        // Maps each comment's text to its comment_image; a comment without a picture has "" there,
        // and one with a picture has a path under /uploads/comment/.
        val comments = comments(admin, id).associate { it["comment"].asString to it["comment_image"].asString }
        assertEquals("", comments["Words only"])
        assertEquals("", comments["Picture taken off"])
        assertTrue(comments["Words and a picture"]!!.contains("/uploads/comment/"))
    }

    @Test
    fun editMyCommentTextImageReplacedAndRemoved() {
        api(admin, "api/mentals/store", "body" to "Edit below")
        val id = postId("Edit below")
        // Seeded with a picture, so the edits below can keep it, replace it and then remove it.
        api(admin, "api/mentals/comment/store", "mental_id" to id, "comment" to "Draft", "image" to png())
        val first = comments(admin, id).single()["comment_image"].asString
        val board = openBoard()
        waitUntil("the post") { "Edit below" in texts(board.list()) }
        val sheet = openComments(board, "Edit below")
        editComment(sheet, "Draft", "Text only")
        // A text-only edit must leave the stored image path unchanged.
        assertEquals(first, comments(admin, id).single()["comment_image"].asString)
        editComment(sheet, "Text only", "New picture") { pickImage(it, R.id.btn_add_image) }
        val replaced = comments(admin, id).single()["comment_image"].asString
        // A new picture must give a new upload path, different from the seeded one.
        assertTrue(replaced.contains("/uploads/comment/") && replaced != first)
        editComment(sheet, "New picture", "No picture") { it.view<View>(R.id.btn_remove_image).performClick() }
        assertEquals("", comments(admin, id).single()["comment_image"].asString)
    }

    @Test
    fun deleteMyComment() {
        api(admin, "api/mentals/store", "body" to "Short lived")
        val id = postId("Short lived")
        api(admin, "api/mentals/comment/store", "mental_id" to id, "comment" to "Keep me")
        api(admin, "api/mentals/comment/store", "mental_id" to id, "comment" to "Remove me")
        val board = openBoard()
        waitUntil("the post") { "Short lived" in texts(board.list()) }
        val sheet = openComments(board, "Short lived")
        choose(sheet, "Remove me", R.string.delete)
        confirm(R.string.delete_mental_confirm_msg)
        // The kept comment must stay, so the wait proves only the chosen row was removed.
        waitUntil("the comment gone") { "Remove me" !in texts(sheet.list()) && "Keep me" in texts(sheet.list()) }
        assertEquals(listOf("Keep me"), comments(admin, id).map { it["comment"].asString })
    }

    @Test
    fun adminHidesAndShowsComment() {
        val bea = member("Bea")
        api(admin, "api/mentals/store", "body" to "Moderated")
        val id = postId("Moderated")
        api(token(bea), "api/mentals/comment/store", "mental_id" to id, "comment" to "Rude words")
        api(token(bea), "api/mentals/comment/store", "mental_id" to id, "comment" to "Kind words")
        val board = openBoard()
        waitUntil("the post") { "Moderated" in texts(board.list()) }
        val sheet = openComments(board, "Moderated")
        // The normal text colour is read from an untouched comment, so the restored colour can be
        // compared with it later.
        val normal = commentColor(sheet, "Kind words")
        choose(sheet, "Rude words", R.string.hide_comments)
        confirm(R.string.hide_mental_confirm_msg)
        // A hidden comment stays listed for the admin but is drawn in the hint colour.
        waitUntil("the comment greyed") { commentColor(sheet, "Rude words") == board.resources.getColor(R.color.textColorHint, null) }
        // Read with Bea's token, so the hidden comment is left out of her list.
        assertEquals(listOf("Kind words"), comments(token(bea), id).map { it["comment"].asString })
        choose(sheet, "Rude words", R.string.show_comments)
        confirm(R.string.show_mental_confirm_msg)
        waitUntil("the comment restored") { commentColor(sheet, "Rude words") == normal }
        assertEquals(2, comments(token(bea), id).size)
    }

    @Test
    fun deletePostAsOwnerAndAsAdmin() {
        val bea = member("Bea")
        api(token(bea), "api/mentals/store", "body" to "Owner removes this")
        api(token(bea), "api/mentals/store", "body" to "Admin removes this")
        val board = openBoard(bea)
        removePost(board, "Owner removes this")
        // Deletes the stored token on its own thread and joins it, so the deletion is finished
        // before the next launch.
        Thread { AppDatabase.getInstance(board.requireContext()).tokenDao().deleteToken() }.apply { start(); join() }
        // With both copies of the token gone, openBoard below signs in as the admin instead of
        // resuming Bea's session.
        TokenManager.clearToken()
        val adminBoard = openBoard()
        removePost(adminBoard, "Admin removes this")
        // Both posts were removed: Bea's by its owner, and the other one by the admin.
        assertEquals(0, api(admin, "api/mentals")["body"].asJsonObject["mentals"].asJsonArray.size())
    }

    // --- driving the app ---

    /** Signs in through the form and opens the Mental tab from the bottom navigation. */
    private fun openBoard(user: Pair<String, String> = backend.adminEmail to backend.adminPassword): MentalFragment {
        // Every call launches a new MainActivity and signs in through the form; by default it
        // signs in as the admin.
        val activity: MainActivity = JobHost.launch()
        signIn(activity, user.first, user.second)
        val main = activity.waitForScreen<MainScreen>()
        activity.findViewById<View>(R.id.menu_mental).performClick()
        // The safe cast makes the check false, not an exception, while another fragment still
        // fills the navigation host.
        waitUntil("the Mental tab") { (main.childFragmentManager.findFragmentById(R.id.navigation_host_fragment) as? MentalFragment)?.isResumed == true }
        return main.childFragmentManager.findFragmentById(R.id.navigation_host_fragment) as MentalFragment
    }

    /**
     * The board's list is feed_list; any other fragment, here the comment sheet, uses
     * recyclerview_like_show.
     */
    private fun Fragment.list(): View = requireView().findViewById<RecyclerView>(
        if (this is MentalFragment) R.id.feed_list else R.id.recyclerview_like_show)

    /**
     * Searches only the RecyclerView's attached children and throws if none contains the text, so
     * callers wait for the text first.
     */
    private fun card(board: MentalFragment, text: String): View =
        (board.list() as ViewGroup).let { list -> (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) } }

    /**
     * Opens the create sheet by tapping the first ImageButton among the toolbar's direct children.
     */
    private fun openCreateSheet(board: MentalFragment): CreateNewsMentalBottomSheet {
        val toolbar = board.view<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        return waitForChild(board)
    }

    private fun openComments(board: MentalFragment, post: String): MentalUserCommentBottomSheetList {
        card(board, post).findViewById<View>(R.id.comment_layout).performClick()
        return waitForChild(board)
    }

    /** Taps the comment with [text] and picks the menu item titled [item] in the sheet that opens. */
    private fun choose(sheet: MentalUserCommentBottomSheetList, text: String, item: Int) {
        row(sheet, text).performClick()
        val title = sheet.getString(item)
        // Waits until a resumed child fragment of the sheet shows the item's title, which means
        // the menu has opened.
        waitUntil("the menu item $title") { sheet.childFragmentManager.fragments.any { f -> f.isResumed && f.view?.let { title in texts(it) } == true } }
        // Takes the last fragment that shows the title, the latest added one, in case an earlier
        // menu is still listed.
        val menu = sheet.childFragmentManager.fragments.last { f -> f.view?.let { title in texts(it) } == true }.requireView()
        clickText(menu, title)
    }

    /**
     * Checks that the newest dialog shows the expected message, then presses android.R.id.button1,
     * the positive button of an AlertDialog.
     */
    private fun confirm(message: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(RuntimeEnvironment.getApplication().getString(message), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.findViewById<Button>(android.R.id.button1).performClick()
    }

    private fun row(sheet: MentalUserCommentBottomSheetList, text: String): View =
        (sheet.list() as ViewGroup).let { list -> (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) } }

    /**
     * The colour is read from the comment text view, which is the view a hidden comment greys.
     */
    private fun commentColor(sheet: MentalUserCommentBottomSheetList, text: String) =
        row(sheet, text).findViewById<TextView>(R.id.tv_profile_item_commnet).currentTextColor

    /**
     * The image step runs on the edit sheet before the new text is typed; by default it does
     * nothing, which leaves the picture as it was.
     */
    private fun editComment(sheet: MentalUserCommentBottomSheetList, old: String, new: String, image: (MentalEditCommentBottomSheet) -> Unit = {}) {
        choose(sheet, old, R.string.edit)
        val edit = waitForChild<MentalEditCommentBottomSheet>(sheet)
        // The edit sheet must open filled with the comment's current text.
        assertEquals(old, edit.view<TextView>(R.id.edt_content).text.toString())
        image(edit)
        edit.view<TextView>(R.id.edt_content).text = new
        edit.view<View>(R.id.btn_share).performClick()
        confirm(R.string.edit_mental_confirm_msg)
        waitUntil("the edited comment") { new in texts(sheet.list()) }
    }

    private fun removePost(board: MentalFragment, text: String) {
        waitUntil("the post") { text in texts(board.list()) }
        // A long press on the card reveals its remove button.
        card(board, text).findViewById<View>(R.id.list_item_feed).performLongClick()
        waitUntil("the remove button") { card(board, text).findViewById<View>(R.id.btn_remove).isShown }
        card(board, text).findViewById<View>(R.id.btn_remove).performClick()
        confirm(R.string.delete_news_confirm_msg)
        // Also waits for btn_cancel to stop being visible, so the board has left the mode the long
        // press started.
        waitUntil("the post gone") { text !in texts(board.list()) && board.view<View>(R.id.btn_cancel).visibility != View.VISIBLE }
    }

    // --- preparing data through the backend's HTTP endpoints ---

    private fun token(user: Pair<String, String>) = token(user.first, user.second)

    /** A member made through sign-up, with the mailed password changed so that sign-in lands on MainScreen. */
    private fun member(name: String): Pair<String, String> {
        val email = "${name.lowercase()}@cpgoody.test"
        api(null, "api/signup", "company_id" to 1, "first_name" to name, "last_name" to "Member", "email" to email)
        // Takes the last mail sent to this address, so the newest password wins if the address
        // signed up more than once.
        val mailed = backend.outbox.last { it.to == email }.password
        // Signs in with the mailed password and changes it, so member1234 works from then on.
        api(token(email, mailed), "api/password/reset", "old_password" to mailed, "new_password" to "member1234")
        return email to "member1234"
    }

    /**
     * Looks the post up in the admin's list; with duplicate bodies the first match wins, which is
     * the newest given the list order, and a missing body throws.
     */
    private fun postId(body: String) = api(admin, "api/mentals")["body"].asJsonObject["mentals"].asJsonArray
        .map { it.asJsonObject }.first { it["body"].asString == body }["id"].asInt

    /**
     * Reads with the given token, so the result is what that user may see: for Bea, hidden
     * comments are left out.
     */
    private fun comments(token: String, post: Int) =
        api(token, "api/mentals/comment/show", "mental_id" to post)["body"].asJsonObject["comment"].asJsonArray.map { it.asJsonObject }

    private fun commentIds(token: String, post: Int) = comments(token, post).map { it["comment_id"].asInt }
}
